/*
 * Timer task that repaints the audio player view on each run, but only while player.audioPlay is
 * shown on screen.
 */
import java.util.TimerTask;

final class MediaPlayer$audioPlayer$1 extends TimerTask {

    private final MediaPlayer.audioPlayer audioPlayer;
    private final MediaPlayer player;

    MediaPlayer$audioPlayer$1(MediaPlayer.audioPlayer audioPlayer, MediaPlayer player) {
        this.audioPlayer = audioPlayer;
        this.player = player;
    }

    public void run() {
        if (player.audioPlay.isShown()) {
            audioPlayer.repaint();
        }
    }
}
