/*
 * Loads an animated sprite from a PNG sheet and a binary .sprite file of the same name, cuts the
 * sheet into equal tiles and maps each frame to a tile, optionally as a copy. A sequence array of
 * frame indexes, identity by default, selects which frame draw renders, and nextFrame cycles
 * through it.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {
	private short frameIndex;
	private byte[] sequence;
	private ClippedImage[] frames;
	private short x;
	private short y;
	private boolean visible;
	{
		this.frameIndex = 0;
		this.x = 0;
		this.y = 0;
		this.visible = true;
	}

	public Player(String spriteName) throws Exception {
		Image animImage;
		animImage = Image.createImage(new StringBuffer().append("/images/")
				.append(spriteName).append(".png").toString());
		InputStream dataStream;
		// .sprite header: frame count, frame width and frame height
		byte frameCount = (byte) (dataStream = getClass().getResourceAsStream(
				new StringBuffer().append("/images/").append(spriteName)
						.append(".sprite").toString())).read();
		byte frameWidth = (byte) dataStream.read();
		byte frameHeight = (byte) dataStream.read();
		// Tiles are cut row by row, so a 64x32 sheet with 16x16 frames gives 4 columns and 2 rows,
		// and the tile at row 1, column 2 lands at index 6. The sheet must hold no more tiles than
		// frameCount, or allFrames overflows.
		int columnCount = animImage.getWidth() / frameWidth;
		int rowCount = animImage.getHeight() / frameHeight;
		ClippedImage[] allFrames = new ClippedImage[frameCount];
		int frameIdx = 0;
		for (int row = 0; row < rowCount; ++row) {
			for (int column = 0; column < columnCount; ++column) {
				allFrames[frameIdx++] = new ClippedImage(animImage, column,
						row, frameWidth, frameHeight);
			}
		}
		this.frames = new ClippedImage[frameCount];
		// per frame: index of the source tile, then a flag asking for a copy
		for (int frame = 0; frame < frameCount; ++frame) {
			int frameMapping = dataStream.read();
			if (dataStream.read() == 0) {
				this.frames[frame] = allFrames[frameMapping];
			} else {
				this.frames[frame] = new ClippedImage(allFrames[frameMapping]);
			}
		}
		dataStream.close();
		this.sequence = new byte[frameCount];
		for (int frame = 0; frame < frameCount; ++frame) {
			this.sequence[frame] = (byte) frame;
		}
	}

	public final short getX() {
		return this.x;
	}

	public final short getY() {
		return this.y;
	}

	public final void setFrame(int frameNum) {
		// The value is narrowed to a byte first, so 200 becomes -56.
		this.frameIndex = (short) ((byte)frameNum);
	}

	public final void setPosition(int posX, int posY) {
		this.x = (short) posX;
		this.y = (short) posY;
	}

	public final void nextFrame() {
		// Wraps to the start after the last entry of the current sequence.
		if (++this.frameIndex >= this.sequence.length) {
			this.frameIndex = 0;
		}
	}

	public final void setSequence(byte[] sequence) {
		this.sequence = sequence;
		this.frameIndex = 0;
	}

	public final void draw(Graphics graphics, int baseX, int baseY) {
		if (this.visible) {
			int drawX = this.x + baseX;
			int drawY = this.y + baseY;
			this.frames[this.sequence[this.frameIndex]].draw(graphics, drawX, drawY);
		}
	}
}
