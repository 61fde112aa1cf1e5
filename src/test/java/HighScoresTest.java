/*
 * Checks that High scores in the menu shows the table and sets highScoreShown, and that the right
 * soft key returns to the menu and clears it.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoresTest {
	@Test
	public void theTableOpensFromTheMenuAndGoesBack() {
		Midlet.toMenu();
		HighScoreCanvas table = PipeworksMidlet.highScores;
		Midlet.select(ScreenManager.mainMenu, 12);
		Midlet.waitFor(() -> Midlet.current() == table);
		assertTrue(GameFlags.highScoreShown);
		table.keyPressed(-7);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.mainMenu);
		assertFalse(GameFlags.highScoreShown);
	}
}
