/*
 * Checks that a game left at round 3 with 400 points survives a restart of the MIDlet: Continue
 * comes first and restores both values.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.nokia.mid.appl.pipe.Texts;

public class SavedGameTest {
	@Test
	public void aLeftGameIsStoredAndContinuedAfterANewStart() {
		Midlet.toMenu();
		Midlet.leftGame(3, 400);
		Midlet.restart();
		assertEquals(0, GameFlags.savedGameState);
		assertEquals(Texts.get(10), ScreenManager.mainMenu.getString(0));
		Midlet.play(10);
		assertEquals(3, GameFlags.round);
		assertEquals(400, GameFlags.score);
	}
}
