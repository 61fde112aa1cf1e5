/*
 * Checks that the instructions text names each key the game reads: the keys for up, left, right,
 * down and fire as the canvas maps them, and the 0 key.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class InstructionsTest {
	@Test
	public void theInstructionsNameTheKeys() {
		Midlet.toMenu();
		ScreenManager manager = Midlet.manager;
		Midlet.select(ScreenManager.mainMenu, 11);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.helpForm);
		String text = ((StringItem) ScreenManager.helpForm.get(0)).getText();
		int[] actions = { Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE };
		for (int i = 0; i < actions.length; i++) {
			// getKeyCode maps a game action to the host's key, and getKeyName gives that key's
			// name, so the check follows the host's own key layout.
			assertTrue(text, text.indexOf(manager.getKeyName(manager.getKeyCode(actions[i]))) >= 0);
		}
		assertTrue(text, text.indexOf(manager.getKeyName(Canvas.KEY_NUM0)) >= 0);
		manager.commandAction(ScreenManager.okCommand, ScreenManager.helpForm);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.mainMenu);
	}
}
