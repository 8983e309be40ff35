/*
 * The constructor splits the locator at '?', reads a file in full or picks a capture kind, then
 * starts a daemon thread. State changes happen under the player's lock and send queues their
 * events. That thread hands each queued event to a copy of the listener list, outside the lock.
 * The media clock is mediaTime plus the wall time since startedAt, scaled by rate, so setRate
 * first folds the elapsed time into mediaTime and restarts the count. Recording only sums the
 * milliseconds between startRecord and stopRecord, and commit turns that sum into output.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the phone's media device (decoder, speaker, screen overlay, camera, microphone),
 * which MicroEmulator does not have. It decodes and plays nothing: it keeps the player's state and
 * clock, reads a file's duration (WAV header) and ID3v1 tag, and the camera and microphone write
 * blank JPEG frames and silent WAV sound for the time recorded. The player is its own controls.
 */
class DevicePlayer implements Player, Runnable, VolumeControl, RateControl, MetaDataControl,
        FramePositioningControl, VideoControl, RecordControl {

    private static final int FILE = 0, CAMERA = 1, VIDEO = 2, AUDIO = 3;
    private static final int FRAME_RATE = 15;
    private static final String[] ID3_KEYS = {"title", "author", "album", "date"};
    private static final int[] ID3_FIELDS = {3, 30, 33, 30, 63, 30, 93, 4};

    private final int kind;
    private final String query;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private final Vector keys = new Vector();
    private final Vector values = new Vector();
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private long mediaTime;
    private long startedAt;
    private int rate = 100000;
    private int level = 100;
    private boolean muted;
    private int x, y, width, height;
    private boolean visible, fullScreen;
    private OutputStream recordStream;
    private int sizeLimit = Integer.MAX_VALUE;
    private long recordStartedAt = -1;
    private long recordedMillis;

    DevicePlayer(String locator) throws IOException, MediaException {
        int q = locator.indexOf('?');
        query = q < 0 ? "" : locator.substring(q + 1);
        String target = q < 0 ? locator : locator.substring(0, q);
        if (locator.startsWith("file://")) {
            kind = FILE;
            readFile(locator);
        } else if (target.equals("capture://image")) {
            kind = CAMERA;
        } else if (target.equals("capture://video")) {
            kind = VIDEO;
        } else if (target.equals("capture://audio")) {
            kind = AUDIO;
        } else {
            throw new MediaException("Unsupported locator: " + locator);
        }
        Thread thread = new Thread(this, "DevicePlayer " + locator);
        thread.setDaemon(true);
        thread.start();
    }

    private void readFile(String locator) throws IOException {
        FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
        byte[] data;
        try {
            InputStream in = file.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } finally {
            file.close();
        }
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
            if (format.getFrameLength() != AudioSystem.NOT_SPECIFIED) {
                duration = (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
            }
        } catch (Exception e) {
        }
        int tag = data.length - 128;
        if (tag >= 0 && data[tag] == 'T' && data[tag + 1] == 'A' && data[tag + 2] == 'G') {
            for (int i = 0; i < ID3_KEYS.length; i++) {
                String value = new String(data, tag + ID3_FIELDS[2 * i], ID3_FIELDS[2 * i + 1], "ISO-8859-1");
                keys.addElement(ID3_KEYS[i]);
                values.addElement(value.indexOf(0) < 0 ? value : value.substring(0, value.indexOf(0)));
            }
        }
    }

    private static int param(String query, String name, int otherwise) {
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "=")) {
                return Integer.parseInt(pairs[i].substring(name.length() + 1));
            }
        }
        return otherwise;
    }

    private void send(String event, Object data) {
        events.addElement(new Object[] {event, data});
        notifyAll();
    }

    /**
     * The player's own thread: it sends the events in order, once a listener is there to take
     * them, and ends the media when the clock reaches a known duration.
     */
    public void run() {
        while (true) {
            Object[] event;
            synchronized (this) {
                if (events.isEmpty() || listeners.isEmpty()) {
                    if (state == CLOSED) {
                        return;
                    }
                    if (state == STARTED && duration != TIME_UNKNOWN && getMediaTime() >= duration) {
                        mediaTime = duration;
                        state = PREFETCHED;
                        send(PlayerListener.END_OF_MEDIA, new Long(duration));
                    }
                    try {
                        wait(20);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                event = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            Vector to = (Vector) listeners.clone();
            for (int i = 0; i < to.size(); i++) {
                ((PlayerListener) to.elementAt(i)).playerUpdate(this, (String) event[0], event[1]);
            }
        }
    }

    /**
     * A closed player is simply left as it is here, whereas MMAPI's realize, like prefetch and
     * start, throws IllegalStateException once the player is closed.
     */
    public synchronized void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        if (state == PREFETCHED) {
            startedAt = System.currentTimeMillis();
            state = STARTED;
            send(PlayerListener.STARTED, new Long(mediaTime));
        }
    }

    public synchronized void stop() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            send(PlayerListener.STOPPED, new Long(mediaTime));
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            stop();
            state = CLOSED;
            send(PlayerListener.CLOSED, null);
        }
    }

    public synchronized long setMediaTime(long now) {
        if (now < 0) {
            now = 0;
        } else if (duration != TIME_UNKNOWN && now > duration) {
            now = duration;
        }
        mediaTime = now;
        startedAt = System.currentTimeMillis();
        return now;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        long now = mediaTime + (System.currentTimeMillis() - startedAt) * rate / 100;
        return duration == TIME_UNKNOWN ? now : Math.min(now, duration);
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Always null here, whereas MMAPI's Player gives the content type of the media.
     */
    public String getContentType() {
        return null;
    }

    /**
     * The count is ignored here, so media ends after one pass; in MMAPI it sets how many times the
     * media plays, with -1 meaning without end.
     */
    public void setLoopCount(int count) {
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
        notifyAll();
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        String name = type.substring(type.lastIndexOf('.') + 1);
        boolean has;
        if (name.equals("VideoControl")) {
            has = kind != AUDIO;
        } else if (name.equals("RecordControl")) {
            has = kind == VIDEO || kind == AUDIO;
        } else {
            has = kind == FILE && (name.equals("VolumeControl") || name.equals("RateControl")
                    || name.equals("MetaDataControl") || name.equals("FramePositioningControl"));
        }
        return has ? this : null;
    }

    /**
     * No VOLUME_CHANGED event is sent here or from setLevel, though MMAPI's VolumeControl delivers
     * one to listeners when the mute state or level changes.
     */
    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int to) {
        level = Math.max(0, Math.min(100, to));
        return level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Only negative rates are raised to 0 here, whereas MMAPI keeps the rate between getMinRate
     * and getMaxRate.
     */
    public synchronized int setRate(int millirate) {
        mediaTime = getMediaTime();
        startedAt = System.currentTimeMillis();
        rate = Math.max(0, millirate);
        return rate;
    }

    public int getRate() {
        return rate;
    }

    public String[] getKeys() {
        String[] all = new String[keys.size()];
        keys.copyInto(all);
        return all;
    }

    public String getKeyValue(String key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : (String) values.elementAt(i);
    }

    public synchronized int skip(int frames) {
        setMediaTime(getMediaTime() + frames * 1000000L / FRAME_RATE);
        return frames;
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setVisible(boolean show) {
        visible = show;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDisplayFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getSourceWidth() {
        return param(query, "width", 0);
    }

    public int getSourceHeight() {
        return param(query, "height", 0);
    }

    public int getDisplayX() {
        return x;
    }

    public int getDisplayY() {
        return y;
    }

    public int getDisplayWidth() {
        return width;
    }

    public int getDisplayHeight() {
        return height;
    }

    /**
     * A blank camera frame as a JPEG of the asked width, height and quality (in percent).
     */
    public byte[] getSnapshot(String type) throws MediaException {
        return jpeg(type == null ? "" : type);
    }

    private byte[] jpeg(String type) throws MediaException {
        BufferedImage frame = new BufferedImage(param(type, "width", getSourceWidth()), param(type, "height", getSourceHeight()), BufferedImage.TYPE_INT_RGB);
        try {
            ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam options = writer.getDefaultWriteParam();
            options.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            options.setCompressionQuality(param(type, "quality", 75) / 100f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MemoryCacheImageOutputStream image = new MemoryCacheImageOutputStream(out);
            writer.setOutput(image);
            writer.write(null, new IIOImage(frame, null, null), options);
            image.close();
            writer.dispose();
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public int setRecordSizeLimit(int size) {
        sizeLimit = size;
        return size;
    }

    public synchronized void startRecord() {
        if (recordStartedAt < 0) {
            recordStartedAt = System.currentTimeMillis();
        }
    }

    public synchronized void stopRecord() {
        if (recordStartedAt >= 0) {
            recordedMillis += System.currentTimeMillis() - recordStartedAt;
            recordStartedAt = -1;
        }
    }

    /**
     * Writes what was recorded: for the camera one blank JPEG frame at the start and one per 1/fps
     * seconds after it, for the microphone a WAV of silence; neither past the size limit.
     */
    public synchronized void commit() throws IOException {
        stopRecord();
        if (kind == VIDEO) {
            byte[] frame;
            try {
                frame = jpeg(query);
            } catch (MediaException e) {
                throw new IOException(e.getMessage());
            }
            long frames = recordedMillis * param(query, "fps", FRAME_RATE) / 1000 + 1;
            for (long written = 0; frames > 0 && written + frame.length <= sizeLimit; frames--) {
                recordStream.write(frame);
                written += frame.length;
            }
        } else {
            AudioFormat format = new AudioFormat(param(query, "rate", 8000), param(query, "bits", 16), param(query, "channels", 1), true, false);
            long frames = Math.min(recordedMillis * (long) format.getSampleRate() / 1000, (sizeLimit - 44L) / format.getFrameSize());
            AudioInputStream silence = new AudioInputStream(new ByteArrayInputStream(new byte[(int) frames * format.getFrameSize()]), format, frames);
            AudioSystem.write(silence, AudioFileFormat.Type.WAVE, recordStream);
        }
        recordStream.flush();
        recordedMillis = 0;
    }
}
