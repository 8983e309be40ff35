/*
 * Exercises the audio player, playlist, video player, camera and both recorders of one
 * MediaPlayer, using short silent WAVs and files that reach the players only through Open with.
 * Before each test the list returns to the roots, any held song is stopped through Stop Player,
 * and E:/ is opened. Private state such as the Player, the volume control and screen titles is
 * read with Phone.get. Waits on playback use Phone.until, which fails after 20 seconds.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J12 audio player, J13 playlist, J14 video, J15 camera, J16 and J17 recorders, J19 open with players. */
public class MediaTest {

    static MediaPlayer mp;

    @BeforeClass
    public static void start() throws Exception {
        // a.wav lasts 2 seconds and is tagged First; b.txt sits between the two songs so the tests
        // can check it is skipped.
        Phone.file("songs/a.wav", Phone.wav(2, "First"));
        Phone.file("songs/b.txt", new byte[1]);
        Phone.file("songs/c.wav", Phone.wav(1, null));
        Phone.file("long/long.wav", Phone.wav(30, null));
        // The clip holds arbitrary bytes; the tests only check that the video screen appears and
        // counts time.
        Phone.file("long/clip.3gp", "any bytes".getBytes());
        Phone.file("any/song.dat", Phone.wav(30, null));
        Phone.file("any/clip.dat", "any bytes".getBytes());
        mp = Phone.start();
    }

    @Before
    public void stopAndGoHome() throws Exception {
        Phone.run(mp::Listinitiate);
        // Stop Player is fired only when present, since Phone.command fails its assertion on a
        // missing label.
        if (Phone.has(mp.list, "Stop Player")) {
            Phone.command(mp.list, "Stop Player");
        }
        Phone.select("E:/");
    }

    static Player song() throws Exception {
        return (Player) Phone.get(mp, "player");
    }

    static int volume() throws Exception {
        // Under the media API the level runs from 0 to 100.
        return ((VolumeControl) Phone.get(mp, "avolc")).getLevel();
    }

    static Object title() throws Exception {
        return Phone.get(Phone.current(), "ftitle");
    }

    @Test
    public void audioPlayerPlaysPausesAndGoesOn() throws Exception {
        Phone.select("songs/");
        Phone.select("a.wav");
        Object screen = Phone.current();
        assertEquals("a.wav", title());
        assertEquals("First", ((String[]) Phone.get(screen, "getvalue"))[0]);
        // The duration is reported in whole seconds as a Long.
        assertEquals(2L, Phone.get(screen, "duration"));
        Player first = song();
        // Media time is in microseconds, so this waits for a tenth of a second of play before
        // pausing.
        Phone.until(() -> first.getMediaTime() > 100000);
        Phone.key(-5);
        long at = first.getMediaTime();
        Thread.sleep(300);
        // After the pause key the position must not move during 300 ms.
        assertEquals(at, first.getMediaTime());
        Phone.key(-5);
        Phone.until(() -> first.getMediaTime() > at);
        // Playing to the end must bring up c.wav, skipping b.txt, and close the first player.
        Phone.until(() -> mp.display.getCurrent() != screen);
        assertEquals("c.wav", title());
        assertEquals(Player.CLOSED, first.getState());
        Phone.key(-6);
        assertSame(mp.list, Phone.current());
        // Audio Player on the list returns to the song screen still held.
        Phone.command("Audio Player");
        assertEquals("c.wav", title());
        Phone.key(-6);
        Phone.command("Stop Player");
        // Stop Player must remove both player commands from the list.
        assertFalse(Phone.has(mp.list, "Audio Player"));
        assertFalse(Phone.has(mp.list, "Stop Player"));
    }

    @Test
    public void playlistPlaysTheHighlightedSong() throws Exception {
        Phone.select("songs/");
        Phone.select("a.wav");
        Object screen = Phone.current();
        Phone.key(48);
        assertTrue(Phone.current() instanceof MediaPlayer.showPlaylist);
        Phone.key(48);
        assertSame(screen, Phone.current());
        // The key toggles between the song screen and the playlist; the third press shows the
        // playlist again, where moving down and selecting must start c.wav on a new Player.
        Phone.key(48);
        Player first = song();
        Phone.key(-2);
        Phone.key(-5);
        assertNotSame(first, song());
        assertEquals("c.wav", Phone.get(Phone.get(mp, "audioPlay"), "ftitle"));
    }

    @Test
    public void songScreenRules() throws Exception {
        Phone.select("songs/");
        Phone.select("a.wav");
        List playList = (List) Phone.get(mp, "playList");
        Phone.run(() -> {
            playList.insert(1, "file:///E:/songs/b.txt", null);
            playList.setSelectedIndex(0, true);
        });
        // Each pair is a key and the index expected after it: from 0 the selection goes to 2 and
        // from 2 to 0 with either key, never landing on b.txt inserted at 1.
        int[] steps = {-4, 2, -4, 0, -3, 2, -3, 0};
        for (int i = 0; i < steps.length; i += 2) {
            Phone.key(steps[i]);
            assertEquals(steps[i + 1], playList.getSelectedIndex());
        }
        Phone.key(-5);
        for (int i = 0; i < 12; i++) {
            Phone.key(-1);
        }
        // Volume stops at 100 and at 0 however often the keys are pressed, and one step up from 0
        // gives 5.
        assertEquals(100, volume());
        for (int i = 0; i < 21; i++) {
            Phone.key(-2);
        }
        assertEquals(0, volume());
        Phone.key(-1);
        assertEquals(5, volume());
        Phone.run(mp::Listinitiate);
        Phone.select("E:/");
        Phone.select("long/");
        Phone.select("long.wav");
        Phone.key(-5);
        Phone.key(52);
        // In microseconds: a back key near the start stays under 1 s, two forward keys reach
        // exactly 20 s, and two back keys then 10 s.
        assertTrue(song().getMediaTime() < 1000000);
        Phone.key(54);
        Phone.key(54);
        assertEquals(20000000, song().getMediaTime());
        Phone.key(52);
        Phone.key(52);
        assertEquals(10000000, song().getMediaTime());
    }

