/*
 * Timer task that adds one to the recorder's seconds count and repaints it on each run.
 */
import java.util.TimerTask;

final class MediaPlayer$AudioRecord$1 extends TimerTask {

    private final MediaPlayer.AudioRecord record;

    MediaPlayer$AudioRecord$1(MediaPlayer.AudioRecord record) {
        this.record = record;
    }

    public void run() {
        record.seconds++;
        record.repaint();
    }
}
