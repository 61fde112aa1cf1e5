import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pipe.Texts;

/**
 * The game screen and the game's shared state: pipes from a queue are laid on an 8x8 board so
 * that the water from the source runs through as many of them as the round asks.
 */
public final class GameFlags extends GameCanvas implements Runnable {
	public static GameFlags instance;
	public static boolean highScoreShown;
	public static boolean soundEnabled;
	public static boolean volumeEnabled;
	public static int score;
	public static int round;
	public static int level;
	public static boolean resetBoard;
	public static boolean redrawAll;
	public static int tickCount;
	public static int timeLeft;
	/** The seconds before the water starts. */
	public static int startTime = 20;
	/** 0 while a stored game can be continued, 1 when there is none. */
	public static byte savedGameState = 1;
	public static byte resumeMode;
	public static TimerTask pendingTask;
	/** True while a game's loop runs. */
	public static boolean gameActive;
	/**
	 * One player slot for each sound index, so index must be 0 to 4; a slot holds the last player
	 * started for that index until stopSound closes it.
	 */
	private static javax.microedition.media.Player[] sounds = new javax.microedition.media.Player[5];

	static final int SIZE = 8;
	static final int CELL = 16;
	/**
	 * A cell holds the set of its open sides, bit d for side d: 0 up, 1 right, 2 down, 3 left.
	 * The pipes: across, up-down, the four corners and the cross.
	 */
	static final byte[] PIPES = { 10, 5, 3, 6, 12, 9, 15 };
	/**
	 * Cell offsets for sides 0 to 3; y grows downward, so up is -1.
	 */
	static final int[] DX = { 0, 1, 0, -1 };
	static final int[] DY = { -1, 0, 1, 0 };
	private static final int BACKGROUND = 0x000000;
	private static final int WATER = 0x3070ff;
	private static final int PIPE = 0xc0c0c0;

	private PipeworksMidlet midlet;
	/** The menu's canvas, on screen when the game started; its ticks start again when play ends. */
	private ScreenManager menu;
	private Random random = new Random();
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int width;
	private int height;
	private int boardX;
	private int boardY;
	private int queueY;
	byte[] cells = new byte[SIZE * SIZE];
	boolean[] filled = new boolean[SIZE * SIZE];
	byte[] queue = new byte[5];
	int source;
	int cursorX;
	int cursorY;
	/** The cell the water is in, and the side it came in by (-1 in the source). */
	int water;
	int waterIn;
	int pipesFilled;
	/** Set by key 0: the water moves every 2 ticks. */
	boolean fast;
	Motion motion;
	private Vector labels = new Vector();
	private String message;
	private int messageTicks;
	private boolean cleared;

	public GameFlags(PipeworksMidlet midlet) {
		super(false);
		this.midlet = midlet;
		// The menu canvas must be the current screen when a game is built, or this cast throws.
		this.menu = (ScreenManager) Display.getDisplay(midlet).getCurrent();
		instance = this;
		setFullScreenMode(true);
		this.width = getWidth();
		this.height = getHeight();
		// The 8x8 board is 128 pixels square and centred; a 176-pixel-wide screen gives boardX 24.
		this.boardX = (this.width - SIZE * CELL) / 2;
		this.boardY = (this.height - SIZE * CELL) / 2;
		this.queueY = this.font.getHeight() + 2;
		gameActive = true;
	}

	public final void run() {
		Display.getDisplay(this.midlet).setCurrent(this);
		Graphics graphics = getGraphics();
		// One tick every 50 ms gives 20 ticks a second, which the countdown and the flow speed
		// count on.
		while (gameActive) {
			tick();
			draw(graphics);
			flushGraphics();
			try {
				Thread.sleep(50);
			} catch (InterruptedException exception) {
			}
		}
	}

