/*
 * Lays across pipes on cells 1 to 7 of the top row, with the source at the top left, and speeds
 * the water with key 48. The eighth cell ends at the edge, so the water stops after seven fills.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest {
	@Test
	public void enoughFilledPipesClearTheRoundAndBuildANewBoard() {
		Midlet.toMenu();
		GameFlags game = Midlet.play(17);
		Midlet.sourceAtTopLeft(game);
		for (int cell = 1; cell < 8; cell++) {
			game.cells[cell] = 10;
		}
		game.keyPressed(48);
		Midlet.waitFor(() -> GameFlags.round == 1 && !GameFlags.resetBoard);
		// Seven fills at 50 each make 350, which reaches the 6 that round 0 asks. Clearing the
		// round raises round and level by one and builds a new board.
		assertEquals(350, GameFlags.score);
		assertEquals(1, GameFlags.level);
		assertTrue(GameFlags.gameActive);
		assertEquals(0, game.pipesFilled);
		assertEquals(GameFlags.startTime, GameFlags.timeLeft);
	}
}
