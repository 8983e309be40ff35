import java.util.TimerTask;

final class MediaPlayer$ImageCanvas$1 extends TimerTask {

    private final MediaPlayer.ImageCanvas canvas;

    MediaPlayer$ImageCanvas$1(MediaPlayer.ImageCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Takes a snapshot when the timer fires, on the timer thread.
     */
    public void run() {
        canvas.takeSnapshot();
    }
}
