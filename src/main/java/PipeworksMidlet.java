/*
 * Runs the application lifecycle. The first startApp stores the instance, builds the high score
 * canvas, initializes GameFlags and shows a ScreenManager. Later starts and pauses only refresh
 * the registered listener. destroyApp persists game progress and settings, and startGameThread
 * makes a GameFlags both the current screen and a running thread.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class PipeworksMidlet extends MIDlet {
	Displayable currentScreen = null;
	public static PipeworksMidlet instance = null;
	public static HighScoreCanvas highScores;
	public static Refreshable activeListener = null;

	protected void startApp() {
		// The setup runs only while instance is unset, that is once until destroyApp clears it
		// again.
		if (instance == null) {
			instance = this;
			try {
				highScores = new HighScoreCanvas(this);
				GameFlags.initialize();
				Display.getDisplay(this).setCurrent(new ScreenManager(this,
						false));
			} catch (Exception exception) {
				exception.printStackTrace();
				showFatalError(exception.toString());
			}
			return;
		}
		if (activeListener != null) {
			activeListener.refresh();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (ScreenManager.resumeAvailable) {
			if (GameFlags.gameActive) {
				GameFlags.round++;
				GameFlags.storeProgress();
			}
			GameFlags.saveGame();
		}
		ScreenManager.saveSettings();
		instance = null;
	}

	protected void pauseApp() {
		if (activeListener != null) {
			activeListener.refresh();
		}
	}

	public static void quit() {
		instance.notifyDestroyed();
	}

	public final void showFatalError(String message) {
		Alert alert;
		alert = new Alert("fatal error!", message, null, AlertType.ERROR);
		// The error stays until it is dismissed.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert);
	}

	public final void startGameThread() {
		try {
			this.currentScreen = new GameFlags(this);
			// GameFlags serves both as the current Displayable and as the Runnable of the thread
			// started here.
			new Thread((GameFlags) this.currentScreen).start();
		} catch (Exception exception) {
			exception.printStackTrace();
			showFatalError(exception.toString());
		}
	}

}
