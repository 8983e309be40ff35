import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J20 exit; a class of its own, so in a fork of its own, since nothing can follow it. */
public class ExitTest {

    @Test
    public void exitClosesTheSongAndDestroysTheMidlet() throws Exception {
        Phone.file("a.wav", Phone.wav(30, null));
        MediaPlayer mp = Phone.start();
        Phone.select("E:/");
        Phone.select("a.wav");
        Player song = (Player) Phone.get(mp, "player");
        Phone.key(-6);
        Phone.command("Exit");
        assertEquals(Player.CLOSED, song.getState());
        assertNull(MIDletBridge.getMIDletContext(mp));
    }
}
