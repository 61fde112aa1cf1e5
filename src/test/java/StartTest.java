import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.appl.pipe.Texts;

public class StartTest {
	@Test
	public void splashOpensTheMenuByItself() {
		Midlet.start();
		// State 2 is the splash, which goes on to the menu by itself.
		assertEquals(2, Midlet.manager.state);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.mainMenu);
		assertEquals(Texts.get(21), ScreenManager.mainMenu.getTitle());
		// No game to continue on a first start: New game, High scores, Settings, Instructions.
		assertEquals(4, ScreenManager.mainMenu.size());
		assertEquals(Texts.get(17), ScreenManager.mainMenu.getString(0));

		// Closed by the host without the game's Exit: the next start reads the settings record
		// that this first start stored.
		PipeworksMidlet midlet = PipeworksMidlet.instance;
		PipeworksMidlet.instance = null;
		midlet.startApp();
		assertTrue(GameFlags.soundEnabled);
		// Index 2 is the default volume stored by the first start, medium by ExitTest's record.
		assertEquals(2, ScreenManager.volumeMenu.getSelectedIndex());
		assertEquals(4, ScreenManager.mainMenu.size());
	}
}
