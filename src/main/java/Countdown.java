/**
 * While active, each tick decrements remaining, starting from maxValue, and it deactivates itself
 * once 15 ticks have passed; with maxValue 20 it stops at 5.
 */
final class Countdown {
    public String label;
    public short remaining;
    public short startValue;
    public short maxValue;
    public boolean active = true;

    public Countdown(String label, int initialValue, int threshold) {
        this.label = label;
        this.startValue = (short) initialValue;
        this.maxValue = (short) threshold;
        this.remaining = this.maxValue;
    }

    public final void tick() {
        if (this.active) {
            this.remaining--;
            if (this.maxValue - this.remaining >= 15) {
                this.active = false;
            }
        }
    }
}
