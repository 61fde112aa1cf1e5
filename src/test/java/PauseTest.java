/*
 * Checks that pauseApp followed by startApp keeps the menu, the high score table and the menu
 * canvas from the first start, with the canvas still on screen.
 */
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class PauseTest {
	@Test
	public void resumingKeepsTheScreensItBuilt() {
		Midlet.start();
		List menu = ScreenManager.mainMenu;
		HighScoreCanvas table = PipeworksMidlet.highScores;
		PipeworksMidlet.instance.pauseApp();
		PipeworksMidlet.instance.startApp();
		assertSame(menu, ScreenManager.mainMenu);
		assertSame(table, PipeworksMidlet.highScores);
		assertSame(Midlet.manager, Midlet.current());
	}
}
