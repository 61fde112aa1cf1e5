/**
 * Steps a point in a straight line from start to goal over a set number of frames, in fixed point
 * with 4 fractional bits; each advance adds a precomputed per-axis step and clamps to the goal
 * once passed.
 */
final class Motion {
	// positions are kept in 1/16 units
	public int x;
	public int y;
	public short baseX;
	public short baseY;
	public int endX;
	public int endY;
	private int deltaX;
	private int deltaY;
	public byte kind;
	public boolean finished;
{
		this.finished = false;
	}

	public Motion(byte type, short startX, short startY, short goalX,
			short goalY, short originX, short originY, int totalFrames) {
		this.kind = type;
		this.x = startX << 4;
		this.y = startY << 4;
		this.baseX = originX;
		this.baseY = originY;
		this.endX = goalX << 4;
		this.endY = goalY << 4;
		// Steps truncate toward zero: 10 to 20 over 3 frames gives x 160, endX 320 and deltaX 53,
		// so the fourth advance passes 320, clamps and sets finished. A totalFrames of zero throws
		// ArithmeticException.
		this.deltaX = (this.endX - this.x) / totalFrames;
		this.deltaY = (this.endY - this.y) / totalFrames;
	}

	public final void advance() {
		this.x += this.deltaX;
		if (this.deltaX < 0 && this.x < this.endX || this.deltaX > 0
				&& this.x > this.endX) {
			this.finished = true;
			this.x = this.endX;
		}
		this.y += this.deltaY;
		if (this.deltaY < 0 && this.y < this.endY || this.deltaY > 0
				&& this.y > this.endY) {
			this.finished = true;
			this.y = this.endY;
		}
	}

	public final int getX() {
		return this.x >> 4;
	}

	public final int getY() {
		return this.y >> 4;
	}
}
