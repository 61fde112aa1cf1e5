import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RulesTest {
	@Test
	public void theBoardsRules() {
		Midlet.toMenu();
		GameFlags game = Midlet.play(17);
		Midlet.sourceAtTopLeft(game);
		game.cells[1] = 12; // left and down
		game.cells[9] = 15; // the cross, entered from above
		game.cells[17] = 10; // across: closed toward the water coming down
		game.cells[10] = 10; // beside the cross, never reached

		// The source and filled pipes take no new pipe.
		game.filled[1] = true;
		game.cursorX = 0;
		game.cursorY = 0;
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		// Fire on the source lays nothing.
		assertNull(game.motion);
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		assertNull(game.motion);
		assertEquals(12, game.cells[1]);
		game.filled[1] = false;

		// The water turns in a corner, passes a cross straight and stops at a closed side.
		game.flow();
		game.flow();
		assertEquals(9, game.water);
		assertEquals(100, GameFlags.score);
		// The cross sends the water down to 17, which is closed on top. Cell 10 is never reached,
		// since a cross does not turn.
		game.flow();
		assertFalse(game.filled[17]);
		assertFalse(game.filled[10]);
		assertEquals(9, game.water);
		assertEquals(100, GameFlags.score);
	}
}
