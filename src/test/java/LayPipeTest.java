/*
 * Checks that fire takes the queue's first pipe and shifts the queue at once, but writes the pipe
 * into the cursor's cell only when its slide ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LayPipeTest {
	@Test
	public void firePutsTheQueuesFirstPipeAtTheCursorAfterItsSlide() {
		Midlet.toMenu();
		GameFlags game = Midlet.play(17);
		// The cursor starts at (4, 4). Fire lays nothing on the source, so the cursor moves left
		// first.
		if (game.source == 4 * 8 + 4) {
			game.keyPressed(game.getKeyCode(Canvas.LEFT));
		}
		int cell = game.cursorY * 8 + game.cursorX;
		byte pipe = game.queue[0];
		byte next = game.queue[1];
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		assertNotNull(game.motion);
		assertEquals(next, game.queue[0]);
		assertEquals(0, game.cells[cell]);
		Midlet.waitFor(() -> game.motion == null);
		assertEquals(pipe, game.cells[cell]);
	}
}
