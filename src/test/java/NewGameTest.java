/*
 * Checks that New game sets the menu canvas to state 3, then state 4, before the game screen opens
 * with a full countdown. It also checks that, once a game can be continued, New game asks first:
 * Cancel returns to the menu and OK starts a game at score 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.nokia.mid.appl.pipe.Texts;

public class NewGameTest {
	@Test
	public void newGameRevealsThenLoadsTheGameScreen() throws Exception {
		Midlet.toMenu();
		Midlet.select(ScreenManager.mainMenu, 17);
		// State 3 is already set when the selection returns, before the menu canvas is on screen.
		assertEquals(3, Midlet.manager.state);
		Midlet.waitFor(() -> Midlet.current() == Midlet.manager);
		Midlet.waitFor(() -> Midlet.manager.state == 4);
		Midlet.waitFor(() -> Midlet.current() instanceof GameFlags && !GameFlags.resetBoard);
		assertTrue(GameFlags.gameActive);
		assertEquals(GameFlags.startTime, GameFlags.timeLeft);

		// With a game to continue, New game asks first: Cancel returns, OK starts anew.
		GameFlags game = GameFlags.instance;
		game.keyPressed(-7);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.mainMenu);
		// A score other than 0 shows that OK starts afresh instead of keeping the left game's
		// score.
		GameFlags.score = 200;
		Midlet.select(ScreenManager.mainMenu, 17);
		Midlet.waitFor(() -> Midlet.current() instanceof Form);
		Form confirm = (Form) Midlet.current();
		assertEquals(Texts.get(2), confirm.getTitle());
		Midlet.manager.commandAction(Midlet.command(Midlet.manager, "formBackCommand"), confirm);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.mainMenu);
		Midlet.select(ScreenManager.mainMenu, 17);
		// The wait needs a form other than the one just cancelled, so it cannot pass on the stale
		// form.
		Midlet.waitFor(() -> Midlet.current() instanceof Form && Midlet.current() != confirm);
		Midlet.manager.commandAction(Midlet.command(Midlet.manager, "newGameCommand"), Midlet.current());
		Midlet.waitFor(() -> Midlet.current() instanceof GameFlags && GameFlags.instance != game);
		assertEquals(0, GameFlags.score);
	}
}
