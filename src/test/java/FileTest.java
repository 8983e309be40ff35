/*
 * Drives the browser's file commands on one MediaPlayer started once for the whole class. Each
 * test writes its files straight into the card folder and relists E:/ through intoCard. It then
 * highlights entries with choose or opens them with Phone.select, and fires commands by label.
 * Finally it checks both the screens shown and the files left on disk. The list field is only
 * valid after intoCard, so every helper that reads it must come after that call.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** J4 properties, J6 new file, J7 new folder, J8 rename, J9 delete, J10 text editor, J19 open with. */
public class FileTest {

    /**
     * Shared by every test; the MIDlet is started once in start, so a screen left open by one test
     * is still current when the next begins unless it calls intoCard.
     */
    static MediaPlayer mp;
    /**
     * The browser list fetched by intoCard; assertSame checks compare against it to prove a
     * command came back to the browser.
     */
    static List list;

    @BeforeClass
    public static void start() throws Exception {
        mp = Phone.start();
    }

    /** Lists E:/ afresh from the roots, once a test has made its files. */
    static void intoCard() throws Exception {
        Phone.run(mp::Listinitiate);
        Phone.select("E:/");
        list = (List) Phone.current();
    }

    /**
     * Only moves the highlight, without firing SELECT_COMMAND, so the next command acts on that
     * entry instead of opening it; a name not in the list is silently ignored, and with duplicates
     * the last match stays highlighted.
     */
    static void choose(String entry) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                int at = i;
                Phone.run(() -> list.setSelectedIndex(at, true));
            }
        }
    }

    /**
     * Casts every item to StringItem, so a form holding any other item type fails here with
     * ClassCastException.
     */
    static String text(Form f) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < f.size(); i++) {
            all.append(((StringItem) f.get(i)).getText());
        }
        return all.toString();
    }

    static String read(String name) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the comparison sees exactly the bytes on disk.
        return new String(Files.readAllBytes(new File(Phone.card, name).toPath()), "ISO-8859-1");
    }

    @Test
    public void propertiesOfFileAndFolder() throws Exception {
        Phone.file("info/f.bin", new byte[1500]);
        Phone.file("info/d/g.bin", new byte[3000]);
        new File(Phone.card, "empty").mkdir();
        intoCard();
        Phone.select("info/");
        choose("f.bin");
        Phone.command("Properties");
        String info = text((Form) Phone.current());
        // Expects whole kilobytes rounded down: 1500 bytes shows as 1kb, and the folder d holding
        // 3000 bytes as 2kb.
        assertTrue(info, info.startsWith("Name : f.bin\n\nSize : 1kb\n\nReadable :true"));
        assertTrue(info, info.contains("RAM size : "));
        Phone.command("Back");
        choose("d/");
        Phone.command("Properties");
        assertTrue(text((Form) Phone.current()).contains("Size : 2kb"));
        Phone.command("Back");
        Phone.command("Back");
        // Inside an empty folder the list must offer no Properties command.
        Phone.select("empty/");
        assertFalse(Phone.has(list, "Properties"));
    }

    @Test
    public void newFileAndNewFolder() throws Exception {
        Phone.file("x.txt", new byte[1]);
        Phone.file("y.txt", new byte[1]);
        intoCard();
        Phone.command("New File");
        // New File leaves the created entry highlighted, which is how its digits-only name is read
        // back.
        String made = list.getString(list.getSelectedIndex());
        assertTrue(made, made.matches("\\d+\\.txt"));
        assertEquals(0, new File(Phone.card, made).length());
        Phone.command("New Folder");
        made = list.getString(list.getSelectedIndex());
        assertTrue(made, made.matches("\\d+/"));
        assertTrue(new File(Phone.card, made).isDirectory());
        Phone.select(made);
        // The title of a folder's listing is its full path from the root.
        assertEquals("E:/" + made, list.getTitle());
    }

    @Test
    public void renameAndBadName() throws Exception {
        Phone.file("old.txt", "x".getBytes());
        intoCard();
        choose("old.txt");
        Phone.command("Rename");
        ((TextField) ((Form) Phone.current()).get(0)).setString("new.txt");
        Phone.command("Rename");
        assertSame(list, Phone.current());
        assertTrue(new File(Phone.card, "new.txt").exists());
        assertFalse(new File(Phone.card, "old.txt").exists());
        choose("new.txt");
        Phone.command("Rename");
        ((TextField) ((Form) Phone.current()).get(0)).setString("a/b.txt");
        Phone.command("Rename");
        assertTrue(((Alert) Phone.current()).getString().startsWith("Error : "));
        assertTrue(new File(Phone.card, "new.txt").exists());
    }

    @Test
    public void deleteYesAndNo() throws Exception {
        Phone.file("box/f.txt", new byte[1]);
        Phone.file("box/sub/g.txt", new byte[1]);
        intoCard();
        choose("box/");
        Phone.command("Delete");
        // No keeps the whole tree; Yes must remove the folder together with its subfolder and drop
        // it from the list.
        Phone.command("No");
        assertTrue(new File(Phone.card, "box/sub/g.txt").exists());
        choose("box/");
        Phone.command("Delete");
        Phone.command("Yes");
        assertFalse(new File(Phone.card, "box").exists());
        assertFalse(Phone.entries(list).contains("box/"));
    }

    @Test
    public void textEditor() throws Exception {
        Phone.file("t.txt", "one\ntwo\nthree".getBytes());
        intoCard();
        Phone.select("t.txt");
        List text = (List) Phone.current();
        // The title counts lines in brackets, here three for a file with two newlines.
        assertEquals("[3]t.txt", text.getTitle());
        Phone.select("two");
        TextBox box = (TextBox) Phone.current();
        assertEquals("two", box.getString());
        box.setString("TWO");
        Phone.command("Ok");
        assertEquals("TWO", text.getString(1));
        Phone.command("Save");
        assertEquals("File Saved", ((Alert) Phone.current()).getString());
        // Save ends every line with a newline, so the file gains a trailing newline it did not
        // have.
        assertEquals("one\nTWO\nthree\n", read("t.txt"));

        // Commands from here on name the editor list directly, because the Save alert is what
        // Phone.current returned.
        Phone.run(() -> text.setSelectedIndex(1, true));
        Phone.command(text, "New Line");
        assertEquals("[4]t.txt", text.getTitle());
        // New Line inserts a single space at the highlighted index, so the count goes from 3 to 4.
        assertEquals(" ", text.getString(1));
        Phone.command(text, "Delete line");
        assertEquals("[3]t.txt", text.getTitle());
        Phone.command(text, "Cut");
        assertEquals("[2]t.txt", text.getTitle());
        assertEquals("three", text.getString(1));
        Phone.command(text, "Paste");
        assertEquals("TWO", text.getString(1));
        Phone.run(() -> text.setSelectedIndex(0, true));
        Phone.command(text, "Copy");
        Phone.command(text, "Paste");
        assertEquals("[4]t.txt", text.getTitle());
        assertEquals("one", text.getString(1));

        // Line numbers count from 1, so 2 highlights index 1; 0 and 5 lie outside the four lines
        // and must leave the highlight where it was.
        goTo(text, "2");
        assertEquals(1, text.getSelectedIndex());
        goTo(text, "0");
        goTo(text, "5");
        assertEquals(1, text.getSelectedIndex());

        Phone.command(text, "Delete all");
        // Delete all leaves one placeholder line reading empty, so the count is 1, not 0.
        assertEquals("[1]t.txt", text.getTitle());
        assertEquals("empty", text.getString(0));
        Phone.command(text, "Close");
        assertSame(list, Phone.current());
    }

    /**
     * Each call, valid number or not, must return to the same editor list, which the assertSame
     * enforces.
     */
    static void goTo(List text, String line) throws Exception {
        Phone.command(text, "Goto line");
        ((TextField) ((Form) Phone.current()).get(0)).setString(line);
        Phone.command("Go");
        assertSame(text, Phone.current());
    }

    @Test
    public void textEditorRules() throws Exception {
        StringBuilder longLine = new StringBuilder();
        for (int i = 0; i < 1100; i++) {
            longLine.append('x');
        }
        // The trailing newline makes a fourth, empty line, as the title [4] and the blank entry at
        // index 3 show.
        Phone.file("r.txt", ("a\n" + longLine + "\nb\n").getBytes());
        intoCard();
        Phone.select("r.txt");
        List text = (List) Phone.current();
        assertEquals("[4]r.txt", text.getTitle());
        assertEquals("", text.getString(3));
        Phone.select("a");
        // Close on the line editor must return to a List, or the following Phone.select fails its
        // cast.
        Phone.command("Close");
        Phone.select(longLine.toString());
        TextBox box = (TextBox) Phone.current();
        // All 1100 characters must reach the TextBox without being cut.
        assertEquals(longLine.toString(), box.getString());
        box.setString("c\n");
        Phone.command("Ok");
        Phone.command("Save");
        // The newline typed at the end of the edited line must not add a line: the file saves as
        // a, c, b and the empty last line.
        assertEquals("a\nc\nb\n\n", read("r.txt"));
        Phone.command(text, "Close");
        Phone.select("r.txt");
        Phone.command("Paste");
        // Paste in a freshly opened file with nothing to paste raises an alert rather than
        // inserting a line.
        assertEquals("Nothing to paste", ((Alert) Phone.current()).getString());
    }

    @Test
    public void openWithImageViewerAndTextEditor() throws Exception {
        java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        // A PNG under a .dat name, so this test reaches the viewer through Open with rather than
        // plain selection.
        Phone.file("pic.dat", bytes.toByteArray());
        Phone.file("a.log", "hello".getBytes());
        intoCard();
        choose("pic.dat");
        Phone.command("Open with");
        Phone.select("Image Viewer");
        assertTrue(Phone.current() instanceof MediaPlayer$3);
        Phone.key(-4);
        Phone.key(-3);
        // After the two keys the viewer must be back on pic.dat, decoded at its real width of 30.
        assertEquals("pic.dat", mp.filename);
        assertEquals(30, mp.img.getWidth());
        Phone.key(-7);
        choose("a.log");
        Phone.command("Open with");
        Phone.select("Text Editor");
        assertEquals("[1]a.log", Phone.current().getTitle());
        Phone.command("Close");
        choose("a.log");
        Phone.command("Open with");
        // Back on the Open with chooser returns to the browser without opening anything.
        Phone.command("Back");
        assertSame(list, Phone.current());
    }
}
