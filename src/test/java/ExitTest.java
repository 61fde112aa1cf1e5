/*
 * Checks that the menu's Exit, after a game was left, cancels the shared timer and leaves both the
 * settings record and the stored game in their record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitStoresTheSettingsAndTheGameAndStopsTheTimer() throws Exception {
		Midlet.toMenu();
		Midlet.leftGame(1, 0);
		Midlet.manager.commandAction(ScreenManager.exitCommand, ScreenManager.mainMenu);
		try {
			// Scheduling on a cancelled java.util.Timer throws IllegalStateException, so reaching
			// the next line means the timer still runs.
			ScreenManager.timer.schedule(new AnimationTask(Midlet.manager), 50);
			assertTrue("the timer still runs", false);
		} catch (IllegalStateException expected) {
		}
		byte[] settings = RecordStore.openRecordStore("settings", false).getRecord(1);
		// sound on, volume on, medium (60), a game to continue
		assertEquals("[1, 1, 60, 1]", java.util.Arrays.toString(settings));
		byte[] stored = RecordStore.openRecordStore("Pipeworks Game", false).getRecord(1);
		// saveGame writes the round as the first int, so this reads back the 1 the left game was
		// given.
		assertEquals(1, new DataInputStream(new ByteArrayInputStream(stored)).readInt());
	}
}