	private void tick() {
		// A pending reset is handled alone: the first tick after it only builds the board.
		if (resetBoard) {
			newBoard();
			return;
		}
		// While a message shows, nothing moves; after 30 ticks the round advances or the game
		// ends.
		if (this.message != null) {
			if (--this.messageTicks > 0) {
				return;
			}
			this.message = null;
			if (this.cleared) {
				round++;
				level++;
				resetBoard = true;
			} else {
				gameOver();
			}
			return;
		}
		tickCount++;
		// Read once, so the check and the uses see the same slide while keys arrive on the event
		// thread.
		Motion slide = this.motion;
		if (slide != null) {
			slide.advance();
			if (slide.finished) {
				int cell = slide.baseY * SIZE + slide.baseX;
				// If the water reached the cell during the slide, the pipe is lost; it has already
				// left the queue.
				if (!this.filled[cell]) {
					this.cells[cell] = slide.kind;
				}
				this.motion = null;
				playSound(0, 1);
			}
		}
		// Walked backwards so that removing a finished label does not skip the next one.
		for (int i = this.labels.size() - 1; i >= 0; i--) {
			Countdown label = (Countdown) this.labels.elementAt(i);
			label.tick();
			if (!label.active) {
				this.labels.removeElementAt(i);
			}
		}
		if (timeLeft > 0) {
			if (tickCount % 20 == 0) {
				timeLeft--;
			}
		} else if (tickCount % (this.fast ? 2 : Math.max(4, 20 - 2 * level)) == 0) {
			flow();
		}
	}

	private void newBoard() {
		for (int i = 0; i < SIZE * SIZE; i++) {
			this.cells[i] = 0;
			this.filled[i] = false;
		}
		this.source = this.random.nextInt(SIZE * SIZE);
		int side;
		// Retried until the source's one open side faces a cell on the board. Every cell has an
		// on-board side, so this ends.
		do {
			side = this.random.nextInt(4);
		} while (!onBoard(this.source % SIZE + DX[side], this.source / SIZE + DY[side]));
		this.cells[this.source] = (byte) (1 << side);
		// The source counts as filled: it takes no pipe and no water.
		this.filled[this.source] = true;
		this.water = this.source;
		this.waterIn = -1;
		for (int i = 0; i < this.queue.length; i++) {
			this.queue[i] = randomPipe();
		}
		this.cursorX = SIZE / 2;
		this.cursorY = SIZE / 2;
		timeLeft = startTime;
		tickCount = 0;
		this.pipesFilled = 0;
		this.fast = false;
		this.motion = null;
		this.labels.removeAllElements();
		resetBoard = false;
		redrawAll = true;
	}

	private byte randomPipe() {
		return PIPES[this.random.nextInt(PIPES.length)];
	}

	private static boolean onBoard(int x, int y) {
		return x >= 0 && x < SIZE && y >= 0 && y < SIZE;
	}

	/** Moves the water one cell on, or ends the round when the next cell doesn't take it. */
	void flow() {
		// A cross passes the water straight through. Any other pipe sends it out by its lowest
		// open side other than the one it came in by. The source has waterIn -1 and one open side.
		int sides = this.cells[this.water];
		int out;
		if (sides == 15) {
			out = (this.waterIn + 2) & 3;
		} else {
			if (this.waterIn >= 0) {
				sides &= ~(1 << this.waterIn);
			}
			for (out = 0; (sides & (1 << out)) == 0; out++) {
			}
		}
		int x = this.water % SIZE + DX[out];
		int y = this.water / SIZE + DY[out];
		// The side of the next cell that faces this one: out 1 (right) gives in 3 (left).
		int in = (out + 2) & 3;
		// May be out of range when off the board; it is used only after onBoard passes.
		int next = y * SIZE + x;
		// The next cell must open toward the water and be unfilled. So the water never re-enters
		// the source, and it stops at a cross it has already passed.
		if (onBoard(x, y) && (this.cells[next] & (1 << in)) != 0 && !this.filled[next]) {
			this.filled[next] = true;
			this.water = next;
			this.waterIn = in;
			score += 50;
			this.pipesFilled++;
			this.labels.addElement(new Countdown("+50", this.boardX + x * CELL + CELL / 2, this.boardY + y * CELL));
			playSound(1, 1);
			return;
		}
		// Round r needs 6 + 2r filled pipes: 6 in round 0, 10 in round 2.
		this.cleared = this.pipesFilled >= 6 + 2 * round;
		playSound(this.cleared ? 2 : 3, 1);
		this.message = Texts.get(this.cleared ? 20 : 8);
		// Shown for 1.5 s.
		this.messageTicks = 30;
	}