    @Test
    public void videoPlaysPausesAndResumesTheSong() throws Exception {
        Phone.select("long/");
        Phone.select("long.wav");
        Player music = song();
        Phone.key(-6);
        Phone.select("clip.3gp");
        // The video screen appears asynchronously, hence the wait; meanwhile the song must sit
        // paused in PREFETCHED.
        Phone.until(() -> mp.display.getCurrent() instanceof MediaPlayer.showVideo);
        Object video = mp.display.getCurrent();
        assertEquals(Player.PREFETCHED, music.getState());
        Phone.until(() -> ((MediaPlayer.showVideo) video).mediatime >= 1);
        Phone.key(-5);
        Thread.sleep(100);
        long counted = ((MediaPlayer.showVideo) video).mediatime;
        Thread.sleep(1200);
        // Once counting has begun, pausing must freeze mediatime across more than a second.
        assertEquals(counted, ((MediaPlayer.showVideo) video).mediatime);
        Phone.key(-7);
        Phone.until(() -> mp.display.getCurrent() == mp.list);
        // Leaving the video must set the song playing again.
        Phone.until(() -> music.getState() == Player.STARTED);
    }

    /**
     * Matches names in the card root only; listFiles returns null if the folder cannot be read.
     */
    static File[] saved(String pattern) {
        return Phone.card.listFiles((dir, name) -> name.matches(pattern));
    }

    @Test
    public void cameraSavesSizesAndSelfTimer() throws Exception {
        Phone.command("Capture Image");
        MediaPlayer.ImageCanvas camera = (MediaPlayer.ImageCanvas) Phone.current();
        Phone.key(-5);
        // Size and quality are encoded in the saved name, and the decoded height confirms the
        // pixel size of 1600.
        File[] shots = saved("Image\\d+\\(1200x1600,q=100\\)\\.jpeg");
        assertEquals(1, shots.length);
        assertEquals(1600, ImageIO.read(shots[0]).getHeight());
        Phone.key(-2);
        Phone.key(-3);
        Phone.key(-5);
        // The two keys switch the next shot to 1080x1440 at quality 90.
        assertEquals(1080, ImageIO.read(saved("Image\\d+\\(1080x1440,q=90\\)\\.jpeg")[0]).getWidth());
        Phone.key(35);
        // The self-timer must produce the third shot and then clear captureImagetimer.
        Phone.until(() -> saved("Image.*").length == 3 && camera.captureImagetimer == null);
        Phone.key(-6);
        Phone.until(() -> saved("Image.*").length == 4);
        Phone.key(-6);
        Phone.key(-7);
        assertSame(mp.list, Phone.current());
    }

    @Test
    public void videoRecorderSaves() throws Exception {
        Phone.command("Record Video");
        Object camera = Phone.current();
        Phone.key(-5);
        // The recorder's status field reads Recording while running and Saved. after the stop key.
        assertEquals("Recording", Phone.get(camera, "videoRecordplayerstatus"));
        Thread.sleep(1100);
        Phone.key(-6);
        assertEquals("Saved.", Phone.get(camera, "videoRecordplayerstatus"));
        File[] made = saved("\\d+_video\\.3gp");
        assertEquals(1, made.length);
        // The file name is digits then _video.3gp, and it must not be empty.
        assertTrue(made[0].length() > 0);
        Phone.key(-7);
        assertSame(mp.list, Phone.current());
    }

    @Test
    public void audioRecorderSavesTheSecondsRecorded() throws Exception {
        Phone.command("Record Audio");
        MediaPlayer.AudioRecord microphone = (MediaPlayer.AudioRecord) Phone.current();
        long before = System.currentTimeMillis();
        Phone.key(-5);
        long started = System.currentTimeMillis();
        Phone.until(() -> microphone.seconds >= 2);
        long stopping = System.currentTimeMillis();
        Phone.key(-6);
        long after = System.currentTimeMillis();
        assertEquals("Recording saved. Click Record.", Phone.get(microphone, "audioRecordplayerstatus"));
        // Turns the file length into milliseconds: 1,152,044 bytes gives (1152044 - 44) / 6 / 96 =
        // 2000. That figure must fall between the span from the start key's return to the stop
        // key's call, less 1 ms, and the whole span around both keys.
        long millis = (saved("\\d+_audio\\.amr")[0].length() - 44) / 6 / 96;
        assertTrue(millis + " ms", millis >= stopping - started - 1 && millis <= after - before);
        Phone.key(-7);
        assertSame(mp.list, Phone.current());
    }

    @Test
    public void openWithPlayers() throws Exception {
        Phone.select("any/");
        Phone.select("song.dat");
        Phone.command("Open with");
        Phone.select("Audio Player");
        assertEquals("song.dat", title());
        Phone.key(-4);
        // After the key the screen title must still be song.dat.
        assertEquals("song.dat", title());
        Phone.key(-7);
        Phone.select("clip.dat");
        Phone.command("Open with");
        Phone.select("Video Player");
        Phone.until(() -> mp.display.getCurrent() instanceof MediaPlayer.showVideo);
        Phone.key(-7);
        Phone.until(() -> mp.display.getCurrent() == mp.list);
    }
}
