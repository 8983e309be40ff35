import java.util.TimerTask;

final class MediaPlayer$ImageCanvas$2 extends TimerTask {

    private final MediaPlayer.ImageCanvas canvas;

    MediaPlayer$ImageCanvas$2(MediaPlayer.ImageCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // Takes a snapshot, then cancels captureImagetimer and clears the reference.
        canvas.takeSnapshot();
        canvas.captureImagetimer.cancel();
        canvas.captureImagetimer = null;
    }
}
