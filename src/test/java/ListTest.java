/*
 * Tests start-up, browsing, settings, help, bluetooth visibility and the file-type checks on one
 * MediaPlayer started once. The card holds a nested music folder and a text file. Before each test
 * Listinitiate resets the list to the roots, so every test begins at the single E:/ entry whatever
 * the previous one left open.
 */
import static org.junit.Assert.*;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J1 start, J2 browse, J3 settings, J5 help, J18 bluetooth, and the rules browsing rests on. */
public class ListTest {

    static MediaPlayer mp;

    @BeforeClass
    public static void start() throws Exception {
        Phone.file("music/pop/a.mp3", new byte[1]);
        Phone.file("notes.txt", new byte[1]);
        mp = Phone.start();
    }

    @Before
    public void home() throws Exception {
        Phone.run(mp::Listinitiate);
    }

    @Test
    public void startShowsTheRoots() throws Exception {
        List l = (List) Phone.current();
        assertEquals("/", l.getTitle());
        // The roots list exactly one entry, the card, and it carries an icon.
        assertEquals(1, l.size());
        assertEquals("E:/", l.getString(0));
        assertNotNull(l.getImage(0));
    }

    /**
     * Option 0 of the first choice group is the hidden-files switch the tests rely on; Save
     * applies it to the listing now shown.
     */
    static void showHidden(boolean on) throws Exception {
        Phone.command("Settings");
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(0, on);
        Phone.command("Save");
    }

    @Test
    public void browseGoesIntoFoldersAndBack() throws Exception {
        // Written after start, and kept out of the listing while the switch is off.
        Phone.file(".hidden", new byte[1]);
        showHidden(false);
        Phone.select("E:/");
        List l = (List) Phone.current();
        assertEquals("E:/", l.getTitle());
        // entries sorts the names, so this does not check the order the list holds them in.
        assertEquals("[music/, notes.txt]", Phone.entries(l));
        Phone.select("music/");
        Phone.select("pop/");
        assertEquals("E:/music/pop/", l.getTitle());
        assertEquals("[a.mp3]", Phone.entries(l));
        Phone.command("Back");
        assertEquals("E:/music/", l.getTitle());
        Phone.command("Back");
        // Two Backs from E:/music/ reach the roots, titled with a single slash.
        Phone.command("Back");
        assertEquals("/", l.getTitle());
        assertEquals("[E:/]", Phone.entries(l));
        Phone.select("E:/");
        showHidden(true);
        // Switching on relists the open folder at once, now including .hidden.
        assertEquals("[.hidden, music/, notes.txt]", Phone.entries(l));
        Phone.command("Home");
        assertEquals("[E:/]", Phone.entries((List) Phone.current()));
    }

    @Test
    public void settingsSaveAndCancel() throws Exception {
        Phone.command("Settings");
        Form f = (Form) Phone.current();
        ((ChoiceGroup) f.get(0)).setSelectedIndex(0, true);
        ((Gauge) f.get(1)).setValue(37);
        ((ChoiceGroup) f.get(2)).setSelectedIndex(3, true);
        ((ChoiceGroup) f.get(3)).setSelectedIndex(1, true);
        ((ChoiceGroup) f.get(4)).setSelectedIndex(2, true);
        ((ChoiceGroup) f.get(5)).setSelectedIndex(4, true);
        // Every choice index must survive Save, but the gauge set to 37 is expected back as 40.
        Phone.command("Save");
        assertSame(mp.list, Phone.current());
        Phone.command("Settings");
        f = (Form) Phone.current();
        assertTrue(((ChoiceGroup) f.get(0)).isSelected(0));
        assertEquals(40, ((Gauge) f.get(1)).getValue());
        assertEquals(3, ((ChoiceGroup) f.get(2)).getSelectedIndex());
        assertEquals(1, ((ChoiceGroup) f.get(3)).getSelectedIndex());
        assertEquals(2, ((ChoiceGroup) f.get(4)).getSelectedIndex());
        assertEquals(4, ((ChoiceGroup) f.get(5)).getSelectedIndex());
        ((ChoiceGroup) f.get(0)).setSelectedIndex(0, false);
        ((Gauge) f.get(1)).setValue(90);
        // Cancel must discard the cleared box and the gauge of 90.
        Phone.command("Cancel");
        assertSame(mp.list, Phone.current());
        // The values saved earlier must survive another startApp.
        Phone.run(mp::startApp);
        Phone.command("Settings");
        f = (Form) Phone.current();
        assertTrue(((ChoiceGroup) f.get(0)).isSelected(0));
        assertEquals(40, ((Gauge) f.get(1)).getValue());
    }

    @Test
    public void helpOpensAndBackReturns() throws Exception {
        Phone.command("Help");
        assertEquals("Help", Phone.current().getTitle());
        Phone.command("Back");
        assertSame(mp.list, Phone.current());
    }

    @Test
    public void bluetoothVisibleAndHidden() throws Exception {
        // Visible and hidden swap each other's command on the list and set the local device's
        // discoverable mode to GIAC or NOT_DISCOVERABLE.
        Phone.command("Set bluetooth visible");
        assertEquals(DiscoveryAgent.GIAC, LocalDevice.getLocalDevice().getDiscoverable());
        assertTrue(Phone.has(mp.list, "Set bluetooth hidden"));
        assertFalse(Phone.has(mp.list, "Set bluetooth visible"));
        Phone.command("Set bluetooth hidden");
        assertEquals(DiscoveryAgent.NOT_DISCOVERABLE, LocalDevice.getLocalDevice().getDiscoverable());
        assertTrue(Phone.has(mp.list, "Set bluetooth visible"));
    }

    @Test
    public void folderAndTypeRules() {
        // A trailing slash marks a folder; type checks ignore case and look only at the last
        // extension, and a bare mp3 with no dot is not audio.
        assertTrue(mp.isDir("a/"));
        assertFalse(mp.isDir("a"));
        assertTrue(mp.isText("NOTES.TXT"));
        assertTrue(mp.isAudio("song.Mp3"));
        assertTrue(mp.isVideo("clip.3GP"));
        assertTrue(mp.isImage("pic.JPEG"));
        assertFalse(mp.isImage("pic.jpeg.txt"));
        assertFalse(mp.isAudio("mp3"));
    }
}