	/**
	 * The game can no longer be continued. A false from addScore shows the table at once, as for a
	 * score of 0.
	 */
	private void gameOver() {
		gameActive = false;
		ScreenManager.resumeAvailable = false;
		savedGameState = 1;
		ScreenManager.updateContinueItem(2);
		restartMenuTicks();
		if (!PipeworksMidlet.highScores.addScore(score, ScreenManager.mainMenu)) {
			highScoreShown = true;
			PipeworksMidlet.highScores.showRows((byte) 0, ScreenManager.mainMenu);
		}
	}

	/**
	 * The menu's timer was cancelled when the game started: it ticks again from the splash state,
	 * which waits for New game or Continue, with the reveal and its image ready for the next game.
	 */
	private void restartMenuTicks() {
		this.menu.state = 2;
		this.menu.revealX = 0;
		this.menu.revealY = 0;
		try {
			// If loading fails, the menu keeps the image it had.
			this.menu.splashImage = Image.createImage("/images/splash.png");
		} catch (Exception exception) {
		}
		this.menu.tickTask = new AnimationTask(this.menu);
		// A fresh Timer, because a cancelled java.util.Timer throws on schedule.
		ScreenManager.timer = new Timer();
		ScreenManager.timer.schedule(this.menu.tickTask, 50, 50);
	}

	protected final void keyPressed(int keyCode) {
		if (keyCode == -7) {
			storeProgress();
			ScreenManager.resumeAvailable = true;
			ScreenManager.updateContinueItem(1);
			restartMenuTicks();
			ScreenManager.setScreen(ScreenManager.mainMenu);
			return;
		}
		if (keyCode == KEY_NUM0) {
			// Key 0 ends the countdown and speeds the water for the rest of the board.
			timeLeft = 0;
			this.fast = true;
			return;
		}
		int action = getGameAction(keyCode);
		int side = action == UP ? 0 : action == RIGHT ? 1 : action == DOWN ? 2 : action == LEFT ? 3 : -1;
		if (side >= 0) {
			// The cursor stops at the board's edges.
			this.cursorX = Math.max(0, Math.min(SIZE - 1, this.cursorX + DX[side]));
			this.cursorY = Math.max(0, Math.min(SIZE - 1, this.cursorY + DY[side]));
		} else if (action == FIRE) {
			int cell = this.cursorY * SIZE + this.cursorX;
			// Only one slide at a time, and never onto a filled cell or the source.
			if (this.motion == null && !this.filled[cell]) {
				this.motion = new Motion(this.queue[0], (short) this.boardX, (short) this.queueY,
						(short) (this.boardX + this.cursorX * CELL), (short) (this.boardY + this.cursorY * CELL),
						(short) this.cursorX, (short) this.cursorY, 4);
				// The queue moves up one and a new random pipe fills the last slot.
				System.arraycopy(this.queue, 1, this.queue, 0, this.queue.length - 1);
				this.queue[this.queue.length - 1] = randomPipe();
			}
		}
	}

