/*
 * Checks that leaving a game with the right soft key puts Continue first in the menu, and that
 * Continue builds a new game screen at the round and score the game was left with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.appl.pipe.Texts;

public class ContinueTest {
	@Test
	public void leavingOffersContinueAtTheSameRoundAndScore() {
		Midlet.toMenu();
		GameFlags game = Midlet.leftGame(2, 150);
		assertFalse(GameFlags.gameActive);
		assertEquals(Texts.get(10), ScreenManager.mainMenu.getString(0));
		GameFlags resumed = Midlet.play(10);
		assertTrue(resumed != game);
		assertTrue(GameFlags.gameActive);
		assertEquals(2, GameFlags.round);
		assertEquals(150, GameFlags.score);
	}
}
