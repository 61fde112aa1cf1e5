/*
 * Draws either a whole image, or one fixed-size tile cut from a sheet image, at a given screen
 * position. The tile is picked by column and row at construction. The copy constructor duplicates
 * every setting and shares the same Image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ClippedImage {
    public Image image;
    private boolean clipEnabled;
    private short offsetX;
    private short offsetY;
    private short width;
    private short height;

    public ClippedImage(Image image, int offsetX, int offsetY, int width, int height) {
        this.image = image;
        this.width = (short) width;
        this.height = (short) height;
        // Tile indices become pixel offsets, so column 2 at width 16 gives offsetX 32. The offsets
        // are stored as short, so values past 32767 wrap.
        this.offsetX = (short) (offsetX * width);
        this.offsetY = (short) (offsetY * height);
        this.clipEnabled = true;
    }

    public ClippedImage(ClippedImage other) {
        this.image = other.image;
        this.clipEnabled = other.clipEnabled;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.width = other.width;
        this.height = other.height;
    }

    public final void draw(Graphics graphics, int x, int y) {
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        if (this.clipEnabled) {
            // Restrict drawing to one tile of the sheet, then restore the previous clip.
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipWidth = graphics.getClipWidth();
            clipHeight = graphics.getClipHeight();
            // Only the width and height are capped, by the right and bottom edges of the existing
            // clip. Its left and top edges are not intersected with the new area.
            graphics.setClip(x, y, Math.min(x + this.width, clipX + clipWidth) - x, Math.min(y + this.height, clipY + clipHeight) - y);
            // Shifting the image back by the tile offset puts the chosen tile at (x, y).
            graphics.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
