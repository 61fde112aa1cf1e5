/*
 * Keeps the program's fixed texts in one array indexed by id. get returns a text as it stands, and
 * format builds a copy of the text character by character, putting an argument in place of each %
 * that is followed by a digit.
 */
package com.nokia.mid.appl.pipe;

/**
 * The program's texts by id. A text may hold %0 to %9, which format replaces by the arguments.
 */
public final class Texts {
	private static final String[] TEXTS = {
			"Lay pipes from the queue on the board so that the water, which starts when the countdown ends, runs through as many pipes as each round asks. Move with %0, %1, %2 and %3, lay a pipe with %4, and press %5 to start the water at once.",
			"A new game replaces the game that could be continued.",
			"New game", "Player", "Score %0", "Round %0", "High scores",
			"Pipes %0", "Game over", "Loading", "Continue", "Instructions",
			"High scores", "High", "Medium", "Sound", "Sound", "New game",
			"Low", "Volume", "Round cleared", "Pipeworks", "Menu",
			"Sound is off", "Sound is on",
			"You rank %0 with %1 points. Your name:", "New high score!",
			"Water in %0", "", "Settings", "Volume high", "Volume medium",
			"Volume low", "Back", "Cancel", "Exit", "Off", "OK", "On",
			"Settings", "Volume off" };

	public static String get(int id) {
		// An id below 0 or past the array's last index throws ArrayIndexOutOfBoundsException.
		return TEXTS[id];
	}

	public static String format(int id, String[] args) {
		String text = TEXTS[id];
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 1 < text.length()
					&& Character.isDigit(text.charAt(i + 1))) {
				// The digit after % picks the argument, and ++i skips that digit so it is not
				// copied; "Score %0" with {"150"} gives "Score 150". A digit past the end of args
				// throws, and a % with no digit after it is copied as it stands.
				result.append(args[text.charAt(++i) - '0']);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
