/*
 * Checks that choosing Low under Settings, then Volume, shows a confirming alert, sets the volume
 * to 20 and keeps volume on. After a restart the level is read back and the Low entry is selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.nokia.mid.appl.pipe.Texts;

public class VolumeTest {
	@Test
	public void lowIsConfirmedStoredAndSelectedAtTheNextStart() {
		Midlet.toMenu();
		Midlet.select(ScreenManager.mainMenu, 29);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.settingsMenu);
		Midlet.select(ScreenManager.settingsMenu, 19);
		Midlet.waitFor(() -> Midlet.current() == ScreenManager.volumeMenu);
		Midlet.select(ScreenManager.volumeMenu, 18);
		Midlet.waitFor(() -> Midlet.current() instanceof Alert);
		assertEquals(Texts.get(32), ((Alert) Midlet.current()).getString());
		assertEquals(20, ScreenManager.volume);
		assertTrue(GameFlags.volumeEnabled);
		Midlet.restart();
		// restart sets the volume to 0 first, so 20 here must come from the stored settings.
		assertEquals(20, ScreenManager.volume);
		assertEquals(1, ScreenManager.volumeMenu.getSelectedIndex());
	}
}