	private void draw(Graphics g) {
		// The whole screen is cleared only after a reset. The bands above and below the board, and
		// every cell, are repainted each frame.
		if (redrawAll) {
			g.setColor(BACKGROUND);
			g.fillRect(0, 0, this.width, this.height);
			redrawAll = false;
		}
		g.setFont(this.font);
		// The text line and the queue, with the band down to the board that the labels float in.
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, this.width, this.boardY);
		g.setColor(0xffffff);
		g.drawString(Texts.format(4, new String[] { "" + score }), 2, 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(Texts.format(5, new String[] { "" + (round + 1) }), this.width - 2, 1, Graphics.TOP | Graphics.RIGHT);
		int needed = Math.max(0, 6 + 2 * round - this.pipesFilled);
		g.drawString(Texts.format(7, new String[] { "" + needed }), this.width - 2, this.queueY + 2, Graphics.TOP | Graphics.RIGHT);
		for (int i = 0; i < this.queue.length; i++) {
			drawCell(g, this.queue[i], false, this.boardX + i * CELL, this.queueY);
		}
		g.setColor(0xffff00);
		g.drawRect(this.boardX, this.queueY, CELL - 1, CELL - 1);
		for (int i = 0; i < SIZE * SIZE; i++) {
			drawCell(g, this.cells[i], this.filled[i], this.boardX + i % SIZE * CELL, this.boardY + i / SIZE * CELL);
		}
		g.setColor(0xffff00);
		g.drawRect(this.boardX + this.cursorX * CELL, this.boardY + this.cursorY * CELL, CELL - 1, CELL - 1);
		Motion slide = this.motion;
		if (slide != null) {
			drawPipe(g, slide.kind, PIPE, slide.getX(), slide.getY());
		}
		g.setColor(0xffffff);
		for (int i = 0; i < this.labels.size(); i++) {
			Countdown label = (Countdown) this.labels.elementAt(i);
			g.drawString(label.label, label.startValue, label.remaining, Graphics.BOTTOM | Graphics.HCENTER);
		}
		int bottom = this.boardY + SIZE * CELL;
		g.setColor(BACKGROUND);
		g.fillRect(0, bottom, this.width, this.height - bottom);
		g.setColor(0xffffff);
		if (timeLeft > 0) {
			g.drawString(Texts.format(27, new String[] { "" + timeLeft }), 2, this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawString(Texts.get(22), this.width - 2, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		if (this.message != null) {
			int boxHeight = this.font.getHeight() + 8;
			g.setColor(BACKGROUND);
			g.fillRect(this.boardX, (this.height - boxHeight) / 2, SIZE * CELL, boxHeight);
			g.setColor(0xffffff);
			g.drawString(this.message, this.width / 2, (this.height - this.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void drawCell(Graphics g, int sides, boolean full, int x, int y) {
		g.setColor(0x303030);
		g.fillRect(x, y, CELL, CELL);
		g.setColor(0x505050);
		g.drawRect(x, y, CELL - 1, CELL - 1);
		drawPipe(g, sides, full ? WATER : PIPE, x, y);
	}

	/** A pipe is a thick line from the cell's centre to each open side. */
	private static void drawPipe(Graphics g, int sides, int color, int x, int y) {
		g.setColor(color);
		for (int side = 0; side < 4; side++) {
			if ((sides & (1 << side)) != 0) {
				// The arms meet in the centre square from 6 to 9: up is 4x10 at (6,0), right 10x4
				// at (6,6), down 4x10 at (6,6), left 10x4 at (0,6).
				g.fillRect(x + (side == 3 ? 0 : 6), y + (side == 0 ? 0 : 6), side % 2 == 1 ? 10 : 4, side % 2 == 0 ? 10 : 4);
			}
		}
	}

	/** A running game is being stopped: its loop ends and it can be continued. */
	public static void storeProgress() {
		// Nothing is written here; saveGame does that.
		gameActive = false;
		savedGameState = 0;
	}

	public static void saveGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("Pipeworks Game", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			// Three ints, 12 bytes, in the order initialize reads them.
			dataStream.writeInt(round);
			dataStream.writeInt(score);
			dataStream.writeInt(level);
			byte[] rawData = byteStream.toByteArray();
			if (store.getNumRecords() == 0) {
				store.addRecord(rawData, 0, rawData.length);
			} else {
				store.setRecord(1, rawData, 0, rawData.length);
			}
			store.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** Reads the stored game back, when there is one. */
	public static void initialize() {
		// Stays 1 when a read fails, though round or score may already have been overwritten.
		savedGameState = 1;
		try {
			RecordStore store = RecordStore.openRecordStore("Pipeworks Game", true);
			if (store.getNumRecords() > 0) {
				DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				round = dataStream.readInt();
				score = dataStream.readInt();
				level = dataStream.readInt();
				savedGameState = 0;
			}
			store.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** Plays /sounds/index.wav at the chosen volume: loops 0 until stopped, else that many times. */
	public static void playSound(int index, int loops) {
		if (!soundEnabled || !volumeEnabled) {
			return;
		}
		try {
			// Starting an index again closes its earlier player first.
			stopSound(index);
			javax.microedition.media.Player player = Manager.createPlayer(
					GameFlags.class.getResourceAsStream("/sounds/" + index + ".wav"), "audio/x-wav");
			player.realize();
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(ScreenManager.volume);
			}
			if (loops != 1) {
				// 0 becomes -1, which loops until closed; 1 is the player's default and needs no
				// call.
				player.setLoopCount(loops == 0 ? -1 : loops);
			}
			sounds[index] = player;
			player.start();
		} catch (Exception exception) {
			// There may be no audio device.
		}
	}

	public static void stopSound(int index) {
		if (sounds[index] != null) {
			sounds[index].close();
			sounds[index] = null;
		}
	}

	public static void stopAllSounds() {
		for (int i = 0; i < sounds.length; i++) {
			stopSound(i);
		}
	}
}
