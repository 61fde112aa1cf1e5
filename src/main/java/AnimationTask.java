/*
 * Runs as a timer task: while the high score table is flagged as shown, it advances that screen's
 * animation every few runs. It then drops the discardable screen references and calls the owner's
 * tick.
 */
import java.util.TimerTask;

final class AnimationTask extends TimerTask {
    ScreenManager owner;
    private int tickCount = 0;
    private int period = 5;

    public AnimationTask(ScreenManager owner) {
        this.owner = owner;
    }

    public final void run() {
        // Advance the high score animation once every few ticks.
        if (GameFlags.highScoreShown) {
            // tickCount climbs from 0 to 5 over five runs. The sixth run animates and resets, so
            // frames advance once every six runs.
            if (this.tickCount < this.period) {
                this.tickCount++;
            } else if (this.tickCount >= this.period) {
                HighScoreCanvas.updatePlayer();
                PipeworksMidlet.highScores.repaint();
                this.tickCount = 0;
            }
        }
        if (ScreenManager.discardable != null) {
            ScreenManager.discardable = null;
            ScreenManager.discardableExtra = null;
        }
        owner.tick();
    }
}
