/*
 * Timer task that sets device light 0 to the player's LIGHT level each time it runs.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

final class MediaPlayer$1 extends TimerTask {

    private final MediaPlayer player;

    MediaPlayer$1(MediaPlayer player) {
        this.player = player;
    }

    public void run() {
        DeviceControl.setLights(0, player.LIGHT);
    }
}
