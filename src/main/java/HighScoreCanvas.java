/*
 * Shows a full-screen high score table stored as one record in a record store: six score and name
 * pairs, then the last name entered. The constructor loads that record, and rebuilds the store
 * with zeros when it does not hold exactly one record. addScore inserts a winning score into set
 * 0, shifts lower rows down and opens a name form. The form's save command writes all six rows
 * back and returns to this canvas. paint draws the row set chosen by showRows, and the static
 * player is animated from outside through updatePlayer.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pipe.Texts;

public final class HighScoreCanvas extends GameCanvas implements Refreshable, CommandListener, ItemStateListener {
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Command saveCommand;
    public Displayable previousScreen;
    /**
     * The row filled by the latest addScore; the save command writes the typed name into it.
     */
    public int insertRow;
    public TextField nameField;
    public String playerName;
    public static Image background;
    /**
     * These are static so updatePlayer can be called without an instance, but they are only set
     * once the constructor has run.
     */
    public static Player player;
    public byte[] animationFrames;
    /**
     * Chooses which of the two row sets paint shows; only set 0 is loaded, saved or changed here.
     */
    public byte shownRow;
    public Displayable backScreen;
    public Command backCommand;
    /**
     * Indexed [set][row], with row 0 holding the highest score.
     */
    public String[][] names;
    public int[][] scores;
    public final String defaultName;

    public final void refresh() {
    }

    public final void hideNotify() {
        // Pairs with showNotify, so the midlet's listener slot never points at this canvas while
        // it is hidden.
        PipeworksMidlet.activeListener = null;
    }

    public final void showNotify() {
        PipeworksMidlet.activeListener = this;
        refresh();
    }

    public HighScoreCanvas(PipeworksMidlet midlet) throws Exception {
        // Passing false keeps key events flowing to keyPressed.
        super(false);
        this.defaultName = Texts.get(3);
        this.saveCommand = new Command(Texts.get(37), Command.SCREEN, 1);
        new Command(Texts.get(37), Command.SCREEN, 1);
        new Command(Texts.get(34), Command.BACK, 1);
        this.previousScreen = null;
        this.playerName = "";
        this.animationFrames = new byte[]{2, 3};
        this.setFullScreenMode(true);
        Display.getDisplay(midlet);
        this.backCommand = new Command(Texts.get(33), Command.BACK, 1);
        this.names = new String[2][6];
        this.scores = new int[2][6];
        player = new Player("guy");
        player.setPosition(3, 0);
        player.setSequence(this.animationFrames);
        Image tilesImage = Image.createImage("/images/bgtiles.png");
        new ClippedImage(tilesImage, 0, 0, 16, 16);
        background = Image.createImage("/images/highscore.png");

        int row;
        // Both sets start empty, so every name is non-null even if loading below fails.
        for(row = 0; row < 6; ++row) {
            this.scores[0][row] = 0;
            this.names[0][row] = "";
            this.scores[1][row] = 0;
            this.names[1][row] = "";
        }

        // Record layout: six (score, name) pairs followed by the last entered name.
        ByteArrayInputStream recordStream = null;
        try {
            RecordStore store;
            RecordStore newStore;
            readTable: {
                // Opening with create set to true makes the store if it is absent. Any record
                // count other than one, including zero, causes the store to be deleted and
                // rebuilt.
                store = RecordStore.openRecordStore("Pipeworks HighScore", true);
                if (store.getNumRecords() != 1) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore("Pipeworks HighScore");
                    newStore = RecordStore.openRecordStore("Pipeworks HighScore", true);
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                    // Six zero scores with empty names, then the still-empty playerName, match the
                    // layout read below.
                    row = 0;

                    while(true) {
                        if (row >= 6) {
                            dataStream.writeUTF(this.playerName);
                            byte[] rawData = byteStream.toByteArray();
                            newStore.addRecord(rawData, 0, rawData.length);
                            newStore.closeRecordStore();
                            // This skips the read loop, since the rows in memory already match
                            // what was just written.
                            break readTable;
                        }

                        this.scores[0][row] = 0;
                        this.names[0][row] = "";
                        dataStream.writeInt(0);
                        dataStream.writeUTF("");
                        ++row;
                    }
                }

                row = 0;
                // Record ids start at 1, so this is the single record written at rebuild or by an
                // earlier save.
                recordStream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dataStream = new DataInputStream(recordStream);

                while(true) {
                    if (row >= 6) {
                        // The last name is restored so the next entry form is prefilled with it.
                        this.playerName = dataStream.readUTF();
                        store.closeRecordStore();
                        break;
                    }

                    this.scores[0][row] = dataStream.readInt();
                    this.names[0][row] = dataStream.readUTF();
                    ++row;
                }
            }
        } catch (Exception e) {
            // Failures are only printed. Rows read before the failure keep their values, so a
            // partly loaded table can remain.
            System.out.println(e.toString());
            e.printStackTrace();
        }

    }

    public final void commandAction(Command c, Displayable d) {
        byte i;
        if (c == this.saveCommand) {
            try {
                // playerName becomes both the new row's name and the stored default for the next
                // entry.
                this.playerName = this.nameField.getString();
                this.names[0][this.insertRow] = this.playerName;
                RecordStore store = RecordStore.openRecordStore("Pipeworks HighScore", true);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);

                for(i = 0; i < 6; ++i) {
                    dataStream.writeInt(this.scores[0][i]);
                    dataStream.writeUTF(this.names[0][i]);
                }

                dataStream.writeUTF(this.playerName);
                byte[] rawData = byteStream.toByteArray();
                // This overwrites record 1, which the constructor made sure exists.
                store.setRecord(1, rawData, 0, rawData.length);
                store.closeRecordStore();
                // This flag lets the timer task animate the player while the table is shown.
                GameFlags.highScoreShown = true;
            } catch (Exception e) {
                System.out.println(e.toString());
                e.printStackTrace();
            }

            // This runs even when saving failed, so the user always returns to the table.
            ScreenManager.setScreen(this);
        }

        if (c == this.backCommand) {
            ScreenManager.setScreen(this.backScreen);
        }

    }

    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int yoff = 40;
        // The clip is reset to the whole canvas, so the background is not cut by an earlier clip.
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        // The title is centred on a 128-pixel width.
        g.drawString(Texts.get(6), 128 / 2, 5, Graphics.TOP | Graphics.HCENTER);
        player.draw(g, 0, 0);
        g.setColor(0xffffff);

        for(int i = 0; i < 6; ++i) {
            String name;
            StringBuffer line;
            // Empty names show defaultName instead, and every line starts with one space.
            if (this.names[this.shownRow][i] == null || !this.names[this.shownRow][i].equals("")) {
                line = (new StringBuffer()).append(" ");
                name = this.names[this.shownRow][i];
            } else {
                line = (new StringBuffer()).append(" ");
                name = this.defaultName;
            }

            // The first bottom edge is at y 50 and rows are 18 pixels apart.
            g.drawString(line.append(name).toString(), 3, yoff + 10, Graphics.BOTTOM | Graphics.LEFT);
            // Scores are right-aligned 3 pixels from the screen edge.
            g.drawString("" + this.scores[this.shownRow][i], this.getWidth() - 2 - 1, yoff + 10, Graphics.BOTTOM | Graphics.RIGHT);
            yoff += 18;
        }

        g.setFont(this.font);
        g.setColor(0xffffff);
        // The back label is drawn in the medium font at y 148, right-aligned 2 pixels inside a
        // 128-pixel width.
        g.drawString(Texts.get(33), 128 - 2, 148, Graphics.TOP | Graphics.RIGHT);
    }

    public final boolean addScore(int score, Displayable d) {
        this.previousScreen = d;
        boolean addedScore = false;

        // Rows are kept in descending order. The first row with a strictly lower score takes the
        // new one, so a tie ranks below the existing entry. For example, with scores 50, 40, 30,
        // 0, 0, 0 a score of 35 goes to row 2. A score that is not above row 5 changes nothing and
        // returns false.
        for(byte i = 0; i < 6; ++i) {
            if (score > this.scores[0][i]) {
                addedScore = true;

                // Copying from the bottom up moves each row before it is overwritten; the old row
                // 5 is dropped.
                for(byte j = 5; j > i; --j) {
                    this.scores[0][j] = this.scores[0][j - 1];
                    this.names[0][j] = this.names[0][j - 1];
                }

                this.insertRow = i;
                this.scores[0][i] = score;
                Form nameForm = new Form(Texts.get(6));
                // The rank is shown counting from 1.
                String[] rankAndScore = new String[]{"" + (i + 1), "" + score};
                nameForm.append(Texts.get(26));
                // The field is prefilled with the last saved name and capped at 100 characters;
                // its label is formatted with the rank and score.
                this.nameField = new TextField(Texts.format(25, rankAndScore), this.playerName, 100, TextField.ANY);
                nameForm.setItemStateListener(this);
                nameForm.append(this.nameField);
                nameForm.addCommand(this.saveCommand);
                nameForm.setCommandListener(this);
                // Until save fires, row i still holds its previous name, which is now also copied
                // into the row below it.
                ScreenManager.setScreen(nameForm);
                break;
            }
        }

        return addedScore;
    }

    public final void showRows(byte row, Displayable d) {
        this.shownRow = row;
        this.previousScreen = d;
        ScreenManager.setScreen(this);
    }

    protected final void keyPressed(int keyCode) {
        // Key code -7 stops the animation and returns to the screen passed to addScore or
        // showRows.
        if (keyCode == -7) {
            GameFlags.highScoreShown = false;
            ScreenManager.setScreen(this.previousScreen);
        }
    }

    public static void updatePlayer() {
        player.nextFrame();
    }

    public final void itemStateChanged(Item item) {
        Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Names wider than 64 pixels in the bold small font used by paint are trimmed as they are
        // typed. Text of one character is never checked.
        if (item.equals(this.nameField)) {
            String currentText = this.nameField.getString();
            if (currentText != null && currentText.length() > 1) {
                int allowedWidth = 64;
                if (boldFont.stringWidth(currentText) > allowedWidth) {
                    this.nameField.setString(truncateToWidth(boldFont, currentText, allowedWidth));
                }
            }
        }

    }

    private static String truncateToWidth(Font font, String text, int allowedWidth) {
        int endIndex;
        // One trailing character is dropped at a time until the prefix fits. For example, if only
        // "ABCDEFG" of "ABCDEFGHIJ" fits, endIndex stops at 7. If even the first character is too
        // wide, the empty string is returned.
        for(endIndex = text.length() - 1; endIndex > 0 && font.stringWidth(text.substring(0, endIndex)) > allowedWidth; --endIndex) {
        }

        return endIndex > 0 ? text.substring(0, endIndex) : "";
    }
}
