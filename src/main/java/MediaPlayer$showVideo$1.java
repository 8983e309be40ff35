/*
 * Timer task that adds one to the video's mediatime count and repaints, but only when playback is
 * not paused and player.canvas is non-null.
 */
import java.util.TimerTask;

final class MediaPlayer$showVideo$1 extends TimerTask {

    private final MediaPlayer.showVideo video;
    private final MediaPlayer player;

    MediaPlayer$showVideo$1(MediaPlayer.showVideo video, MediaPlayer player) {
        this.video = video;
        this.player = player;
    }

    public void run() {
        if (!video.videoplayerpaused && player.canvas != null) {
            video.mediatime++;
            video.repaint();
        }
    }
}
