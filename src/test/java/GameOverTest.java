/*
 * Plays two games to their end. The first has no pipe, so its score of 0 ranks nowhere. The second
 * fills two pipes for 100 points, which ranks, asks for a name and stores it. Key 48 is KEY_NUM0,
 * which zeroes the countdown and makes the water move every 2 ticks, so each game ends within a
 * few ticks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void aLeakEndsTheGameAndARankingScoreIsNamedAndStored() throws Exception {
		Midlet.toMenu();
		HighScoreCanvas table = PipeworksMidlet.highScores;
		// No pipe at all: 0 doesn't rank, so the table shows at once.
		GameFlags game = Midlet.play(17);
		game.keyPressed(48);
		Midlet.waitFor(() -> Midlet.current() == table);
		assertFalse(GameFlags.gameActive);
		table.keyPressed(-7);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.mainMenu);
		// Back in the menu with no game to continue, there are four entries, the same as on a
		// first start.
		assertEquals(4, ScreenManager.mainMenu.size());

		// Two pipes from the source, then a leak: 100 ranks first.
		GameFlags second = Midlet.play(17);
		Midlet.sourceAtTopLeft(second);
		second.cells[1] = 10;
		second.cells[2] = 10;
		second.keyPressed(48);
		// Each filled pipe adds 50. Cells 1 and 2, laid across, take the water from the source's
		// right side, and cell 3 is empty. The round ends with 2 pipes, fewer than the 6 + 2 *
		// round that any round asks.
		Midlet.waitFor(() -> GameFlags.score == 100);
		assertTrue(second.filled[1] && second.filled[2]);
		Midlet.waitFor(() -> Midlet.current() instanceof Form);
		assertEquals(1, GameFlags.savedGameState);
		assertFalse(ScreenManager.resumeAvailable);
		table.nameField.setString("Bartholomew the Plumber");
		// The name is expected to come back cut to fit 64 pixels in the small bold system font,
		// while keeping more than one character.
		table.itemStateChanged(table.nameField);
		String name = table.nameField.getString();
		assertTrue(name, name.length() > 1 && Font.getFont(0, 1, 8).stringWidth(name) <= 64);
		table.commandAction(Midlet.command(table, "saveCommand"), Midlet.current());
		Midlet.waitFor(() -> Midlet.current() == table);
		DataInputStream stored = new DataInputStream(new ByteArrayInputStream(
				RecordStore.openRecordStore("Pipeworks HighScore", false).getRecord(1)));
		// The high score record holds the score as an int, followed by the name written as UTF.
		assertEquals(100, stored.readInt());
		assertEquals(name, stored.readUTF());
		table.keyPressed(-7);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.mainMenu);
	}
}
