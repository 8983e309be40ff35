/*
 * Checks the image viewer on three files written before the MIDlet starts, one of them not a valid
 * image. It presses keys and reads the viewer's private fields through Phone.get, taking the shown
 * size from cloneImage after each key. ResizeImage.resize is tested directly on a tiny RGB image.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** J11 image viewer and J21 ResizeImage.resize. */
public class ImageTest {

    static MediaPlayer mp;

    @BeforeClass
    public static void start() throws Exception {
        Phone.file("pics/wide.png", png(200, 100));
        Phone.file("pics/tall.png", png(50, 80));
        Phone.file("pics/bad.jpg", "not an image".getBytes());
        mp = Phone.start();
    }

    /**
     * Blank images are enough, as only their dimensions are checked.
     */
    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", bytes);
        return bytes.toByteArray();
    }

    static Image shown() throws Exception {
        return (Image) Phone.get(Phone.current(), "cloneImage");
    }

    static String size(Image i) {
        return i.getWidth() + "x" + i.getHeight();
    }

    @Test
    public void viewerZoomsTurnsPansAndSteps() throws Exception {
        Phone.select("E:/");
        Phone.select("pics/");
        Phone.select("wide.png");
        MediaPlayer$3 viewer = (MediaPlayer$3) Phone.current();
        Phone.key(-1);
        // Zoom in grows 200x100 to 210x105, the next key restores it, and the turn swaps width and
        // height.
        assertEquals("210x105", size(shown()));
        Phone.key(-2);
        assertEquals("200x100", size(shown()));
        Phone.key(42);
        assertEquals("100x200", size(shown()));
        Phone.key(48);
        Phone.key(35);
        assertEquals("100x200", size(shown()));
        // The next two keys must move x_p up by 10 and y_p down by 10; the key after them resets
        // x_p and the turn.
        int x = (Integer) Phone.get(viewer, "x_p"), y = (Integer) Phone.get(viewer, "y_p");
        Phone.key(54);
        Phone.key(50);
        assertEquals(x + 10, Phone.get(viewer, "x_p"));
        assertEquals(y - 10, Phone.get(viewer, "y_p"));
        Phone.key(53);
        // Called only to wait until the queued key has been handled before fields are read
        // directly.
        Phone.current();
        assertEquals(x, Phone.get(viewer, "x_p"));
        assertEquals("200x100", size(shown()));

        Set seen = new HashSet();
        for (int i = 0; i < 3; i++) {
            Phone.key(-4);
            seen.add(mp.filename);
            if (mp.filename.equals("bad.jpg")) {
                assertEquals(size(mp.unkImage), size(mp.img));
            }
        }
        // Three steps must visit each file in pics once and end back on wide.png, with the
        // unreadable bad.jpg shown as unkImage.
        assertEquals(3, seen.size());
        assertEquals("wide.png", mp.filename);
        Phone.key(-7);
        assertSame(mp.list, Phone.current());
    }

    @Test
    public void resizeKeepsNearestColumns() throws Exception {
        // Column 2 carries alpha 0x80, so halving 4x2 to 2x1 checks that source columns 0 and 2
        // are kept with their alpha.
        int[] columns = {0xff000001, 0xff000002, 0x80000003, 0xff000004};
        int[] pixels = new int[8];
        for (int i = 0; i < 8; i++) {
            pixels[i] = columns[i % 4];
        }
        Image source = Image.createRGBImage(pixels, 4, 2, true);
        Image half = new ResizeImage().resize(source, 2, 1);
        int[] out = new int[2];
        half.getRGB(out, 0, 2, 0, 0, 2, 1);
        assertEquals(columns[0], out[0]);
        assertEquals(columns[2], out[1]);
        // A target of the same size, or of zero width, returns the source object itself.
        assertSame(source, new ResizeImage().resize(source, 4, 2));
        assertSame(source, new ResizeImage().resize(source, 0, 1));
    }
}
