import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MediaPlayer in MicroEmulator, headless, the way the README's start does, with
 * user.home in a temporary folder that holds the memory card E:, and drives it through its own
 * commands and key handlers.
 */
public class Phone {

    static MediaPlayer mp;
    static File card;

    static {
        try {
            File home = Files.createTempDirectory("phone").toFile();
            card = new File(home, ".microemulator/filesystem/E:");
            card.mkdirs();
            System.setProperty("user.home", home.getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static MediaPlayer start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "MediaPlayer"});
        until(() -> MIDletBridge.getCurrentMIDlet() instanceof MediaPlayer);
        mp = (MediaPlayer) MIDletBridge.getCurrentMIDlet();
        until(() -> mp.display != null && mp.display.getCurrent() == mp.list);
        return mp;
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The screen shown once the display has handled what is queued before this call. */
    static Displayable current() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        mp.display.callSerially(done::countDown);
        done.await();
        return mp.display.getCurrent();
    }

    static File file(String path, byte[] data) throws Exception {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** A silent WAV of that many seconds, with an ID3v1 tag when a title is given. */
    static byte[] wav(int seconds, String title) throws Exception {
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * seconds]), format, 8000 * seconds), AudioFileFormat.Type.WAVE, out);
        if (title != null) {
            byte[] tag = new byte[128];
            System.arraycopy(("TAG" + title).getBytes(), 0, tag, 0, 3 + title.length());
            out.write(tag);
        }
        return out.toByteArray();
    }

    static Object get(Object o, String name) throws Exception {
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
    }

    /** Calls the method of that name and number of arguments, whatever its access. */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
        }
    }

    static boolean has(Displayable d, String label) throws Exception {
        return find(d, label) != null;
    }

    private static Command find(Displayable d, String label) throws Exception {
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                return (Command) commands.elementAt(i);
            }
        }
        return null;
    }

    /** Fires the command of that label on the current screen, as its soft key would. */
    static void command(String label) throws Exception {
        command(current(), label);
    }

    static void command(Displayable d, String label) throws Exception {
        Command c = find(d, label);
        assertTrue(label + " on " + d, c != null);
        fire(d, c);
    }

    static void fire(Displayable d, Command c) throws Exception {
        CommandListener l = (CommandListener) call(d, "getCommandListener");
        run(() -> l.commandAction(c, d));
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action on the phone's event thread, as a key or command would, and waits. */
    static void run(Action action) throws Exception {
        Exception[] failed = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        mp.display.callSerially(() -> {
            try {
                action.run();
            } catch (Exception e) {
                failed[0] = e;
            }
            done.countDown();
        });
        assertTrue("timed out", done.await(20, TimeUnit.SECONDS));
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    /** Selects the entry of that name in the current List. */
    static void select(String entry) throws Exception {
        List l = (List) current();
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(entry)) {
                int at = i;
                run(() -> l.setSelectedIndex(at, true));
                fire(l, List.SELECT_COMMAND);
                return;
            }
        }
        throw new AssertionError(entry + " not in " + l.getTitle());
    }

    /** The entries of a list, sorted, as "[a, b]". */
    static String entries(List l) {
        String[] all = new String[l.size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = l.getString(i);
        }
        Arrays.sort(all);
        return Arrays.toString(all);
    }

    static void key(int code) throws Exception {
        Displayable d = current();
        run(() -> call(d, "keyPressed", code));
    }
}
