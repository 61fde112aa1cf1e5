/*
 * Drives the startup screens and the menus: a full-screen canvas steps through a logo, a blank
 * screen and the splash, then hands over to the main menu, and a new game or continue choice leads
 * through a growing ellipse and a loading text to the game thread. tick counts 50 ms per call, the
 * period of the Timer task scheduled in the constructor, and paint draws whatever phase state
 * holds. commandAction walks the menu lists by menuLevel, and the sound, volume and resume flags
 * persist in a four-byte record read by loadSettings and written by saveSettings.
 */
import com.nokia.mid.appl.pipe.Texts;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class ScreenManager extends GameCanvas implements Refreshable,
		CommandListener {
	PipeworksMidlet midlet;
	public boolean started;
	Image splashImage;
	Image logo;
	/**
	 * Kept static so createMainMenu and the two static continue-row methods can reuse the continue
	 * icon.
	 */
	static Image continueImage;
	static Image icon0;
	static Image icon1;
	static Image icon3;
	static Image icon4;
	short screenWidth;
	short screenHeight;
	/**
	 * Screen phase read by paint and advanced by tick: 0 and 1 each last 1500 ms, 2 waits for a
	 * key or the splash timeout, 3 grows until revealX reaches three quarters of the width, and 4
	 * starts the game on its next tick.
	 */
	byte state;
	public boolean showSplash;
	public static Command okCommand;
	public static Command exitCommand;
	public static Command backCommand;
	public static List mainMenu;
	public static List settingsMenu;
	public static List soundMenu;
	public static List volumeMenu;
	public static String[] mainMenuItems;
	/**
	 * 0 is the main menu, 1 the settings menu, 2 the sound menu and 3 the volume menu.
	 * commandAction reads the selection from the list that matches this level.
	 */
	public static byte menuLevel;
	public static int lastKeyCode;
	public static boolean resumeAvailable;
	public static boolean running;
	public static Form helpForm;
	/**
	 * Half-width and half-height of the ellipse drawn in state 3, growing every tick from zero.
	 */
	short revealX;
	short revealY;
	public static Timer timer;
	AnimationTask tickTask;
	public static Alert alert;
	public static Font font;
	/**
	 * Alerts keyed by title; showAlert builds a new one only when the title differs from
	 * lastAlertKey.
	 */
	public static Hashtable alertCache;
	public static String lastAlertKey;
	public static boolean keepSoundOnHide;
	/**
	 * Current volume level; commandAction changes it only when a different level is picked.
	 */
	public static byte volume;
	/**
	 * Stored as the volume byte in the settings record. loadSettings maps 20, 60 and 100 to
	 * rows 1, 2 and 3 of the volume menu.
	 */
	private static final byte VOLUME_LOW = 20;
	private static final byte VOLUME_MEDIUM = 60;
	private static final byte VOLUME_HIGH = 100;
	private static final byte VOLUME_OFF = 0;
	private Command newGameCommand;
	private Command formBackCommand;
	public static boolean busy;
	public static Thread soundThread;
	public static Command pendingCommand;
	public static Displayable previousScreen;
	public static Object discardable;
	public static Object discardableExtra;
	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	{
		started = false;
		logo = null;
		showSplash = true;
		newGameCommand = new Command(Texts.get(37), Command.SCREEN, 1);
		formBackCommand = new Command(Texts.get(34), Command.BACK, 1);
	}

	/**
	 * Milliseconds spent in states 0 and 1; tick adds 50 per call and resets it on leaving state
	 * 0.
	 */
	private int elapsed;
	/**
	 * Splash ticks counted while running is true; with frameLimit 50, ticks 1 to 50 raise
	 * frameCount to 50 and tick 51 switches to the main menu, about 2.55 s at 50 ms each.
	 */
	public int frameCount;
	public int frameLimit;

	public ScreenManager(PipeworksMidlet midlet, boolean showLogo)
			throws Exception {
		// false keeps key events delivered to keyPressed rather than suppressing them.
		super(false);
		this.revealX = 0;
		this.revealY = 0;
		this.elapsed = 0;
		this.frameCount = 0;
		this.frameLimit = 50;
		setFullScreenMode(true);
		this.midlet = midlet;
		this.screenHeight = (short) getHeight();
		this.screenWidth = (short) getWidth();
		String platform;
		if ((platform = System.getProperty("microedition.platform")) != null
				&& platform.trim().indexOf("3650") == -1) {
			platform.trim().toLowerCase().indexOf("n-gage");
		}
		DeviceControl.setLights(0, 100);
		String uploadSetting;
		try {
			if ((uploadSetting = this.midlet.getAppProperty(
					"ms-highscoreUpload").trim()) != null) {
				Integer.parseInt(uploadSetting);
			}
		} catch (Exception exception) {
		}
		this.splashImage = Image.createImage("/images/splash.png");
		// With a logo the sequence starts at state 0, after a failed logo load at state 1, and
		// without a logo directly at the splash in state 2; the midlet's startApp passes false.
		if (showLogo) {
			try {
				this.logo = Image.createImage("/images/brand_logo.png");
			} catch (Exception exception) {
			}
			this.state = this.logo == null ? (byte) 1 : (byte) 0;
		} else {
			this.state = 2;
		}
		continueImage = Image.createImage("/images/continue.png");
		icon0 = Image.createImage("/images/icon0.png");
		icon1 = Image.createImage("/images/icon1.png");
		icon3 = Image.createImage("/images/icon3.png");
		icon4 = Image.createImage("/images/icon4.png");
		// Order matters: createMainMenu copies the icons loaded just above, and loadSettings
		// selects rows in the sound and volume lists and adds or removes the continue row, so all
		// four lists must exist first.
		createMainMenu();
		createSettingsMenu();
		createSoundMenu();
		createVolumeMenu();
		loadSettings();
		helpForm = new Form(Texts.get(11));
		// The help text is filled with the names of the keys bound to the game actions, with
		// GAME_A reported through the getKeyCode override below.
		helpForm.append(Texts
				.format(0, new String[] {
						getKeyName(getKeyCode(Canvas.UP)),
						getKeyName(getKeyCode(Canvas.LEFT)),
						getKeyName(getKeyCode(Canvas.RIGHT)),
						getKeyName(getKeyCode(Canvas.DOWN)),
						getKeyName(getKeyCode(Canvas.FIRE)),
						getKeyName(getKeyCode(Canvas.GAME_A)) }));
		helpForm.addCommand(okCommand);
		helpForm.setCommandListener(this);
		timer = new Timer();
		this.tickTask = new AnimationTask(this);
		// First run after 50 ms, then every 50 ms, which is the step tick adds to elapsed.
		timer.schedule(this.tickTask, 50, 50);
		// Starting straight at the splash skips the 1500 ms phases, so started is set and sound 4
		// begins here instead of in tick.
		if (this.state == 2) {
			this.started = true;
			GameFlags.playSound(4, 0);
		}
	}

	// GAME_A is always reported as the 0 key
	public final int getKeyCode(int logicalAction) {
		if (logicalAction == Canvas.GAME_A) {
			return Canvas.KEY_NUM0;
		}
		return super.getKeyCode(logicalAction);
	}

	private static void loadSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore("settings", true);
			// On first run the defaults set below are stored as record id 1, in the layout that
			// saveSettings writes, and saveSettings overwrites it through setRecord(1).
			byte[] defaultRecord = { 1, 1, VOLUME_MEDIUM, 0 };
			if (store.getNumRecords() == 0) {
				GameFlags.soundEnabled = true;
				GameFlags.volumeEnabled = true;
				volume = VOLUME_MEDIUM;
				GameFlags.round = 0;
				GameFlags.score = 0;
				GameFlags.level = 0;
				resumeAvailable = false;
				store.addRecord(defaultRecord, 0, defaultRecord.length);
			} else {
				byte[] storedData = store.getRecord(1);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(
						storedData);
				DataInputStream dataStream = new DataInputStream(byteStream);
				// Read order must match saveSettings: sound flag, volume flag, volume byte, resume flag.
				GameFlags.soundEnabled = dataStream.readBoolean();
				GameFlags.volumeEnabled = dataStream.readBoolean();
				volume = dataStream.readByte();
				resumeAvailable = dataStream.readBoolean();
				dataStream.close();
			}
			// Sound list rows: 0 is on, 1 is off.
			if (GameFlags.soundEnabled) {
				soundMenu.setSelectedIndex(0, true);
			} else {
				soundMenu.setSelectedIndex(1, true);
			}
			if (GameFlags.volumeEnabled) {
				// A volume other than 20, 60 or 100 leaves the list selection unchanged.
				if (volume == VOLUME_LOW) {
					volumeMenu.setSelectedIndex(1, true);
				} else if (volume == VOLUME_MEDIUM) {
					volumeMenu.setSelectedIndex(2, true);
				} else if (volume == VOLUME_HIGH) {
					volumeMenu.setSelectedIndex(3, true);
				}
			} else {
				volumeMenu.setSelectedIndex(0, true);
			}
			store.closeRecordStore();
			// The saved resume flag decides whether the continue row is shown.
			if (resumeAvailable) {
				setContinueVisible(true);
				return;
			}
			setContinueVisible(false);
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
	}

	/**
	 * Overwrites record 1, which loadSettings creates on first run; if the record is missing,
	 * setRecord throws and the exception is only printed.
	 */
	public static void saveSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore("settings", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeBoolean(GameFlags.soundEnabled);
			dataStream.writeBoolean(GameFlags.volumeEnabled);
			dataStream.writeByte(volume);
			dataStream.writeBoolean(resumeAvailable);
			byte[] rawData = byteStream.toByteArray();
			dataStream.close();
			store.setRecord(1, rawData, 0, rawData.length);
			store.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void createMainMenu() {
		try {
			// Icons follow the order of mainMenuItems; if any copy fails, the exception is
			// swallowed and mainMenu is left unset.
			Image[] iconArray = new Image[5];
			iconArray[0] = Image.createImage(continueImage);
			iconArray[1] = Image.createImage(icon0);
			iconArray[2] = Image.createImage(icon1);
			iconArray[3] = Image.createImage(icon3);
			iconArray[4] = Image.createImage(icon4);
			mainMenu = new List(Texts.get(21),
					Choice.IMPLICIT, mainMenuItems, iconArray);
			mainMenu.addCommand(exitCommand);
			mainMenu.setCommandListener(this);
		} catch (Exception exception) {
		}
	}

	/**
	 * A size of 5 means the continue row is present and 4 that it is absent: positions 0 and 2
	 * remove it, position 1 adds it back at the top, and other values do nothing.
	 */
	public static void updateContinueItem(int position) {
		if (position == 0 || position == 2) {
			if (mainMenu.size() == 5) {
				mainMenu.delete(0);
			}
		} else if (position == 1 && mainMenu.size() == 4) {
			mainMenu.insert(0, Texts.get(10), continueImage);
		}
	}

	/**
	 * Checking the size first keeps repeated calls from adding or deleting the row twice.
	 */
	public static void setContinueVisible(boolean visible) {
		if (visible) {
			if (mainMenu.size() == 4) {
				mainMenu.insert(0, Texts.get(10), continueImage);
			}
		} else if (mainMenu.size() == 5) {
			mainMenu.delete(0);
		}
	}

	private void createSettingsMenu() {
		try {
			Image[] iconArray = new Image[1];
			iconArray[0] = Image.createImage("/images/icon8.png");
			// The settings list has a single row, so index 0 is the only selection commandAction
			// can read at level 1.
			String[] settingsItems = { Texts.get(19) };
			settingsMenu = new List(Texts.get(39),
					Choice.IMPLICIT, settingsItems, iconArray);
			settingsMenu.addCommand(okCommand);
			settingsMenu.setCommandListener(this);
		} catch (Exception exception) {
		}
	}

	private void createSoundMenu() {
		String[] soundItems = { Texts.get(38), Texts.get(36) };
		soundMenu = new List(Texts.get(15), Choice.IMPLICIT,
				soundItems, null);
		soundMenu.addCommand(okCommand);
		soundMenu.setCommandListener(this);
	}

	private void createVolumeMenu() {
		// Rows 0 to 3 are off, low, medium and high, matching the indexes loadSettings selects for
		// off and for volumes 20, 60 and 100.
		String[] volumeItems = { Texts.get(36), Texts.get(18),
				Texts.get(14), Texts.get(13) };
		volumeMenu = new List(Texts.get(19),
				Choice.IMPLICIT, volumeItems, null);
		volumeMenu.addCommand(okCommand);
		volumeMenu.setCommandListener(this);
	}

	/**
	 * Reuses the cached alert for the title, replacing its text and setting a 1500 ms timeout. If
	 * anything throws, the alert returned is whichever one was stored last.
	 */
	public static Alert showAlert(String title, String message) {
		try {
			Alert cachedAlert;
			if (!lastAlertKey.equals(title)) {
				lastAlertKey = title;
				alertCache.put(title, new Alert(title, message, null,
						AlertType.CONFIRMATION));
			}
			cachedAlert = alert = (Alert) alertCache.get(title);
			cachedAlert.setString(message);
			cachedAlert.setTimeout(1500);
		} catch (Exception exception) {
		}
		return alert;
	}

	/**
	 * Registers this canvas so the midlet's startApp and pauseApp refresh it while it is shown;
	 * hideNotify clears the registration.
	 */
	public final void showNotify() {
		PipeworksMidlet.activeListener = this;
		refresh();
	}

	public final void refresh() {
	}

	private static void stopSounds() {
		GameFlags.stopAllSounds();
	}

	public final void hideNotify() {
		PipeworksMidlet.activeListener = null;
		// keepSoundOnHide is set just before leaving the splash for the menu, so that switch keeps
		// the sound. Any other hide stops all sounds. The flag is cleared so it covers one hide only.
		if (!keepSoundOnHide) {
			stopSounds();
		}
		keepSoundOnHide = false;
	}

	private void confirmNewGame() {
		Form confirmForm;
		(confirmForm = new Form(Texts.get(2)))
				.append(Texts.get(1));
		confirmForm.addCommand(this.newGameCommand);
		confirmForm.addCommand(this.formBackCommand);
		confirmForm.setCommandListener(this);
		setScreen(confirmForm);
	}

	/**
	 * Selects the first main-menu row on every return to it, and restarts sound 4 only when coming
	 * back from the game screen.
	 */
	public static void setScreen(Displayable displayable) {
		Displayable currentScreen = null;
		if (displayable == mainMenu) {
			mainMenu.setSelectedIndex(0, true);
		}
		Display display;
		currentScreen = (display = Display.getDisplay(PipeworksMidlet.instance))
				.getCurrent();
		if (displayable == mainMenu && currentScreen == GameFlags.instance) {
			GameFlags.playSound(4, 0);
		}
		display.setCurrent(displayable);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Exit saves settings, saves the game only while a resume is available, and cancels the
		// timer before quitting so no more ticks run.
		if (command == exitCommand) {
			saveSettings();
			if (resumeAvailable) {
				GameFlags.saveGame();
			}
			timer.cancel();
			PipeworksMidlet.quit();
			return;
		}
		if (command == okCommand) {
			// From the sound or volume list, OK returns to the settings list. From anywhere
			// else it returns to the main menu.
			if (menuLevel == 2 || menuLevel == 3) {
				setScreen(settingsMenu);
				menuLevel = 1;
				return;
			}
			menuLevel = 0;
			setScreen(mainMenu);
			return;
		}
		if (command == formBackCommand) {
			menuLevel = 0;
			setScreen(mainMenu);
			mainMenu.setSelectedIndex(0, true);
			return;
		}
		// Confirmed new game: resets score, round and timer as the direct path below does, then
		// clears resumeAvailable; state 3 starts the reveal.
		if (command == newGameCommand) {
			GameFlags.score = 0;
			GameFlags.round = 0;
			GameFlags.resetBoard = true;
			GameFlags.redrawAll = true;
			GameFlags.tickCount = 0;
			GameFlags.timeLeft = GameFlags.startTime;
			setScreen(this);
			this.state = 3;
			setContinueVisible(true);
			resumeAvailable = false;
			return;
		}
		// backCommand saves settings on leaving, then plays or stops sound 4 to match the sound
		// flag.
		if (command == backCommand) {
			saveSettings();
			setScreen(mainMenu);
			if (!GameFlags.soundEnabled) {
				GameFlags.stopSound(4);
				return;
			}
			GameFlags.playSound(4, 0);
			return;
		}
		// Rows are matched by text rather than index, which stays correct whether or not the
		// continue row sits at index 0.
		if (command == List.SELECT_COMMAND) {
			String selectedText = null;
			if (menuLevel == 0) {
				if ((selectedText = mainMenu.getString(mainMenu
						.getSelectedIndex())).equals(Texts.get(10))) {
					if (0 == GameFlags.savedGameState) {
						resumeAvailable = true;
						GameFlags.resumeMode = 1;
					}
					GameFlags.resetBoard = true;
					GameFlags.redrawAll = true;
					GameFlags.tickCount = 0;
					GameFlags.timeLeft = GameFlags.startTime;
					setScreen(this);
					this.state = 4;
					return;
				}
				if (selectedText.equals(Texts.get(17))) {
					GameFlags.level = 0;
					// With resumeAvailable set, the reset waits on the form from confirmNewGame,
					// whose newGameCommand performs it.
					if (resumeAvailable) {
						confirmNewGame();
						return;
					}
					GameFlags.score = 0;
					GameFlags.round = 0;
					GameFlags.resetBoard = true;
					GameFlags.redrawAll = true;
					GameFlags.tickCount = 0;
					GameFlags.timeLeft = GameFlags.startTime;
					setScreen(this);
					this.state = 3;
					setContinueVisible(true);
					return;
				}
				if (selectedText.equals(Texts.get(12))) {
					// paint hands over to the high score table while this flag is set.
					GameFlags.highScoreShown = true;
					PipeworksMidlet.highScores.showRows((byte) 0, mainMenu);
					return;
				}
				if (selectedText.equals(Texts.get(29))) {
					setScreen(settingsMenu);
					menuLevel = 1;
					return;
				}
				if (selectedText.equals(Texts.get(11))) {
					setScreen(helpForm);
					return;
				}
				if (selectedText.equals(Texts.get(35))) {
					timer.cancel();
					PipeworksMidlet.quit();
					return;
				}
			} else if (menuLevel == 1) {
				if ((selectedText = settingsMenu.getString(settingsMenu
						.getSelectedIndex())).equals(Texts.get(16))) {
					setScreen(soundMenu);
					menuLevel = 2;
					return;
				}
				if (selectedText.equals(Texts.get(19))) {
					setScreen(volumeMenu);
					menuLevel = 3;
					return;
				}
			} else if (menuLevel == 2) {
				if ((selectedText = soundMenu.getString(soundMenu
						.getSelectedIndex())).equals(Texts.get(38))) {
					if (!GameFlags.soundEnabled) {
						GameFlags.soundEnabled = true;
						// Playback starts on a separate thread, and only after the splash has
						// started and when no other sound thread is running.
						if (this.started && soundThread == null) {
							(soundThread = new Thread() {
								public final void run() {
									GameFlags.playSound(4, 0);
									soundThread = null;
								}
							}).start();
						}
					}
					// Display.setCurrent with an Alert shows it and, after its 1500 ms timeout,
					// returns to the list that was current.
					Display.getDisplay(this.midlet).setCurrent(
							showAlert(Texts.get(15), Texts.get(24)));
					return;
				}
				if (selectedText.equals(Texts.get(36))) {
					if (GameFlags.soundEnabled) {
						GameFlags.soundEnabled = false;
						GameFlags.stopAllSounds();
					}
					Display.getDisplay(this.midlet).setCurrent(
							showAlert(Texts.get(15), Texts.get(23)));
					return;
				}
			} else if (menuLevel == 3) {
				if ((selectedText = volumeMenu.getString(volumeMenu
						.getSelectedIndex())).equals(Texts.get(36))) {
					GameFlags.volumeEnabled = false;
					// Sound 4 is stopped only when the level actually changes to off.
					if (volume != VOLUME_OFF) {
						volume = VOLUME_OFF;
						GameFlags
								.stopSound(4);
					}
					Display.getDisplay(this.midlet).setCurrent(
							showAlert(Texts.get(19), Texts.get(40)));
					return;
				}
				if (selectedText.equals(Texts.get(18))) {
					GameFlags.volumeEnabled = true;
					// A new level restarts sound 4 through startSoundThread, which blocks until
					// any earlier worker finishes; choosing the current level only shows the
					// alert.
					if (volume != VOLUME_LOW) {
						volume = VOLUME_LOW;
						startSoundThread();
					}
					Display.getDisplay(this.midlet).setCurrent(
							showAlert(Texts.get(19), Texts.get(32)));
					return;
				}
				if (selectedText.equals(Texts.get(14))) {
					GameFlags.volumeEnabled = true;
					if (volume != VOLUME_MEDIUM) {
						volume = VOLUME_MEDIUM;
						startSoundThread();
					}
					Display.getDisplay(this.midlet).setCurrent(
							showAlert(Texts.get(19), Texts.get(31)));
					return;
				}
				if (selectedText.equals(Texts.get(13))) {
					GameFlags.volumeEnabled = true;
					if (volume != VOLUME_HIGH) {
						volume = VOLUME_HIGH;
						startSoundThread();
					}
					Display.getDisplay(this.midlet).setCurrent(
							showAlert(Texts.get(19), Texts.get(30)));
					return;
				}
			}
		}
	}

	// waits for a running worker to finish before restarting the sound
	private synchronized void startSoundThread() {
		// The method holds this monitor, and wait releases it while polling every 50 ms. The loop
		// ends once the worker clears soundThread after playSound returns. Until then the calling
		// thread is blocked.
		while (soundThread != null) {
			synchronized (this) {
				try {
					this.wait(50L);
				} catch (Exception exception) {
					continue;
				}
			}
		}
		(soundThread = new Thread() {
			public final void run() {
				GameFlags.playSound(4, 0);
				soundThread = null;
			}
		}).start();
		return;
	}

	public final void paint(Graphics graphics) {
		if (GameFlags.highScoreShown) {
			PipeworksMidlet.highScores.paint(graphics);
			return;
		}
		Font boldFont;
		// 0: brand logo, 1: blank screen, 2: splash, 3: growing round
		// rectangle over the splash, 4: centered text
		switch (this.state) {
		case 0:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			graphics.drawImage(this.logo, this.screenWidth / 2,
					this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			return;
		case 1:
			boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			graphics.setFont(boldFont);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			graphics.setColor(0, 0, 0);
			return;
		case 2:
			graphics.drawImage(this.splashImage, this.screenWidth / 2,
					this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			if (this.showSplash) {
				graphics.setColor(0xffffff);
				graphics.setFont(font);
				return;
			}
			break;
		case 3:
			graphics.setColor(0xf0f0ff);
			graphics.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// With arc sizes equal to the rectangle, fillRoundRect draws an ellipse centred on the
			// screen, twice revealX wide and twice revealY high.
			int width = this.revealX << 1;
			int height = this.revealY << 1;
			graphics.fillRoundRect(this.screenWidth / 2 - this.revealX,
					this.screenHeight / 2 - this.revealY, width, height, width,
					height);
			return;
		case 4:
			boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			graphics.setFont(boldFont);
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			graphics.setColor(0, 0, 0);
			// The y value centres the line vertically.
			graphics.drawString(new StringBuffer().append(Texts.get(9))
					.append("...").toString(), this.screenWidth / 2,
					(this.screenHeight - boldFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			break;
		}
	}

	protected final void keyPressed(int keyCode) {
		// Any key during the splash, once started, goes to the menu. Setting running to false
		// stops the automatic timeout, and keepSoundOnHide keeps the sound on hide.
		if (this.started && this.state == 2) {
			running = false;
			GameFlags.pendingTask = null;
			keepSoundOnHide = true;
			setScreen(mainMenu);
		}
	}

	public final void tick() {
		this.elapsed += 50;
		switch (this.state) {
		case 0:
			// After 1500 ms the logo image is released and the blank phase begins, with elapsed
			// reset for it.
			if (this.elapsed >= 1500) {
				this.logo = null;
				this.state = 1;
				this.elapsed = 0;
				repaint();
				serviceRepaints();
				return;
			}
			break;
		case 1:
			// The splash appears and started is set, which lets keyPressed leave the splash and
			// lets sound be restarted from the sound menu.
			if (this.elapsed >= 1500) {
				this.state = 2;
				this.started = true;
				repaint();
				serviceRepaints();
				GameFlags.playSound(4, 0);
				return;
			}
			break;
		case 2:
			// Once running is cleared by a key press or by this timeout, later ticks in state 2 do
			// nothing.
			if (running) {
				if (this.frameCount < this.frameLimit) {
					++this.frameCount;
					return;
				}
				if (this.frameCount >= this.frameLimit) {
					keepSoundOnHide = true;
					setScreen(mainMenu);
					running = false;
					return;
				}
			}
			break;
		case 3:
			// Each tick grows the half-sizes by 1/32 of the screen: on a 176x208 screen revealX
			// grows by 5 and revealY by 6, so state 4 starts on tick 27, when revealX reaches 135,
			// past 132.
			this.revealX += this.screenWidth >> 5;
			this.revealY += this.screenHeight >> 5;
			if (this.revealX >= this.screenWidth * 3 >> 2) {
				this.state = 4;
			}
			repaint();
			serviceRepaints();
			return;
		case 4:
			// Runs on the first tick in state 4: the splash is released, sound 4 stops, the timer
			// is cancelled so ticks end, and the midlet starts the game thread.
			this.splashImage = null;
			GameFlags.stopSound(4);
			timer.cancel();
			this.midlet.startGameThread();
			return;
		}
	}

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// okCommand and backCommand share a label and type but are separate objects, and
		// commandAction tells them apart by identity.
		exitCommand = new Command(Texts.get(35), Command.EXIT, 1);
		okCommand = new Command(Texts.get(33), Command.BACK, 1);
		backCommand = new Command(Texts.get(33), Command.BACK, 1);
		// Five rows with the continue row first, matching the five icons of createMainMenu and the
		// size checks of 5 and 4.
		mainMenuItems = new String[] { Texts.get(10), Texts.get(17),
				Texts.get(12), Texts.get(29),
				Texts.get(11) };
		lastKeyCode = -1;
		busy = false;
		pendingCommand = null;
		previousScreen = null;
		running = true;
		alert = new Alert("", "", null, AlertType.CONFIRMATION);
		alertCache = new Hashtable();
		lastAlertKey = "";
		// keepSoundOnHide starts true so the first hide keeps the sound, and running starts true
		// so the splash timeout is armed.
		keepSoundOnHide = true;
		volume = VOLUME_MEDIUM;
		soundThread = null;
	}
}
