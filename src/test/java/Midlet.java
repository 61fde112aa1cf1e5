import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

import com.nokia.mid.appl.pipe.Texts;

/** Test helper: starts the MIDlet in its host, headless in this JVM, and drives it as a user does. */
final class Midlet {
	/**
	 * Kept across tests: toMenu starts the MIDlet only while this is null.
	 */
	static ScreenManager manager;

	/** Starts the MIDlet and waits for its splash. */
	static void start() {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "PipeworksMidlet" });
		waitFor(() -> current() instanceof ScreenManager);
		manager = (ScreenManager) current();
	}

	/** Starts the MIDlet and skips the splash with a key. */
	static void toMenu() {
		if (manager == null) {
			start();
		}
		waitFor(() -> manager.started);
		// 53 is the code of key 5.
		manager.keyPressed(53);
		waitFor(() -> current() == ScreenManager.mainMenu);
	}

	/**
	 * Destroys the MIDlet, as its host does, and starts it again on to the menu, with the game's
	 * state cleared as a new process would have it.
	 */
	static void restart() {
		PipeworksMidlet midlet = PipeworksMidlet.instance;
		midlet.destroyApp(true);
		GameFlags.round = GameFlags.score = GameFlags.level = 0;
		// So that the volume seen after the restart comes from the settings record.
		ScreenManager.volume = 0;
		midlet.startApp();
		ScreenManager old = manager;
		// The old canvas may still be current for a while, so this waits for a new one.
		waitFor(() -> current() instanceof ScreenManager && current() != old);
		manager = (ScreenManager) current();
		toMenu();
	}

	static Displayable current() {
		return PipeworksMidlet.instance == null ? null : Display.getDisplay(PipeworksMidlet.instance).getCurrent();
	}

	/** Selects the entry that shows the text id, as the list's select key does. */
	static void select(List list, int textId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(Texts.get(textId))) {
				list.setSelectedIndex(i, true);
				manager.commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		fail("no entry " + Texts.get(textId));
	}

	/** New game (17) or Continue (10) from the menu, on to the game screen with its board built. */
	static GameFlags play(int textId) {
		select(ScreenManager.mainMenu, textId);
		// newBoard clears resetBoard, so a false means the board is built.
		waitFor(() -> current() instanceof GameFlags && !GameFlags.resetBoard);
		return GameFlags.instance;
	}

	/** A new game, played up to the round and score given, left with the right soft key. */
	static GameFlags leftGame(int round, int score) {
		GameFlags game = play(17);
		GameFlags.round = round;
		GameFlags.score = score;
		// -7 is the right soft key, which stores the game and shows the menu.
		game.keyPressed(-7);
		waitFor(() -> current() == ScreenManager.mainMenu);
		return game;
	}

	/** Empties the board and puts the source on the top left cell, open to the right. */
	static void sourceAtTopLeft(GameFlags game) {
		Arrays.fill(game.cells, (byte) 0);
		Arrays.fill(game.filled, false);
		game.source = game.water = 0;
		game.waterIn = -1;
		// 2 is bit 1, the right side.
		game.cells[0] = 2;
		game.filled[0] = true;
	}

	/** A command that its screen keeps private, as the soft key that shows it would give it. */
	static Command command(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (Command) field.get(owner);
	}

	static void waitFor(BooleanSupplier condition) {
		// Fails after 10 s, polling every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException exception) {
				throw new RuntimeException(exception);
			}
		}
	}
}
