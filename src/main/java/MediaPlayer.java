/*
 * A MIDlet that browses the device file system in a List and opens each entry by its suffix: audio
 * goes to a playlist player screen, video to a full-screen canvas, images are decoded before a
 * canvas is shown, and text goes to a line editor. Camera, video and sound recorder screens write
 * new files to the E: root. The screens share the state held by this one object, shown through its
 * one Display: the current directory, the audio Player and its VolumeControl, the playlist, the
 * volume, the backlight level, the theme colours and the camera settings. commandAction routes
 * List and Form commands by comparing the command and the screen with the fields, so Listinitiate
 * must run first to create those commands. showCurrDir must list a folder before its playlist and
 * image list can be used. Only the show-hidden flag outlives the MIDlet, in record 1 of the
 * "MediaPlayer" record store.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MediaPlayer extends MIDlet implements CommandListener, PlayerListener {

    /**
     * Set in Listinitiate; the screens and alerts in this class are all made current through it.
     */
    Display display;
    /**
     * The file browser. Listinitiate replaces it with a new List on each call, and commandAction
     * tells its commands apart from the forms' commands by comparing the screen with this field.
     */
    List list;
    /**
     * Entries are full file URLs. PlayAudio reads the selected entry for the screen title, and the
     * end-of-media listener and the player screens move its selection. It is set to null when
     * playback is torn down.
     */
    private List playList;
    /**
     * Audio URLs of the folder last listed by showCurrDir; it becomes playList when an audio file
     * is selected in the browser.
     */
    private List tplayList;
    /**
     * Bare image names of the folder last listed, in listing order; the selected entry marks the
     * image on show.
     */
    List imagelist;
    private List openwithList;
    /**
     * Last volume level, 0 to 100. Each new audio or video player starts at it, and the volume
     * keys of both player screens write it back.
     */
    private int volume;
    /**
     * Theme colour components used by the audio screens; keys 7, 9 and * change them, and 10, 176,
     * 206 is the default.
     */
    private int RED;
    private int GREEN;
    private int BLUE;
    /**
     * Backlight level as last set. The key handlers keep it between 5 and 100, and the settings
     * form rounds it up to a multiple of 10.
     */
    int LIGHT;
    /**
     * Snapshot size handed to getSnapshot; the settings form and the up and down keys of the
     * camera screen change it.
     */
    private int cameraImagewidth;
    private int cameraImageheight;
    /**
     * Quality from 10 to 100 in steps of 10, used for snapshots and in the video capture URL.
     */
    private int Imagequality;
    /**
     * Video capture size, either 176x144 or 128x96, as chosen in the settings form.
     */
    private int recordvideowidth;
    private int recordvideoheight;
    /**
     * Media time in microseconds saved when the audio player pauses or seeks, and restored when it
     * resumes.
     */
    private long resumeTime;
    /**
     * Interval in milliseconds between shots of the camera's sequence mode, from 3000 to 60000.
     */
    private long imgseqtime;
    private Form form;
    Canvas canvas;
    Canvas audioPlay;
    private Canvas listcanvas;
    private Command exit;
    private Command stop;
    private Command audioplayer;
    private Command back;
    private Command home;
    private Command save;
    private Command cancel;
    private Command setting;
    private Command delete;
    private Command help;
    private Command createFile;
    private Command showInf;
    private Command createFolder;
    private Command rename;
    private Command recordVideo;
    private Command captureImage;
    private Command recordAudio;
    private Command bluetoothon;
    private Command bluetoothoff;
    private Command openwith;
    String currDir;
    private String title;
    /**
     * Set by ShowImage to the name of the image it opens.
     */
    String filename;
    private FileConnection fc;
    private Enumeration enumeration;
    private Player player;
    private Player videoPlayer;
    private VideoControl vc;
    private VolumeControl volc;
    private VolumeControl avolc;
    private Image audioImage;
    private Image dirImage;
    Image unkImage;
    private Image imgImage;
    private Image videoImage;
    /**
     * Decoded image for the image canvas; ShowImage starts it as a copy of the unknown-file icon.
     */
    Image img;
    private Image txtImage;
    private Image muteImage;
    private Image unmuteImage;
    /**
     * Points at muteImage or unmuteImage to match the muted flag, and is drawn by both audio
     * screens.
     */
    private Image muteunmute;
    /**
     * True while the browser shows the root-level command set; showCurrDir adds the folder
     * commands only on the step that flips it to false.
     */
    private boolean root;
    private boolean showHidden;
    private boolean playerpaused;
    boolean firstImage;
    /**
     * When false, PlayAudio makes its new screen current and sets this to true; callers that want
     * the player screen shown clear it first.
     */
    private boolean playing;
    /**
     * Mute state carried from track to track; PlayAudio applies it to each new player.
     */
    private boolean muted;
    private ChoiceGroup cg;
    private ChoiceGroup cameraImagesizewidthHeight;
    private ChoiceGroup cameraImagequality;
    private ChoiceGroup captureseconds;
    private ChoiceGroup recordvideowh;
    /**
     * Repaint timer of the current audioPlayer screen. It has to be cancelled before that screen
     * is replaced or playback is stopped, or the old timer keeps running.
     */
    private Timer updateScreen;
    /**
     * Timer started by the video screen; playerUpdate cancels it when the video ends or closes.
     */
    private Timer timer;
    /**
     * Record store whose record 1 holds the text "true" or "false" for showing hidden files.
     */
    private RecordStore rs;
    private Alert cnfalert;
    private Gauge gauge;
    private TextField name;

    /**
     * Builds a new browser list of the file system roots and makes it current. Every command is
     * created again too, so the identity checks in commandAction always see the objects held by
     * the fields; stop and audio player go back on only while a player exists. An icon that fails
     * to load, and every icon after it, keeps its earlier value, which is null on the first run.
     */
    public void Listinitiate() {

        // The old list is emptied but not reused; the new List below takes its place as the field.
        if (list != null) {

            list.deleteAll();
            list.removeCommand(home);

        }

        list = new List("/", List.IMPLICIT);
        exit = new Command("Exit", Command.EXIT, 31);
        stop = new Command("Stop Player", Command.OK, 8);
        back = new Command("Back", Command.BACK, 2);
        home = new Command("Home", Command.OK, 30);
        createFile = new Command("New File", Command.OK, 20);
        createFolder = new Command("New Folder", Command.OK, 21);
        rename = new Command("Rename", Command.OK, 17);
        audioplayer = new Command("Audio Player", Command.OK, 7);
        delete = new Command("Delete", Command.OK, 18);
        help = new Command("Help", Command.OK, 29);
        showInf = new Command("Properties", Command.OK, 27);
        setting = new Command("Settings", Command.OK, 28);
        captureImage = new Command("Capture Image", Command.OK, 24);
        recordVideo = new Command("Record Video", Command.OK, 25);
        recordAudio = new Command("Record Audio", Command.OK, 26);
        bluetoothon = new Command("Set bluetooth visible", Command.OK, 23);
        bluetoothoff = new Command("Set bluetooth hidden", Command.OK, 23);
        openwith = new Command("Open with", Command.OK, 19);

        list.addCommand(bluetoothon);
        list.addCommand(recordAudio);
        list.addCommand(recordVideo);
        list.addCommand(captureImage);
        list.addCommand(showInf);
        list.addCommand(help);
        list.addCommand(exit);
        list.addCommand(setting);

        if (player != null) {
            list.addCommand(audioplayer);
            list.addCommand(stop);
        }

        list.setCommandListener(this);
        try {
            audioImage = Image.createImage("/audio.png");
            dirImage = Image.createImage("/dir.png");
            unkImage = Image.createImage("/unknown.png");
            imgImage = Image.createImage("/image.png");
            videoImage = Image.createImage("/video.png");
            txtImage = Image.createImage("/txt.png");
            muteImage = Image.createImage("/mute.gif");
            unmuteImage = Image.createImage("/unmute.gif");
        } catch (Exception e) {
        }
        // Back at the roots: currDir "/" and root true let showCurrDir add the folder commands on
        // the next step down.
        currDir = "/";
        enumeration = FileSystemRegistry.listRoots();
        while (enumeration.hasMoreElements()) {
            list.append(enumeration.nextElement().toString(), dirImage);
        }
        root = true;
        display = Display.getDisplay(this);
        display.setCurrent(list);
        System.gc();
    }

    /**
     * Updates currDir for one step of navigation without touching the file system. From "/" the
     * chosen root becomes the whole path; ".." drops the last segment by finding the slash before
     * the trailing one, so "E:/Music/" becomes "E:/" and "E:/" becomes "/"; any other name, which
     * ends in a slash for a folder, is appended.
     */
    private void traverseDirectory(String fileName) {
        if (currDir.equals("/")) {
            currDir = fileName;
        } else if (fileName.equals("..")) {
            // Check for the previous "/" in the path.
            int ind = currDir.lastIndexOf('/', currDir.length() - 2);
            if (ind != -1) {
                currDir = currDir.substring(0, ind + 1);
            } else {
                currDir = "/";
            }
        } else {
            currDir = currDir + fileName;
        }
    }

    /**
     * Folder entries from FileConnection.list and listRoots end with a slash, so the suffix alone
     * decides.
     */
    public boolean isDir(String file) {
        if (file.endsWith("/")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists currDir into the browser, picking an icon by suffix, and rebuilds tplayList with the
     * full URLs of audio files and imagelist with image names, both in listing order. At "/" it
     * lists the roots and removes the commands that need a folder; elsewhere it opens the folder,
     * adds the folder commands when coming from the roots, and shows the item commands only when
     * the folder has entries. Errors close the connection and show an alert over the list.
     */
    final void showCurrDir() {


        // New lists on each call: a playList taken from an earlier tplayList keeps that folder's
        // songs while the browser moves on to other folders.
        tplayList = new List("playlist", List.IMPLICIT);
        imagelist = new List("imagelist", List.IMPLICIT);
        try {
            list.deleteAll();
            if ("/".equals(currDir)) {
                enumeration = FileSystemRegistry.listRoots();

                list.removeCommand(back);
                list.removeCommand(home);
                list.removeCommand(createFile);
                list.removeCommand(createFolder);
                list.removeCommand(rename);
                list.removeCommand(delete);
                list.removeCommand(openwith);
                list.addCommand(showInf);
                root = true;
            } else {
                fc = (FileConnection) Connector.open("file:///" + currDir);
                // The show-hidden setting decides whether hidden entries come back from the
                // listing.
                enumeration = fc.list("*", showHidden);
                if (fc != null) {
                    fc.close();
                }
                // Leaving the roots: back, home and the two create commands go on once, guarded by
                // root.
                if (root) {
                    list.addCommand(back);
                    list.addCommand(home);
                    list.addCommand(createFile);
                    list.addCommand(createFolder);
                    root = false;
                }
                // An empty folder has nothing to select, so properties, rename, delete and open
                // with come off the menu.
                if (enumeration.hasMoreElements()) {
                    list.addCommand(showInf);
                    list.addCommand(rename);
                    list.addCommand(delete);
                    list.addCommand(openwith);
                } else {
                    list.removeCommand(showInf);
                    list.removeCommand(rename);
                    list.removeCommand(delete);
                    list.removeCommand(openwith);
                }
            }
            while (enumeration.hasMoreElements()) {
                String fileName = (String) enumeration.nextElement();
                Image i;
                if (this.isDir(fileName)) {
                    i = dirImage;
                } else if (this.isAudio(fileName)) {
                    i = audioImage;
                    // Audio entries keep the full URL because PlayAudio hands the string straight
                    // to Manager.createPlayer.
                    tplayList.append("file:///" + currDir + fileName, null);
                } else if (this.isImage(fileName)) {
                    i = imgImage;
                    imagelist.append(fileName, null);
                } else if (this.isVideo(fileName)) {
                    i = videoImage;
                } else if (this.isText(fileName)) {
                    i = txtImage;
                } else {
                    i = unkImage;
                }
                list.append(fileName, i);
            }
            list.setTitle(currDir);
        } catch (Exception e) {
            try {
                fc.close();
            } catch (Exception ee) {
            }
            showMsg("showCurrDir Error : \n" + e.getMessage(), list);
        }
    }

    /**
     * Builds the settings form from the current values. The save branch of commandAction reads the
     * same controls back by index, so the order of the choices here and the tables there must
     * match.
     */
    public void settings() {
        try {
            form = new Form("Settings");
            cg = new ChoiceGroup("", Choice.MULTIPLE);
            cg.append("Show hidden files", null);
            cg.setSelectedIndex(0, showHidden);
            form.append(cg);
            gauge = new Gauge("Light Level", true, 100, LIGHT);
            form.append(gauge);

            // Paired tables: index k offers w[k] x h[k], so index 0 is 1200x1600 and index 7 is
            // 96x128.
            int[]w = {1200, 960, 864, 600, 480, 240, 120, 96};
            int[]h = {1600, 1280, 1152, 800, 640, 320, 160, 128};
            String wh[] = new String[8];
            wh[0] = w[0] + "x" + h[0];
            wh[1] = w[1] + "x" + h[1];
            wh[2] = w[2] + "x" + h[2];
            wh[3] = w[3] + "x" + h[3];
            wh[4] = w[4] + "x" + h[4];
            wh[5] = w[5] + "x" + h[5];
            wh[6] = w[6] + "x" + h[6];
            wh[7] = w[7] + "x" + h[7];

            cameraImagesizewidthHeight = new ChoiceGroup("Image Size :\nWidth x height", Choice.POPUP, wh, null);
            form.append(cameraImagesizewidthHeight);
            // A width missing from the table, such as 360 reached with the camera screen's up key,
            // falls back to index 0.
            if (cameraImagewidth == w[0]) {
                cameraImagesizewidthHeight.setSelectedIndex(0, true);
            } else if (cameraImagewidth == w[1]) {
                cameraImagesizewidthHeight.setSelectedIndex(1, true);
            } else if (cameraImagewidth == w[2]) {
                cameraImagesizewidthHeight.setSelectedIndex(2, true);
            } else if (cameraImagewidth == w[3]) {
                cameraImagesizewidthHeight.setSelectedIndex(3, true);
            } else if (cameraImagewidth == w[4]) {
                cameraImagesizewidthHeight.setSelectedIndex(4, true);
            } else if (cameraImagewidth == w[5]) {
                cameraImagesizewidthHeight.setSelectedIndex(5, true);
            } else if (cameraImagewidth == w[6]) {
                cameraImagesizewidthHeight.setSelectedIndex(6, true);
            } else if (cameraImagewidth == w[7]) {
                cameraImagesizewidthHeight.setSelectedIndex(7, true);
            } else {
                cameraImagesizewidthHeight.setSelectedIndex(0, true);
            }

            String[]vwh = new String[2];
            vwh[0] = "176x144";
            // The second video size reuses the last pair swapped, giving "128x96"; save maps index
            // 1 to 128x96, and the check below matches it by width 128.
            vwh[1] = h[7] + "x" + w[7];

            recordvideowh = new ChoiceGroup("Video Size :\nWidth x height", Choice.POPUP, vwh, null);
            form.append(recordvideowh);
            if (recordvideowidth == 176) {
                recordvideowh.setSelectedIndex(0, true);
            } else if (recordvideowidth == h[7]) {
                recordvideowh.setSelectedIndex(1, true);
            }

            String img[] = {"100%(highest)", "90%", "80%", "70%", "60%", "50%", "40%", "30%", "20%", "10%(lowest)"};
            cameraImagequality = new ChoiceGroup("Image & video quality", Choice.POPUP, img, null);
            form.append(cameraImagequality);
            // The index is 10 - quality / 10, so quality 100 selects index 0 ("100%") and quality
            // 10 selects index 9.
            cameraImagequality.setSelectedIndex(10 - Imagequality / 10, true);

            String sec[] = {"3", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60"};
            captureseconds = new ChoiceGroup("Img. sequence time", Choice.POPUP, sec, null);
            form.append(captureseconds);
            // Maps the interval to a choice by fifths of a second: 10000 ms gives 2, the "10"
            // entry, 3000 gives 0 and 60000 gives 12, matching the table that save uses.
            int value = (int) (imgseqtime / 5000);
            captureseconds.setSelectedIndex(value, true);

            // Save and cancel are created each time and only added to this form; the form branch
            // of commandAction compares against these objects.
            save = new Command("Save", Command.OK, 2);
            cancel = new Command("Cancel", Command.BACK, 3);
            form.addCommand(save);
            form.addCommand(cancel);
            form.setCommandListener(this);

            display.setCurrent(form);
        } catch (Exception e) {
            showMsg(e.toString(), list);
        }
    }

    /**
     * Shows a form with the selected entry's name, size, flags, path and modification time, the
     * totals of its file system and the heap figures. Sizes are whole kilobytes or megabytes by
     * integer division, so a 1536-byte file shows 1kb. Nothing happens for ".."; a failure is
     * written on the form instead of shown as an alert.
     */
    public void showInfo() throws SecurityException {
        String fs = list.getString(list.getSelectedIndex());

        if (!fs.equals("..")) {
            try {
                form = new Form("Info");
                FileConnection fc = (FileConnection) Connector.open("file:///" + currDir + fs, Connector.READ);

                try {
                    Runtime rt = Runtime.getRuntime();
                    rt.gc();
                    form.append("Name : " + fc.getName());
                    if (!fc.isDirectory()) {
                        form.append("\n\nSize : " + fc.fileSize() / 1024 + "kb");
                    } else if (fc.isDirectory()) {
                        // directorySize(true) includes the contents of subfolders in the total.
                        form.append("\n\nSize : " + fc.directorySize(true) / 1024 + "kb");
                    }
                    form.append("\n\nReadable :" + fc.canRead() + "\n\nWriteable :" + fc.canWrite() + "\n\nHidden : " + fc.isHidden() + "\n\nPath : " + fc.getPath() + "\n\nModified :" + new Date(fc.lastModified()) + "\n\nTotal Size : " + fc.totalSize() / (1024 * 1024) + "mb" + "\n\nUsed Size : " + fc.usedSize() / (1024 * 1024) + "mb" + "\n\nAvailable Size : " + fc.availableSize() / (1024 * 1024) + "mb" + "\n\nfree RAM : " + rt.freeMemory() / 1024 + "kb" + "\n\nRAM size : " + rt.totalMemory() / 1024 + "kb");
                    rt = null;
                } catch (Exception ee) {
                    form.append("Unable to view properties?\nReason : " + ee.getMessage());
                }
                // Reached whether or not reading the properties failed, because the inner catch
                // handles those errors; only a failed open skips it.
                fc.close();
                System.gc();
            } catch (Exception e) {
                form.append("Unable to view properties?\nReason : " + e.getMessage());
            }
            form.addCommand(back);
            form.setCommandListener(this);
            display.setCurrent(form);
        }
    }

    /**
     * Static text listing the keys of each media screen; nothing ties it to the key handlers, so
     * it changes only by hand when they do.
     */
    public void showHelp() {
        form = new Form("Help");
        form.append("Audio Player Shortcuts : " + "\n");
        form.append("Left=previous song." + "\n");
        form.append("Right=next song." + "\n");
        form.append("1=decrease play speed (in playlist mode:derase light)." + "\n");
        form.append("2/up=increase volume." + "\n");
        form.append("3=increase play speed (in playlist mode:increase light)." + "\n");
        form.append("4=fast backward." + "\n");
        form.append("5/center=pause/resume and (normal play speed)." + "\n");
        form.append("6=fast forward." + "\n");
        form.append("7=default theme 1." + "\n");
        form.append("8/down=decrease volume." + "\n");
        form.append("9=default theme 2." + "\n");
        form.append("*=other themes." + "\n");
        form.append("0=show/hide playlist." + "\n");
        form.append("#=mute/unmute." + "\n");
        form.append("\n\n" + "Video Player Shortcuts : " + "\n");
        form.append("up=zoom in." + "\n");
        form.append("down=zoom out." + "\n");
        form.append("left=decreasse volume." + "\n");
        form.append("right=increasse volume." + "\n");
        form.append("1=derease light" + "\n");
        form.append("2=move video up." + "\n");
        form.append("3=increase light." + "\n");
        form.append("4=fast backward." + "\n");
        form.append("5=pause/play." + "\n");
        form.append("6=fast forward." + "\n");
        form.append("7=move video left." + "\n");
        form.append("8=move video down." + "\n");
        form.append("9=move video right." + "\n");
        form.append("*=decrease play speed." + "\n");
        form.append("0=default speed." + "\n");
        form.append("#=increase play speed." + "\n");

        form.append("\n\n" + "Image Viewer Shortcuts : " + "\n");
        form.append("left=previous." + "\n");
        form.append("right=next." + "\n");
        form.append("up=zoom in." + "\n");
        form.append("down=zoom out." + "\n");
        form.append("1=move image up & left." + "\n");
        form.append("2=move image up." + "\n");
        form.append("3=move image up & right." + "\n");
        form.append("4=move image left." + "\n");
        form.append("5=default location." + "\n");
        form.append("6=move image right." + "\n");
        form.append("7=move image down & left." + "\n");
        form.append("8=move image down." + "\n");
        form.append("9=move image down & right." + "\n");
        form.append("*=rotate image by 90." + "\n");
        form.append("0=rotate image by 180." + "\n");
        form.append("#=mirror image." + "\n");

        form.append("\n\n" + "Camera Control : ");
        form.append("up/dowm=change image size.");
        form.append("left/right=change image quality.");
        form.append("sequence=take images with regular interval of time(can be changed from settings).");
        form.append("*=swith to fullscreen mode.");


        form.addCommand(back);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Sets the session defaults, then reads the show-hidden flag from record 1. If the store or
     * the record can't be read, the store is created and a record holding "false" is added, which
     * in a new store gets ID 1, so the later setRecord(1, ...) calls find it. The platform calls
     * this again when resuming from pause, so the defaults and the browser are reset then too.
     */
    public void startApp() {
        LIGHT = 40;
        volume = 50;
        cameraImagewidth = 1200;
        cameraImageheight = 1600;
        Imagequality = 100;
        imgseqtime = 10000;
        recordvideowidth = 176;
        recordvideoheight = 144;
        playing = false;
        muted = false;
        try {
            rs = RecordStore.openRecordStore("MediaPlayer", false);
            String value = new String(rs.getRecord(1));
            if (value.equals("true")) {
                showHidden = true;
            } else {
                showHidden = false;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                showHidden = false;
                rs = RecordStore.openRecordStore("MediaPlayer", true);
                String forwrite = "false";
                rs.addRecord(forwrite.getBytes(), 0, forwrite.getBytes().length);
                rs.closeRecordStore();
            } catch (Exception ee) {
            }
        }
        // The default theme, the same colours key 7 restores on the audio screens.
        RED = 10;
        GREEN = 176;
        BLUE = 206;
        // An empty playlist until a song is chosen, so code reading playList before that sees no
        // entries.
        playList = new List("playlist", List.IMPLICIT);
        Listinitiate();
        try {
            Timer setSCR = new Timer();
            TimerTask setNB = new TimerTask() {
                public void run() {
                    try {
                        Display.getDisplay(MediaPlayer.this).flashBacklight(1500);
                    } catch (Exception e) {
                    }
                }
            };
            // Both tasks fire once, 400 ms after start; the first flashes the backlight for 1.5
            // seconds.
            setSCR.schedule(setNB, 400);
            setSCR.schedule(new MediaPlayer$1(this), 400);
            setSCR = null;
        } catch (Exception e) {
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Shows an info alert for 5 seconds, after which the display returns to prevScr.
     */
    public void showMsg(String message, Displayable prevScr) // show messages
    {
        Alert m = new Alert("OK", message, null, AlertType.INFO);
        m.setTimeout(5000); // Let user notice the message
        display.setCurrent(m, prevScr);
    }

    /**
     * Case-insensitive suffix test: a name matches if it ends with any listed extension, so
     * "Notes.TXT" counts as text.
     */
    public boolean isText(String s) {
        String text[] = {
            ".txt", ".java", ".e", ".text", ".xml"
        };
        boolean txt = false;
        for (int i = 0; i < text.length; i++) {
            if ((s.toLowerCase()).endsWith(text[i])) {
                txt = true;
                break;
            }
        }
        return txt;
    }

    /**
     * Besides choosing icons, this decides which playlist entries are played: the end-of-media
     * listener and the next and previous keys skip entries that fail it.
     */
    public boolean isAudio(String s) {
        String audio[] = {
            ".mp3", ".wav", ".aac", ".mid", ".wma", ".amr", ".m4a"
        };
        boolean aud = false;
        for (int i = 0; i < audio.length; i++) {
            if ((s.toLowerCase()).endsWith(audio[i])) {
                aud = true;
                break;
            }
        }
        return aud;
    }

    /**
     * Case-insensitive suffix test for the video players; showCurrDir checks it after audio and
     * image.
     */
    public boolean isVideo(String s) {
        String[] video = {
            ".mp4", ".3gp", ".avi"
        };
        boolean vid = false;
        for (int i = 0; i < video.length; i++) {
            if ((s.toLowerCase()).endsWith(video[i])) {
                vid = true;
                break;
            }
        }
        return vid;
    }

    // Video player events: show the video screen on start, return to the file list when it ends.
    public void playerUpdate(Player player, String event, Object eventData) {
        // The video screen is built here and not in PlayVideo, because the video control needs a
        // started player and a canvas to draw on.
        try {
            // STARTED carries the media time as a Long, so only a start at time 0 builds the
            // screen; resuming after a pause reports a later time and keeps the canvas already
            // shown.
            if (event.equals(PlayerListener.STARTED) && new Long(0).equals(eventData)) // at start
            {
                canvas = new showVideo(this);
                vc = null;
                // The video is drawn straight onto the canvas in direct video mode.
                if ((vc = (VideoControl) player.getControl("VideoControl")) != null) {
                    vc.initDisplayMode(vc.USE_DIRECT_VIDEO, canvas);

                    try {
                        vc.setVisible(true);
                        // The picture sits 18 px past the left edge and is 36 px wider than the
                        // canvas, starting 3/15 down; on a 240x320 canvas that is location (-18,
                        // 63) and size 276x196.
                        vc.setDisplayLocation(-18, 3 * (canvas.getHeight() / 15));
                        vc.setDisplaySize(canvas.getWidth() + 18 * 2, (canvas.getHeight() / 2) + 18 * 2);
                        vc.setDisplayFullScreen(false);
                    } catch (Exception ex) {
                    };
                }
                display.setCurrent(canvas);
            } else if (event.equals(PlayerListener.CLOSED) || event.equals(PlayerListener.END_OF_MEDIA)) {
                // End or close tears down in this order: stop the video screen's timer, release
                // the player, return to the browser, then restart the audio player that PlayVideo
                // only stopped.
                timer.cancel();
                videoPlayer.close();
                canvas = null;
                volc = null;
                display.setCurrent(list);
                System.gc();
                if (this.player != null) {
                    this.player.start();
                }
            } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                videoPlayer.close();
                System.gc();
            }
        } catch (Exception e) {
            showMsg(e.toString(), list);
        }
    }

    /**
     * Plays currDir + fn as video. An audio player is only stopped, not closed, so playerUpdate
     * can start it again when the video ends, and the previous video player is closed first. The
     * listener is added after start, and playerUpdate builds the screen when STARTED arrives. On
     * failure the player is closed and an alert goes over the list.
     */
    public void PlayVideo(String fn) throws OutOfMemoryError, SecurityException {
        try {
            title = fn;
            try {
                if (player != null) {
                    player.stop();
                }
                // On the first video videoPlayer is null, and the surrounding catch lets that
                // pass.
                videoPlayer.close();
                videoPlayer = null;
            } catch (Exception e) {
            }
            videoPlayer = Manager.createPlayer("file:///" + currDir + fn);
            videoPlayer.realize();
            videoPlayer.prefetch();
            videoPlayer.start();
            playerpaused = false;
            // This object listens, so playerUpdate receives this player's events as well as
            // playing them through vc and volc.
            videoPlayer.addPlayerListener(this);
            // The video starts at the shared volume level.
            volc = (VolumeControl) videoPlayer.getControl("VolumeControl");
            volc.setLevel(volume);

        } catch (Exception e) {
            showMsg("PlayMedia Error : \n" + e.getMessage(), list);
            try {
                videoPlayer.close();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Replaces the audio player with one for fn, a full file URL, and builds a new audioPlayer
     * screen titled with the file part of the selected playlist entry, so callers select fn in
     * playList first. Volume and mute carry over from the last player. The screen becomes current
     * only when playing is false, and the stop and audio player commands go onto the browser list.
     */
    public void PlayAudio(String fn) throws OutOfMemoryError, SecurityException {
        try {
            try {
                // Closing the old player first releases the audio device; on the first call player
                // is null and the catch swallows it.
                player.close();
            } catch (Exception e) {
            }
            player = Manager.createPlayer(fn);
            player.realize();
            player.prefetch();
            avolc = (VolumeControl) player.getControl("VolumeControl");

            // Each player gets its own listener, so only events of the current track move the
            // playlist on.
            player.addPlayerListener(new PlayerListener() {
                // Moves on to the next song of the playlist when the current one ends.
                public void playerUpdate(Player player, String event, Object eventData) {
                    try {
                        // When another application takes the audio device playback stops, and it
                        // starts again when the device comes back.
                        if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                            player.stop();
                        } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
                            player.start();
                        } else if (event.equals(PlayerListener.END_OF_MEDIA)) {

                            // Moves to the next audio entry after the selected one. From the last
                            // entry the search restarts at index 0; otherwise it scans forward
                            // and, if it runs off the end without an audio entry, playback just
                            // ends. With 5 entries and entry 4 selected, entry 0 is tried next.
                            if (playList.size() > 0) {
                                int index = playList.getSelectedIndex();
                                boolean mediaok = false;
                                if (index == playList.size() - 1) {
                                    index = -1;
                                }
                                do {
                                    index++;
                                    if (index > playList.size() - 1) {
                                        return;
                                    }

                                    mediaok = isAudio(playList.getString(index));

                                } while (!mediaok);

                                // The new screen is shown only if the old one was on display; with
                                // another screen current, playing stays true and PlayAudio leaves
                                // that screen in place.
                                if (audioPlay.isShown()) {
                                    playing = false;
                                }
                                // The old screen's timer must stop before PlayAudio puts a new one
                                // into updateScreen.
                                updateScreen.cancel();
                                updateScreen = null;
                                playList.setSelectedIndex(index, true);
                                PlayAudio(playList.getString(index));
                            }

                        } else if (event.equals(PlayerListener.CLOSED)) {
                            player = null;
                        }
                    } // end of try
                    catch (Exception e) {
                        showMsg(e.toString(), list);
                    }
                }
            });

            avolc.setLevel(volume);
            avolc.setMute(muted);
            String fs = playList.getString(playList.getSelectedIndex());

            String fn1 = fs.substring(fs.lastIndexOf('/') + 1);
            audioPlay = new audioPlayer(this, fn1);
            if (!playing) {
                display.setCurrent(audioPlay);
                playing = true;
            }
            player.start();
            // These let the browser return to the player screen or stop playback while the music
            // goes on.
            list.addCommand(audioplayer);
            list.addCommand(stop);
        } catch (Exception e) {
            showMsg("PlayMedia Error : \n" + e.toString(), list);
            try {
                player.close();
            } catch (Exception ee) {
            }
        }
    }

    public boolean isImage(String s) {
        String image[] = {
            ".gif", ".png", ".jpg", ".bmp", ".jpeg", ".svg"
        };
        boolean img = false;
        for (int i = 0; i < image.length; i++) {
            if ((s.toLowerCase()).endsWith(image[i])) {
                img = true;
                break;
            }
        }
        return img;
    }

    /**
     * Opens currDir + fn, decodes it into img and, only if decoding worked, shows the image
     * canvas. img starts as a copy of the unknown icon and keeps it when decoding fails, or
     * becomes null when the file can't be opened; either way an alert goes over the list. filename
     * and firstImage are set before the canvas is built.
     */
    public void ShowImage(String fn) throws OutOfMemoryError, SecurityException {
        boolean open = false;

        filename = fn;

        firstImage = true;
        img = Image.createImage(unkImage);
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + currDir + fn, Connector.READ);
            InputStream is = fc.openInputStream();
            try {
                img = Image.createImage(is);
                open = true;
            } catch (Exception e) {
                showMsg(e.toString(), list);
            } catch (OutOfMemoryError t) {
                showMsg(t.toString(), list);
            }
            is.close();
            fc.close();
        } catch (Exception e) {
            try {
                fc.close();
            } catch (Exception ee) {
            }
            img = null;
            open = false;
            showMsg(e.toString(), list);
        }
        if (open) {
            canvas = new MediaPlayer$3(this);
            display.setCurrent(canvas);
        }
    }

    /**
     * Opens a form to edit the selected entry's name, with a folder's trailing slash dropped so
     * only the name is edited. The form's rename command is handled in commandAction, which
     * renames the entry still selected in the browser.
     */
    public void renameFile() {
        String fn = list.getString(list.getSelectedIndex());
        if (fn.endsWith("/")) {
            fn = fn.substring(0, fn.length() - 1);
        }
        // Names are capped at 150 characters.
        name = new TextField(null, fn, 150, TextField.ANY);
        form = new Form("Enter new name");
        form.append(name);
        form.addCommand(back);
        form.addCommand(rename);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Deletes fs under currDir, emptying a folder first by calling itself on each child, with the
     * child's name appended to fs. A folder name ends in a slash, so "a/" holding "b.txt" deletes
     * "a/b.txt" before "a/". A child that fails shows its own alert, and the folder, still not
     * empty, then fails too. Returns true only if this entry was deleted.
     */
    public boolean delFile(String fs) {
        boolean b = false;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + currDir + fs, Connector.READ_WRITE);
            if (fc.isDirectory()) {
                Enumeration e = fc.list();
                while (e.hasMoreElements()) {
                    delFile(fs + e.nextElement().toString());
                }
            }
            fc.delete();
            b = true;
        } catch (Exception e) {
            showMsg("Unable to delete : " + fs + "\n" + e.getMessage(), list);
        } finally {
            try {
                fc.close();
            } catch (Exception e) {
            }
        }
        return b;
    }

    /**
     * Handles commands of the browser list and of whichever Form is in form: settings, properties,
     * help or rename. Commands are told apart by identity with the fields, and rename and back
     * appear on both the list and forms, so the check on s decides what they do.
     */
    public void commandAction(Command c, Displayable s) throws SecurityException, ConnectionClosedException {

        if (s == list) {
            if (c == exit) {
                // The player is closed before notifyDestroyed so the audio stops; destroyApp does
                // no cleanup.
                if (player != null) {
                    player.close();
                }
                notifyDestroyed();
            } else if (c == List.SELECT_COMMAND) {
                int ind = list.getSelectedIndex();
                String fn = list.getString(ind);
                // Folders navigate; files open by suffix, checked in the same order as the icons
                // in showCurrDir.
                if (isDir(fn)) {
                    traverseDirectory(fn);
                    this.showCurrDir();
                } else if (isAudio(fn)) {
                    // The folder's audio URLs become the playlist and the entry for this file is
                    // selected, so the player screen and next and previous start from it; playing
                    // false makes the new screen current.
                    playing = false;
                    playList = tplayList;
                    for (int i = 0; i < playList.size(); i++) {
                        if (playList.getString(i).equals("file:///" + currDir + fn)) {
                            playList.setSelectedIndex(i, true);
                            break;
                        }
                    }
                    PlayAudio(playList.getString(playList.getSelectedIndex()));
                } else if (isImage(fn)) {
                    // Selects the image in imagelist, so its selection marks the image about to be
                    // shown.
                    for (int i = 0; i < imagelist.size(); i++) {
                        if (imagelist.getString(i).equals(fn)) {
                            imagelist.setSelectedIndex(i, true);
                            break;
                        }
                    }
                    ShowImage(fn);
                } else if (isVideo(fn)) {
                    PlayVideo(fn);
                } else if (isText(fn)) {
                    new showText(fn);
                }
            } else if (c == stop) {
                // Teardown shared with the player screen's close key and the recorders: the screen
                // timer is cancelled before the player is closed, then the playlist and screens
                // are dropped and the playback commands removed.
                try {
                    if (player != null) {
                        updateScreen.cancel();
                        updateScreen = null;
                        playing = false;
                        player.close();
                        player = null;
                        audioPlay = null;
                        listcanvas = null;
                        playList = null;
                        list.removeCommand(stop);
                        list.removeCommand(audioplayer);
                        System.gc();
                    }
                    avolc = null;
                    System.gc();
                } catch (Exception e) {
                    showMsg("Stop Error : \n" + e.getMessage(), list);
                }
            } else if (c == back) {
                // At "/" there is nothing above, so back does nothing.
                if (!(currDir.equals("/"))) {
                    traverseDirectory("..");
                    showCurrDir();
                }
            } else if (c == home) {
                // Home starts over from the roots, and Listinitiate also replaces every command
                // object.
                Listinitiate();
            } else if (c == setting) {
                settings();
            } else if (c == audioplayer) {
                display.setCurrent(audioPlay);
            } else if (c == delete) {
                // The index is fixed now, when the alert opens, and used again when Yes is
                // pressed.
                if (list.size() != 0) {
                    final int i = list.getSelectedIndex();
                    cnfalert = new Alert("Warning", "Delete " + list.getString(i), null, AlertType.INFO);
                    final Command yes = new Command("Yes", Command.OK, 1);
                    final Command no = new Command("No", Command.CANCEL, 2);
                    cnfalert.addCommand(yes);
                    cnfalert.addCommand(no);
                    display.setCurrent(cnfalert, list);
                    cnfalert.setCommandListener(new CommandListener() {

                        public void commandAction(Command c, Displayable s) {
                            if (c == yes) {
                                // The folder is listed again only if the delete worked; if that
                                // leaves it empty the item commands come off.
                                if (delFile(list.getString(i))) {
                                    showCurrDir();
                                }
                                if (list.size() == 0) {
                                    list.removeCommand(showInf);
                                    list.removeCommand(rename);
                                    list.removeCommand(delete);
                                }
                                cnfalert = null;
                                display.setCurrent(list);
                                System.gc();
                            } else {
                                display.setCurrent(list);
                                cnfalert = null;
                                System.gc();
                            }
                        }
                    });
                }
            } else if (c == help) {
                showHelp();
            } else if (c == createFile) {
                try {
                    // New files and folders are named by the current time in milliseconds, as
                    // "<millis>.txt" or "<millis>/".
                    long l = System.currentTimeMillis();
                    FileConnection fc = (FileConnection) Connector.open("file:///" + currDir + l + ".txt", Connector.READ_WRITE);
                    fc.create();
                    list.addCommand(showInf);
                    list.addCommand(rename);
                    list.addCommand(delete);
                    fc.close();
                    this.showCurrDir();
                    // The re-read list comes in the file system's order, so the new file is
                    // found by its name.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.getString(i).equals(l + ".txt")) {
                            list.setSelectedIndex(i, true);
                        }
                    }
                } catch (Exception e) {
                    showMsg(e.toString(), list);
                }
            } else if (c == createFolder) {
                try {
                    long l = System.currentTimeMillis();
                    // The new folder is appended to the list by hand instead of listing the folder
                    // again, and selected as the last row.
                    FileConnection fc = (FileConnection) Connector.open("file:///" + currDir + l + "/", Connector.READ_WRITE);
                    fc.mkdir();
                    list.addCommand(showInf);
                    list.addCommand(rename);
                    list.addCommand(delete);
                    fc.close();
                    list.append("" + l + "/", dirImage);
                    list.setSelectedIndex(list.size() - 1, true);
                } catch (Exception e) {
                    showMsg(e.toString(), list);
                }
            } else if (c == rename) {
                if (list.size() != 0) {
                    renameFile();
                }
            } else if (c == showInf) {
                if (list.size() != 0) {
                    showInfo();
                }
            } else if (c == recordVideo) {
                // Each recorder screen makes itself current in its constructor and returns to the
                // browser on its own exit key.
                new VideoCanvas(this);
            } else if (c == captureImage) {
                new ImageCanvas(this);
            } else if (c == recordAudio) {
                new AudioRecord(this);
            } else if (c == bluetoothon) {
                // The menu swaps to the opposite choice; mode 1 asks for general discoverability
                // and mode 2 for none.
                list.removeCommand(bluetoothon);
                list.addCommand(bluetoothoff);
                new setBluetoothonoff(1);
            } else if (c == bluetoothoff) {
                list.removeCommand(bluetoothoff);
                list.addCommand(bluetoothon);
                new setBluetoothonoff(2);
            } else if (c == openwith) {
                // Opens a file with a chosen viewer whatever its suffix. The audio and image
                // choices build one-entry lists, so those screens have only this file to step
                // through.
                final String ss = list.getString(list.getSelectedIndex());
                if (!isDir(ss)) {
                    openwithList = new List("Open With", List.IMPLICIT);
                    openwithList.append("Audio Player", audioImage);
                    openwithList.append("Video Player", videoImage);
                    openwithList.append("Image Viewer", imgImage);
                    openwithList.append("Text Editor", txtImage);
                    openwithList.addCommand(back);
                    display.setCurrent(openwithList);
                    openwithList.setCommandListener(new CommandListener() {

                        public void commandAction(Command cmd, Displayable sc) {
                            if (cmd == List.SELECT_COMMAND) {
                                // Index of the chosen row, in the order appended above: 0 audio, 1
                                // video, 2 image, 3 text.
                                int witch = openwithList.getSelectedIndex();
                                if (witch == 0) {
                                    playing = false;
                                    playList = new List("playlist", List.IMPLICIT);
                                    playList.append("file:///" + currDir + ss, null);
                                    playList.setSelectedIndex(0, true);
                                    PlayAudio(playList.getString(playList.getSelectedIndex()));
                                } else if (witch == 1) {
                                    PlayVideo(ss);
                                } else if (witch == 2) {
                                    imagelist.deleteAll();
                                    imagelist.append(ss, null);
                                    imagelist.setSelectedIndex(0, true);
                                    ShowImage(ss);
                                } else if (witch == 3) {
                                    new showText(ss);
                                }
                            } else if (cmd == back) {
                                display.setCurrent(list);
                            }

                        }
                    });
                }
            }
        } else if (s == form) {
            // Back closes the properties, help or rename form without changes.
            if (c == back) {
                form = null;
                System.gc();
                display.setCurrent(list);
            } else if (c == save) {
                //Save setting form
                boolean[] b = new boolean[cg.size()];
                // The choice group has one entry, so flag 0 is the show-hidden setting.
                cg.getSelectedFlags(b);
                showHidden = b[0];
                b = null;
                try {
                    // Record 1 is overwritten with "true" or "false", the strings startApp
                    // compares against.
                    rs = RecordStore.openRecordStore("MediaPlayer", false);
                    String value;
                    if (showHidden) {
                        value = "true";
                        rs.setRecord(1, value.getBytes(), 0, value.getBytes().length);
                    } else {
                        value = "false";
                        rs.setRecord(1, value.getBytes(), 0, value.getBytes().length);
                    }
                    rs.closeRecordStore();
                } catch (Exception e) {
                    showMsg(e.toString(), list);
                }
                // The raw gauge value goes to the backlight, while LIGHT keeps it rounded up to
                // the next multiple of 10: a value of 37 sets the light to 37 and LIGHT to 40, and
                // 0 gives LIGHT 10.
                int l = gauge.getValue();
                DeviceControl.setLights(0, l);
                if (l <= 10) {
                    LIGHT = 10;
                } else if (l <= 20) {
                    LIGHT = 20;
                } else if (l <= 30) {
                    LIGHT = 30;
                } else if (l <= 40) {
                    LIGHT = 40;
                } else if (l <= 50) {
                    LIGHT = 50;
                } else if (l <= 60) {
                    LIGHT = 60;
                } else if (l <= 70) {
                    LIGHT = 70;
                } else if (l <= 80) {
                    LIGHT = 80;
                } else if (l <= 90) {
                    LIGHT = 90;
                } else {
                    LIGHT = 100;
                }
                // Indexes follow the order in settings: 0 is 176x144 and 1 is 128x96.
                int vwh = recordvideowh.getSelectedIndex();
                if (vwh == 0) {
                    recordvideowidth = 176;
                    recordvideoheight = 144;
                } else if (vwh == 1) {
                    recordvideowidth = 128;
                    recordvideoheight = 96;
                }
                final int[]w = {1200, 960, 864, 600, 480, 240, 120, 96};
                final int[]h = {1600, 1280, 1152, 800, 640, 320, 160, 128};
                // The same paired tables as in settings; index 7, or any index not matched above,
                // gives 96x128.
                int wh = cameraImagesizewidthHeight.getSelectedIndex();
                if (wh == 0) {
                    cameraImagewidth = w[0];
                    cameraImageheight = h[0];
                } else if (wh == 1) {
                    cameraImagewidth = w[1];
                    cameraImageheight = h[1];
                } else if (wh == 2) {
                    cameraImagewidth = w[2];
                    cameraImageheight = h[2];
                } else if (wh == 3) {
                    cameraImagewidth = w[3];
                    cameraImageheight = h[3];
                } else if (wh == 4) {
                    cameraImagewidth = w[4];
                    cameraImageheight = h[4];
                } else if (wh == 5) {
                    cameraImagewidth = w[5];
                    cameraImageheight = h[5];
                } else if (wh == 6) {
                    cameraImagewidth = w[6];
                    cameraImageheight = h[6];
                } else {
                    cameraImagewidth = w[7];
                    cameraImageheight = h[7];
                }
                wh = 0;
                vwh = 0;

                // The inverse of the index used in settings: index 0 gives 100 and index 9 gives
                // 10.
                Imagequality = 100 - cameraImagequality.getSelectedIndex() * 10;

                // Index k gives the seconds of the k-th choice: 0 is 3000 ms, 1 is 5000, then 5000
                // more per step up to 60000 at index 12.
                int sct = captureseconds.getSelectedIndex();
                if (sct == 0) {
                    imgseqtime = 3000;
                } else if (sct == 1) {
                    imgseqtime = 5000;
                } else if (sct == 2) {
                    imgseqtime = 10000;
                } else if (sct == 3) {
                    imgseqtime = 15000;
                } else if (sct == 4) {
                    imgseqtime = 20000;
                } else if (sct == 5) {
                    imgseqtime = 25000;
                } else if (sct == 6) {
                    imgseqtime = 30000;
                } else if (sct == 7) {
                    imgseqtime = 35000;
                } else if (sct == 8) {
                    imgseqtime = 40000;
                } else if (sct == 9) {
                    imgseqtime = 45000;
                } else if (sct == 10) {
                    imgseqtime = 50000;
                } else if (sct == 11) {
                    imgseqtime = 55000;
                } else if (sct == 12) {
                    imgseqtime = 60000;
                }

                // The folder is listed again so a changed show-hidden setting takes effect at
                // once.
                showCurrDir();
                display.setCurrent(list);
                cameraImagesizewidthHeight = null;
                cameraImagequality = null;
                captureseconds = null;
                cg = null;
                gauge = null;
                form = null;
                System.gc();
            } else if (c == cancel) {
                display.setCurrent(list);
                cg = null;
                cameraImagesizewidthHeight = null;
                gauge = null;
                form = null;
                System.gc();
            } else if (c == rename) {
                FileConnection fc = null;
                try {
                    fc = (FileConnection) Connector.open("file:///" + currDir + list.getString(list.getSelectedIndex()), Connector.READ_WRITE);
                    // rename takes a bare name, not a path, so the entry stays in currDir; the
                    // folder is listed again on success and on failure.
                    fc.rename(name.getString());
                    fc.close();
                    name = null;
                    form = null;
                    this.showCurrDir();
                    display.setCurrent(list);
                    System.gc();
                } catch (Exception e) {
                    try {
                        fc.close();
                    } catch (Exception ee) {
                    }
                    this.showCurrDir();
                    showMsg("Error : " + e.getMessage(), list);
                }
            }
        }
    }

    /**
     * Sets the device's Bluetooth discoverability from its constructor: mode 1 asks for GIAC,
     * general discoverability, and any other value for not discoverable. A refused change appears
     * as an alert over the browser.
     */
    class setBluetoothonoff {

        public setBluetoothonoff(int mode) {
            try {
                final LocalDevice local = LocalDevice.getLocalDevice();
                if (mode == 1) {
                    local.setDiscoverable(DiscoveryAgent.GIAC);
                } else {
                    local.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
                }
                System.gc();
            } catch (Exception e) {
                showMsg(e.toString(), list);
            }
        }
    }

    /**
     * Line editor for a text file: the constructor reads the file into a List with one entry per
     * line and shows it, and a single listener handles both that list and a TextBox used to edit
     * one line. Changes stay in the list until Save rewrites the whole file. tlsize counts the
     * lines and has to be kept in step with every insert and delete.
     */
    class showText {

        private StringBuffer sb;
        private TextBox textbox;
        private Command clearText, undo;
        private FileConnection filecon;
        private List textList;
        /**
         * tlindex is the line open in the TextBox; tlsize is the line count shown in the title and
         * the number of lines Save writes.
         */
        private int tlindex, tlsize;

        public showText(String f) throws OutOfMemoryError, SecurityException {
            final String listtitle = f;
            textList = new List(f, List.IMPLICIT);
            final Command close = new Command("Close", Command.BACK, 1);
            final Command sav = new Command("Save", Command.OK, 20);
            final Command ok = new Command("Ok", Command.OK, 1);
            final Command getline = new Command("Goto line", Command.OK, 13);
            final Command deleteline = new Command("Delete line", Command.OK, 9);
            final Command newLine = new Command("New Line", Command.OK, 11);
            final Command cut = new Command("Cut", Command.OK, 3);
            final Command copy = new Command("Copy", Command.OK, 5);
            final Command paste = new Command("Paste", Command.OK, 7);
            final Command deleteall = new Command("Delete all", Command.OK, 15);

            // Clipboard for cut, copy and paste, shared by the listener and holding one line at a
            // time.
            final StringBuffer strbuf = new StringBuffer(0);

            try {
                sb = new StringBuffer(0);
                // The box holds 1024 characters; selecting a longer line grows it to fit.
                textbox = new TextBox(f, null, 1024, TextField.ANY);
                clearText = new Command("Clear", Command.OK, 30);
                undo = new Command("Reset", Command.OK, 31);
                textbox.addCommand(undo);
                textbox.addCommand(close);
                textbox.addCommand(clearText);
                textbox.addCommand(ok);
                // Reads byte by byte and splits at LF (10); CR bytes stay in the line, and each
                // byte becomes one char, so multi-byte characters arrive as several chars. The
                // text after the last LF is always appended, so "ab\ncd" gives two lines and
                // "ab\n" gives "ab" and an empty line.
                filecon = (FileConnection) Connector.open("file:///" + currDir + f, Connector.READ);
                InputStream inputstream = filecon.openInputStream();
                int ch = 0;
                while (ch != -1) {
                    ch = inputstream.read();
                    if ((ch != -1) && (ch != 10)) {
                        sb.append((char) ch);
                    }

                    if (ch == -1) {

                        textList.append(sb.toString(), null);
                    } else if (ch == 10) {

                        textList.append(sb.toString(), null);
                        sb = new StringBuffer(0);
                    }
                }
                inputstream.close();
                inputstream = null;
                sb = null;
                filecon.close();
            } catch (Exception e) {
                showMsg(e.toString(), textList);
            }

            // tlsize takes the count of lines read, and the title shows it before the name, as in
            // "[12]notes.txt".
            textList.setTitle("[" + (tlsize = textList.size()) + "]" + f);
            textList.addCommand(getline);
            textList.addCommand(deleteline);
            textList.addCommand(cut);
            textList.addCommand(copy);
            textList.addCommand(close);
            textList.addCommand(sav);
            textList.addCommand(paste);
            textList.addCommand(newLine);
            textList.addCommand(deleteall);
            display.setCurrent(textList);

            // This listener serves both screens: the TextBox gets the same listener when a line
            // opens, so close and Ok check displayable to know which screen sent them.
            textList.setCommandListener(new CommandListener() {

                public void commandAction(Command command, Displayable displayable) {
                    if (command == close) {
                        // Closing the list ends editing without saving and returns to the browser;
                        // closing the TextBox only goes back to the list.
                        if (displayable == textList) {
                            try {
                                filecon.close();
                            } catch (Exception e) {
                            }
                            filecon = null;
                            undo = null;
                            textList = null;
                            textbox = null;
                            clearText = null;
                            display.setCurrent(list);
                            System.gc();
                        } else if (displayable == textbox) {
                            display.setCurrent(textList);
                        }
                    } else if (command == textList.SELECT_COMMAND) {
                        // Opening a line copies it into the TextBox, and Ok or close later decide
                        // whether the edit is kept.
                        tlindex = textList.getSelectedIndex();
                        try {
                            // A line longer than the box grows the box, so Ok writes the line back
                            // and not the box's old text.
                            if (textList.getString(tlindex).length() > textbox.getMaxSize()) {
                                textbox.setMaxSize(textList.getString(tlindex).length());
                            }
                            // setString throws if the text doesn't fit, and the catch then leaves
                            // the box's earlier text.
                            textbox.setString(textList.getString(tlindex));
                        } catch (Exception e) {
                        }
                        // this is the listener itself, so the TextBox shares it with the list.
                        textbox.setCommandListener(this);
                        display.setCurrent(textbox);
                    } else if (command == clearText) {
                        // Clear leaves a single space in the box.
                        textbox.setString(" ");
                    } else if (command == undo) {
                        // Reset puts back the line as it stands in the list, dropping unsaved
                        // typing.
                        textbox.setString(textList.getString(tlindex));
                    } else if (command == sav) {
                        try {
                            // Save deletes and recreates the file, then writes the first tlsize
                            // lines, each ending in one LF: a line already ending in LF keeps it
                            // and the others get one added.
                            filecon = (FileConnection) Connector.open("file:///" + currDir + listtitle, Connector.READ_WRITE);
                            filecon.delete();
                            filecon.create();
                            DataOutputStream m_OutputStream = filecon.openDataOutputStream();
                            StringBuffer b = new StringBuffer();
                            for (int i = 0; i < tlsize; i++) {
                                String temp = textList.getString(i);
                                if (temp != null) {

                                    if (!(temp.endsWith("\n"))) {
                                        temp = temp + '\n';
                                    }
                                    b.append(temp);


                                }
                            }
                            m_OutputStream.write(b.toString().getBytes());
                            m_OutputStream.flush();
                            m_OutputStream.close();
                            filecon.close();
                            showMsg("File Saved", textList);
                            textList.setTitle("[" + tlsize + "]" + listtitle);
                        } catch (Exception e) {
                            showMsg("Unable to save" + e.toString(), textList);
                        } finally {
                            try {
                                filecon.close();
                            } catch (Exception e) {
                            }
                        }
                    } else if ((displayable == textbox) && (command == ok)) {
                        // Ok writes the edited text over line tlindex and returns to the list.
                        textList.set(tlindex, textbox.getString(), null);
                        display.setCurrent(textList);
                    } else if (command == getline) {
                        // A numeric field of up to 4 digits; a number from 1 to tlsize selects
                        // line number - 1, and anything else just returns to the list.
                        Form getlinenumber = new Form("Enter line number" + "[<" + tlsize + "]");
                        final TextField linenum = new TextField(null, null, 4, TextField.NUMERIC);
                        getlinenumber.append(linenum);
                        final Command go = new Command("Go", Command.OK, 1);
                        final Command ext = new Command("Back", Command.BACK, 2);
                        getlinenumber.addCommand(go);
                        getlinenumber.addCommand(ext);
                        getlinenumber.setCommandListener(new CommandListener() {

                            public void commandAction(Command command, Displayable displayable) {
                                if (command == go) {
                                    String s = linenum.getString();
                                    if (s != null && s.length() > 0) {
                                        int l = Integer.parseInt(s);
                                        if (l <= tlsize && l > 0) {
                                            textList.setSelectedIndex(l - 1, true);
                                        }
                                    }
                                } else if (command == ext) {
                                }
                                display.setCurrent(textList);
                            }
                        });

                        display.setCurrent(getlinenumber);
                    } else if (command == newLine) {
                        // New line inserts a line holding one space before the selected one, or
                        // appends it to an empty list, and keeps the selection on it.
                        int l = 0;
                        if (tlsize != 0) {
                            l = textList.getSelectedIndex();
                            textList.insert(l, " ", null);
                        } else {
                            textList.append(" ", null);
                        }
                        tlsize++;
                        textList.setTitle("[" + tlsize + "]" + listtitle);
                        textList.setSelectedIndex(l, true);
                    } else if (command == deleteline) {
                        if (tlsize != 0) {
                            try {
                                textList.delete(textList.getSelectedIndex());
                                tlsize--;
                                textList.setTitle("[" + tlsize + "]" + listtitle);
                            } catch (Exception e) {
                                showMsg(e.toString(), textList);
                            }
                        }
                    } else if (command == deleteall) {
                        // Delete all leaves one line reading "empty", so tlsize is 1 and the
                        // editing commands still have a line to act on.
                        textList.deleteAll();
                        tlsize = 1;
                        textList.insert(0, "empty", null);
                        textList.setTitle("[" + tlsize + "]" + listtitle);
                    } else if (command == cut) {
                        // Cut keeps the line in the clipboard before removing it; copy below only
                        // replaces the clipboard.
                        if (tlsize != 0) {
                            strbuf.delete(0, strbuf.length());
                            try {
                                int l = textList.getSelectedIndex();
                                strbuf.append(textList.getString(l));
                                textList.delete(l);
                                tlsize--;
                                textList.setTitle("[" + tlsize + "]" + listtitle);
                            } catch (Exception e) {
                                showMsg(e.toString(), textList);
                            }
                        }
                    } else if (command == copy) {
                        if (tlsize != 0) {
                            strbuf.delete(0, strbuf.length());
                            try {
                                int l = textList.getSelectedIndex();
                                strbuf.append(textList.getString(l));
                            } catch (Exception e) {
                                showMsg(e.toString(), textList);
                            }
                        }
                    } else if (command == paste) {
                        // Paste inserts the clipboard line before the selected one, the same way
                        // New line does.
                        if (strbuf.length() != 0) {
                            int l = 0;
                            if (tlsize != 0) {
                                l = textList.getSelectedIndex();
                                textList.insert(l, strbuf.toString(), null);
                            } else {
                                textList.append(strbuf.toString(), null);
                            }
                            tlsize++;
                            textList.setTitle("[" + tlsize + "]" + listtitle);
                            textList.setSelectedIndex(l, true);
                        } else {
                            showMsg("Nothing to paste", textList);
                        }
                    }
                }
            });
        }
    }

    /**
     * Full-screen canvas under the direct video of mp.videoPlayer, showing the title, volume,
     * source size, speed and elapsed and total time. It starts a one-second task in mp.timer,
     * which playerUpdate cancels when the video ends. Keys change volume, zoom, position, speed,
     * backlight and pause through the shared VideoControl mp.vc and VolumeControl mp.volc.
     */
    static class showVideo extends Canvas {

        private final MediaPlayer mp;
        private int w;
        private int h;
        private String scrsz;
        private int playingrate;
        private RateControl rateControl;
        private FramePositioningControl framePositioningControl;
        private long duration;
        long mediatime;
        boolean videoplayerpaused;

        public showVideo(MediaPlayer mp) throws OutOfMemoryError, SecurityException, NullPointerException {
            this.mp = mp;
            setFullScreenMode(true);
            scrsz = "pause";
            videoplayerpaused = false;
            playingrate = 100;
            w = getWidth();
            h = getHeight();

            rateControl = (RateControl) mp.videoPlayer.getControl("RateControl");
            framePositioningControl = (FramePositioningControl) mp.videoPlayer.getControl("FramePositioningControl");
            // getDuration is in microseconds; dividing gives whole seconds, and an unknown
            // duration, -1, becomes 0.
            duration = mp.videoPlayer.getDuration() / 1000000;
            mediatime = 0;

            try {
                mp.timer = new Timer();
                // counts the played seconds and refreshes the screen
                mp.timer.schedule(new MediaPlayer$showVideo$1(this, mp), 0, 1000);
            } catch (Exception temp) {
            };

        }

        public void paint(Graphics g) {
            g.setColor(0, 0, 0); // go for black background
            g.fillRect(0, 0, w, h);
            g.setColor(255, 255, 255); // white color for text
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("close", w, h, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString(scrsz, w / 2, h, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(mp.title, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (mp.volc != null) {
                g.drawString("<" + mp.volc.getLevel() + ">", 0, h, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (mp.vc != null) {
                g.drawString("size=" + mp.vc.getSourceWidth() + "x" + mp.vc.getSourceHeight() + " , speed=" + playingrate, 0, h / 15, Graphics.TOP | Graphics.LEFT);
            }
            try {
                // Times read minutes : seconds without padding, so 75 s reads "1 : 15".
                g.drawString((mediatime / 60) + " : " + (mediatime % 60) + "/" + (duration / 60) + " : " + (duration % 60), 0, 2 * (h / 15), Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }

        }

        // Raw key codes: -1 up, -2 down, -3 left, -4 right, -5 select, -6 left soft key, -7 right soft key.
        protected void keyPressed(int i) throws NullPointerException {

            try {

                // Right raises the volume by 5; left below lowers it.
                if (i == -4) {
                    if (mp.volc != null) {
                        mp.volume = mp.volc.getLevel();
                        // Volume moves in steps of 5 and stays within 0..100, because a step up is
                        // taken only from 95 or below and a step down only from 5 or above. The
                        // new level is kept in volume for the next player.
                        if (mp.volume <= 95) {
                            mp.volc.setLevel(mp.volume = mp.volume + 5);
                        }
                    }
                } else if (i == -3) {
                    if (mp.volc != null) {
                        mp.volume = mp.volc.getLevel();
                        if (mp.volume >= 5) {
                            mp.volc.setLevel(mp.volume = mp.volume - 5);
                        }
                    }
                } else if (i == -6) {
                    if (mp.volc != null) {
                        if (mp.volc.isMuted()) {
                            mp.volc.setMute(false);
                        } else {
                            mp.volc.setMute(true);
                        }
                    }
                } else if (i == -7) {
                    try {
                        mp.videoPlayer.close();
                    } catch (Exception e) {
                    }
                } else if (i == Canvas.KEY_NUM0) {
                    if (rateControl != null) {
                        // RateControl rates are in thousandths of a percent, so 100000 is normal
                        // speed.
                        rateControl.setRate(100000);
                        playingrate = 100;
                    }
                } else if (i == -2) {
                    // Zoom out shrinks the picture 4 px each way and moves it right by 2 to keep
                    // it centred across, and stops once the width or the height would drop below
                    // 40.
                    try {
                        int width = 0;
                        int height = 0;
                        if (mp.vc != null) {
                            width = mp.vc.getDisplayWidth() - 2 * 2;
                            if (width >= 20 * 2) {
                                height = mp.vc.getDisplayHeight() - 2 * 2;
                                if (height >= 20 * 2) {
                                    int x = mp.vc.getDisplayX() + 2;
                                    int y = mp.vc.getDisplayY();
                                    mp.vc.setDisplayLocation(x, y);
                                    mp.vc.setDisplaySize(width, height);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (i == -1) {
                    try {
                        if (mp.vc != null) {
                            // Zoom in grows the picture 4 px each way and moves it left by 2, as
                            // long as the new width stays below the canvas height plus 4; with a
                            // 320-high canvas it stops once the width reaches 324.
                            int width = mp.vc.getDisplayWidth() + 2 * 2;
                            int height = mp.vc.getDisplayHeight() + 2 * 2;
                            if (width < mp.canvas.getHeight() + 2 * 2) {
                                int x = mp.vc.getDisplayX() - 2;
                                int y = mp.vc.getDisplayY();
                                mp.vc.setDisplayLocation(x, y);
                                mp.vc.setDisplaySize(width, height);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (i == Canvas.KEY_NUM2) {
                    if (mp.vc != null) {
                        int x = mp.vc.getDisplayX();
                        int y = mp.vc.getDisplayY() - 5;
                        mp.vc.setDisplayLocation(x, y);
                    }
                } else if (i == Canvas.KEY_NUM4) {
                    if (!videoplayerpaused) {
                        if (framePositioningControl != null) {
                            // skip counts frames; 100 frames are taken as about 6 seconds for the
                            // counter on screen, which does not go below 0. Seeking only works
                            // while playing.
                            framePositioningControl.skip(-100);
                            mediatime = mediatime - 6;
                            if (mediatime < 0) {
                                mediatime = 0;
                            }
                        }
                    }
                } else if (i == Canvas.KEY_NUM5 || i == -5) {
                    try {
                        // The label shows the action the next press takes: "pause" while playing
                        // and "play" while paused.
                        if (videoplayerpaused) {
                            scrsz = "pause";
                            videoplayerpaused = false;
                            mp.videoPlayer.start();
                        } else if (!videoplayerpaused) {
                            scrsz = "play";
                            videoplayerpaused = true;
                            mp.videoPlayer.stop();
                        }
                    } catch (Exception e) {
                        mp.title = e.toString();
                    }
                } else if (i == Canvas.KEY_NUM6) {
                    if (!videoplayerpaused) {
                        if (framePositioningControl != null) {
                            framePositioningControl.skip(100);
                            mediatime = mediatime + 6;
                        }
                    }
                } else if (i == Canvas.KEY_NUM8) {
                    if (mp.vc != null) {
                        int x = mp.vc.getDisplayX();
                        int y = mp.vc.getDisplayY() + 5;
                        mp.vc.setDisplayLocation(x, y);
                    }
                } else if (i == Canvas.KEY_NUM1) {
                    // The backlight moves in steps of 5: down only from 10 or more, up only from
                    // 95 or less, so LIGHT stays within 5 to 100.
                    if (mp.LIGHT >= 10) {
                        DeviceControl.setLights(0, mp.LIGHT = mp.LIGHT - 5);
                    }
                } else if (i == Canvas.KEY_NUM3) {
                    if (mp.LIGHT <= 95) {
                        DeviceControl.setLights(0, mp.LIGHT = mp.LIGHT + 5);
                    }
                } else if (i == Canvas.KEY_NUM7) {
                    if (mp.vc != null) {
                        int x = mp.vc.getDisplayX() - 5;
                        int y = mp.vc.getDisplayY();
                        mp.vc.setDisplayLocation(x, y);
                    }
                } else if (i == Canvas.KEY_NUM9) {
                    if (mp.vc != null) {
                        int x = mp.vc.getDisplayX() + 5;
                        int y = mp.vc.getDisplayY();
                        mp.vc.setDisplayLocation(x, y);
                    }
                } else if (i == Canvas.KEY_POUND) {
                    if (rateControl != null) {
                        // The speed changes by 5 percent: a rate of 100000 reads as 100, becomes
                        // 105 and is set as 105000, and playingrate keeps the percent for the
                        // display.
                        rateControl.setRate((playingrate = rateControl.getRate() / 1000 + 5) * 1000);
                    }
                } else if (i == Canvas.KEY_STAR) {
                    if (rateControl != null) {
                        rateControl.setRate((playingrate = rateControl.getRate() / 1000 - 5) * 1000);
                    }
                }
                repaint();
            } catch (Exception e) {
                // Errors appear in place of the title on the next repaint.
                mp.title = e.toString();
            }
        }

        /**
         * Holding a key repeats its action, so zoom, move and volume keep going.
         */
        protected void keyRepeated(int i) {
            keyPressed(i);
        }
    }

    /**
     * Video recorder screen. It previews the camera from a capture player built with the size and
     * quality from settings. Select starts recording into a new .3gp file in the E: root, the left
     * soft key stops and saves it, and the right soft key saves any recording, releases the camera
     * and returns to the browser.
     */
    public static class VideoCanvas extends Canvas implements PlayerListener {

        private final MediaPlayer mp;
        private String videoRecordplayerstatus;
        private Player videoRecordplayer;
        private VideoControl videoRecordplayercontrol;
        private RecordControl videoRecordplayerrecord;
        private boolean videoRecordplayerrecording;
        private FileConnection videoRecordplayerconn;
        private OutputStream videoRecordplayerstream;
        private String videoRecordplayerPATH;
        private String videoRecordplayervideoPath;

        public VideoCanvas(MediaPlayer mp) {
            this.mp = mp;

            videoRecordplayerstatus = "";
            videoRecordplayer = null;
            videoRecordplayercontrol = null;
            videoRecordplayerrecord = null;
            videoRecordplayerrecording = false;
            videoRecordplayerconn = null;
            videoRecordplayerstream = null;
            videoRecordplayerPATH = "file:///E:/";
            videoRecordplayervideoPath = null;

            setFullScreenMode(true);
            mp.display.setCurrent(this);
            try {

                // The capture URL carries the settings, for example quality=100, width=176,
                // height=144, at 1 frame per second.
                videoRecordplayer = Manager.createPlayer("capture://video?quality=" + mp.Imagequality + "&width=" + mp.recordvideowidth + "&height=" + mp.recordvideoheight + "&fps=1");
                videoRecordplayer.addPlayerListener(this);
                videoRecordplayer.realize();
                videoRecordplayercontrol = (VideoControl) videoRecordplayer.getControl("VideoControl");
                if (videoRecordplayercontrol != null) {
                    videoRecordplayercontrol.initDisplayMode(videoRecordplayercontrol.USE_DIRECT_VIDEO, this);
                    // Leaves 25 px above and below the preview for the labels that paint draws.
                    videoRecordplayercontrol.setDisplaySize(getWidth(), getHeight() - 50);
                    videoRecordplayercontrol.setDisplayLocation(0, 25);
                    videoRecordplayercontrol.setVisible(true);
                }
                videoRecordplayer.start();
            } catch (Exception e) {
                Alert a = new Alert("Erro", e.toString(), null, AlertType.ERROR);
                mp.display.setCurrent(a);
            }

        }

        public void keyPressed(int keyCode) {
            if (keyCode == -5) {
                if (videoRecordplayerrecording == false) {
                    try {
                        // The audio player is closed before recording, with the same teardown as
                        // the stop command.
                        if (mp.player != null) {
                            mp.updateScreen.cancel();
                            mp.updateScreen = null;
                            mp.playing = false;
                            mp.player.close();
                            mp.player = null;
                            mp.audioPlay = null;
                            mp.listcanvas = null;
                            mp.playList = null;
                            mp.list.removeCommand(mp.stop);
                            mp.list.removeCommand(mp.audioplayer);
                            System.gc();
                        }
                    } catch (Exception audioerr) {
                    }
                    videoRecordplayerrecording = true;
                    startRecording();
                }
            } else if (keyCode == -6) {
                if (videoRecordplayerrecording == true) {
                    stop();
                    videoRecordplayerrecording = false;
                }
            } else if (keyCode == -7) {
                if (videoRecordplayer != null) {
                    try {
                        if (videoRecordplayerrecording) {
                            videoRecordplayerrecord.stopRecord();
                            videoRecordplayerrecord.commit();
                            videoRecordplayerstream.close();
                        }
                        videoRecordplayer.stop();
                        videoRecordplayer.close();
                        videoRecordplayer = null;
                    } catch (Exception e) {
                    }
                    try {
                        if (videoRecordplayerconn != null) {
                            videoRecordplayerconn.close();
                        }
                    } catch (Exception e) {
                    }
                }
                mp.display.setCurrent(mp.list);
                System.gc();
            }
        }

        protected void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(videoRecordplayerstatus, w, 0, Graphics.TOP | Graphics.RIGHT);
            g.drawString("Exit", w, h, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString("Start", w / 2, h, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("End", 0, h, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("s=" + mp.recordvideowidth + "x" + mp.recordvideoheight + ",q=" + mp.Imagequality, 25, 0, Graphics.TOP | Graphics.LEFT);
        }

        public void startRecording() {
            try {
                videoRecordplayervideoPath = videoRecordplayerPATH + getFileName();
                videoRecordplayerrecord = (RecordControl) videoRecordplayer.getControl("RecordControl");
                // The recording is capped at 10,000,000 bytes.
                videoRecordplayerrecord.setRecordSizeLimit(10000000);
                videoRecordplayerconn = (FileConnection) Connector.open(videoRecordplayervideoPath, Connector.READ_WRITE);
                if (!videoRecordplayerconn.exists()) {
                    videoRecordplayerconn.create();
                }
                videoRecordplayerstream = videoRecordplayerconn.openOutputStream();
                // The RecordControl writes into this stream; stopRecord and commit in stop finish
                // the file before the stream is closed.
                videoRecordplayerrecord.setRecordStream(videoRecordplayerstream);
                videoRecordplayerrecord.startRecord();

            } catch (Exception e) {
                Alert a = new Alert("Erro", e.toString(), null, AlertType.ERROR);
                mp.display.setCurrent(a);
            }
            videoRecordplayerstatus = "Recording";
        }

        public void stop() {

            if (videoRecordplayer != null) {
                try {
                    if (videoRecordplayerrecording) {
                        videoRecordplayerrecord.stopRecord();
                        videoRecordplayerrecord.commit();

                        videoRecordplayerstream.close();
                        videoRecordplayerstream = null;
                    }
                    if (videoRecordplayerconn != null) {
                        videoRecordplayerconn.close();
                    }
                } catch (Exception e) {
                }
            }
            videoRecordplayerstatus = "Saved.";
            // The browser's folder is listed again, so the new file shows if the browser is on the
            // E: root.
            mp.showCurrDir();

            System.gc();
        }

        public void playerUpdate(Player player, String event, Object eventData) {
        }

        private String getFileName() {
            String filename = "";
            filename += System.currentTimeMillis();
            filename += "_video.3gp";
            return filename;
        }
    }

    /**
     * Camera screen: a capture player previews onto the canvas and takeSnapshot saves JPEG files
     * named with their size and quality in the E: root. Select takes one shot, the left soft key
     * starts or stops a repeating sequence, # takes one shot after 10 seconds, * toggles full
     * screen, up and down step the size, left and right the quality, and the right soft key
     * releases the camera.
     */
    public static class ImageCanvas extends Canvas implements PlayerListener {

        private final MediaPlayer mp;
        private Player CaptureImageplayer;
        private VideoControl CaptureImageplayercontrol;
        private String CaptureImageplayerPATH;
        private String CaptureImageplayerimagePath;
        Timer captureImagetimer;
        private int displaywid;
        private int displayhiet;
        private boolean fullscreentrue;

        public ImageCanvas(MediaPlayer mp) {
            this.mp = mp;

            CaptureImageplayer = null;
            CaptureImageplayercontrol = null;
            CaptureImageplayerPATH = "file:///E:/";
            CaptureImageplayerimagePath = null;
            captureImagetimer = null;

            setFullScreenMode(true);
            mp.display.setCurrent(this);
            displaywid = getWidth();
            displayhiet = getHeight();
            fullscreentrue = false;

            startCamera();
        }

        public void startCamera() {
            try {
                CaptureImageplayer = Manager.createPlayer("capture://image");
                CaptureImageplayer.addPlayerListener(this);
                CaptureImageplayer.realize();
                CaptureImageplayer.prefetch();
                CaptureImageplayercontrol = (VideoControl) CaptureImageplayer.getControl("VideoControl");
                if (CaptureImageplayercontrol != null) {
                    CaptureImageplayercontrol.initDisplayMode(CaptureImageplayercontrol.USE_DIRECT_VIDEO, this);
                    CaptureImageplayercontrol.setVisible(true);
                    CaptureImageplayercontrol.setDisplayLocation(0, 0);
                    // The preview leaves the bottom eighth for the labels; a 320-high screen gets
                    // 280 px of preview.
                    CaptureImageplayercontrol.setDisplaySize(displaywid, displayhiet - displayhiet / 8);
                }
                CaptureImageplayer.start();
            } catch (Exception e) {
                Alert a = new Alert("Erro", e.toString(), null, AlertType.ERROR);
                mp.display.setCurrent(a);
            }
        }

        public void keyPressed(int keyCode) {
            // A manual shot ends any running sequence or self-timer first.
            if (keyCode == -5) {
                if (captureImagetimer != null) {
                    captureImagetimer.cancel();
                    captureImagetimer = null;
                }
                takeSnapshot();
            } else if (keyCode == -7) {
                if (captureImagetimer != null) {
                    captureImagetimer.cancel();
                    captureImagetimer = null;
                }
                if (CaptureImageplayer != null) {
                    try {
                        CaptureImageplayer.close();
                        CaptureImageplayer = null;
                    } catch (Exception e) {
                    }
                }
                mp.showCurrDir();
                mp.display.setCurrent(mp.list);
                System.gc();
            } else if (keyCode == -6) {
                try {
                    if (mp.player != null) {
                        mp.updateScreen.cancel();
                        mp.updateScreen = null;
                        mp.playing = false;
                        mp.player.close();
                        mp.player = null;
                        mp.audioPlay = null;
                        mp.listcanvas = null;
                        mp.playList = null;
                        mp.list.removeCommand(mp.stop);
                        mp.list.removeCommand(mp.audioplayer);
                        System.gc();
                    }
                } catch (Exception audioerr) {
                }
                // The left soft key toggles the sequence: a second press cancels the running
                // timer.
                if (captureImagetimer == null) {
                    try {
                        captureImagetimer = new Timer();
                        // takes a picture at every sequence interval
                        // The first shot is taken immediately, then one every imgseqtime ms (10000
                        // by default).
                        captureImagetimer.schedule(new MediaPlayer$ImageCanvas$1(this), 0, mp.imgseqtime);
                    } catch (Exception e) {
                    }
                } else {
                    captureImagetimer.cancel();
                    captureImagetimer = null;
                }
            } else if (keyCode == Canvas.KEY_STAR) {
                fullscreentrue = !fullscreentrue;
                try {
                    CaptureImageplayercontrol.setDisplayFullScreen(fullscreentrue);
                } catch (Exception e) {
                }
                repaint();
            } else if (keyCode == Canvas.KEY_POUND) {
                if (captureImagetimer != null) {
                    captureImagetimer.cancel();
                    captureImagetimer = null;
                }
                try {
                    captureImagetimer = new Timer();
                    // self-timer: takes one picture after the delay
                    captureImagetimer.schedule(new MediaPlayer$ImageCanvas$2(this), 10 * 1000);
                } catch (Exception e) {
                }
            } else if (keyCode == -1) {
                // Up steps the size by 120x160 up to 1200x1600; from 96x128 the step would give
                // 216 wide, which snaps to 120x160, so widths run 96, 120, 240 and so on up to
                // 1200.
                mp.cameraImagewidth += 1200 / 10;
                mp.cameraImageheight += 1600 / 10;
                if (mp.cameraImagewidth > 1200) {
                    mp.cameraImagewidth = 1200;
                    mp.cameraImageheight = 1600;
                } else if (mp.cameraImagewidth == 216) {
                    mp.cameraImagewidth = 1200 / 10;
                    mp.cameraImageheight = 1600 / 10;
                }
                repaint();
            } else if (keyCode == -2) {
                // Down steps back by 120x160; anything below 120 wide settles at 96x128, so
                // pressing down at 120x160 or at 96x128 gives 96x128.
                mp.cameraImagewidth -= 1200 / 10;
                mp.cameraImageheight -= 1600 / 10;
                if (mp.cameraImagewidth < 1200 / 10) {
                    mp.cameraImagewidth = 96;
                    mp.cameraImageheight = 128;
                }
                repaint();
            } else if (keyCode == -4) {
                // Right raises and left lowers the quality by 10, within 10 to 100.
                if (mp.Imagequality < 100) {
                    mp.Imagequality += 10;
                    repaint();
                }
            } else if (keyCode == -3) {
                if (mp.Imagequality > 10) {
                    mp.Imagequality -= 10;
                    repaint();
                }
            }
        }

        protected void paint(Graphics g) {
            int w = this.displaywid;
            int h = this.displayhiet;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("Exit", w, h, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString("Capture", w / 2, h, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("Sequence", 0, h, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("*=fullscreen,s=" + mp.cameraImagewidth + "x" + mp.cameraImageheight + ",q=" + mp.Imagequality, 0, h - h / 15, Graphics.BOTTOM | Graphics.LEFT);
        }

        /**
         * synchronized, so two calls from different threads take turns on the one capture player.
         * The preview stops after getSnapshot and starts again after the file is written, also
         * when saving fails.
         */
        public synchronized void takeSnapshot() {
            if (CaptureImageplayer != null) {
                FileConnection fc = null;
                OutputStream os = null;
                try {
                    CaptureImageplayerimagePath = CaptureImageplayerPATH + getFileName();
                    // getSnapshot takes an encoding string such as
                    // "encoding=image/jpeg&quality=100&width=1200&height=1600".
                    byte[] imageByte = CaptureImageplayercontrol.getSnapshot("encoding=image/jpeg&quality=" + mp.Imagequality + "&width=" + mp.cameraImagewidth + "&height=" + mp.cameraImageheight);
                    CaptureImageplayer.stop();
                    if (imageByte != null) {
                        fc = (FileConnection) Connector.open(CaptureImageplayerimagePath, Connector.READ_WRITE);
                        if (!fc.exists()) {
                            fc.create();
                        }
                        os = fc.openOutputStream();
                        os.write(imageByte);
                        os.flush();
                        try {
                            os.close();
                            fc.close();
                        } catch (Exception e) {
                        }
                        os = null;
                        imageByte = null;
                    }
                    CaptureImageplayer.start();
                } catch (Exception e) {
                    // A failed save still releases the file and starts the viewfinder again.
                    try {
                        os.close();
                    } catch (Exception ee) {
                    }
                    try {
                        fc.close();
                    } catch (Exception ee) {
                    }
                    try {
                        CaptureImageplayer.start();
                    } catch (Exception ee) {
                    }
                    Alert a = new Alert("Message", e.toString(), null, AlertType.INFO);
                    mp.display.setCurrent(a);
                }
            }
            System.gc();
        }

        public void playerUpdate(Player player, String event, Object eventData) {
        }

        private String getFileName() {
            String filename = "";
            filename += "Image";
            filename += System.currentTimeMillis();
            // Names look like "Image<millis>(1200x1600,q=100).jpeg", so the settings of each shot
            // are kept in its name.
            filename += "(" + mp.cameraImagewidth + "x" + mp.cameraImageheight + ",q=" + mp.Imagequality + ").jpeg";
            return filename;
        }
    }

    /**
     * Sound recorder screen: the capture player opens in the constructor. Select closes any audio
     * playback and starts recording into a new .amr file in the E: root with a one-second timer
     * task, the left soft key stops and saves, and the right soft key saves, releases the player
     * and returns to the browser.
     */
    public static class AudioRecord extends Canvas implements PlayerListener {

        private final MediaPlayer mp;
        private String audioRecordplayerstatus;
        private Player audioRecordplayer;
        private RecordControl audioRecordplayerrecord;
        private boolean audioRecordplayerrecording;
        private FileConnection audioRecordplayerconn;
        private OutputStream audioRecordplayerstream;
        private String audioRecordplayerPATH;
        private String audioRecordplayeraudioPath;
        private Timer recordaudiotimer;
        int seconds;

        public AudioRecord(MediaPlayer mp) {
            this.mp = mp;

            audioRecordplayerstatus = "Click Record.";
            audioRecordplayer = null;
            audioRecordplayerrecord = null;
            audioRecordplayerrecording = false;
            audioRecordplayerconn = null;
            audioRecordplayerstream = null;
            audioRecordplayerPATH = "file:///E:/";
            audioRecordplayeraudioPath = null;
            recordaudiotimer = null;

            setFullScreenMode(true);
            mp.display.setCurrent(this);
            seconds = 0;
            try {

                // The capture asks for 96000 Hz, 24-bit stereo; a device that refuses shows the
                // error alert.
                audioRecordplayer = Manager.createPlayer("capture://audio?rate=96000&bits=24&channels=2");
                audioRecordplayer.addPlayerListener(this);
                audioRecordplayer.realize();
                audioRecordplayer.start();
            } catch (Exception e) {
                Alert a = new Alert("Erro", e.toString(), null, AlertType.ERROR);
                mp.display.setCurrent(a);
            }

        }

        public void keyPressed(int keyCode) {
            if (keyCode == -5) {
                if (audioRecordplayerrecording == false) {
                    try {
                        if (mp.player != null) {
                            mp.updateScreen.cancel();
                            mp.updateScreen = null;
                            mp.playing = false;
                            mp.player.close();
                            mp.player = null;
                            mp.audioPlay = null;
                            mp.listcanvas = null;
                            mp.playList = null;
                            mp.list.removeCommand(mp.stop);
                            mp.list.removeCommand(mp.audioplayer);
                            System.gc();
                        }
                    } catch (Exception audioerr) {
                    }
                    audioRecordplayerrecording = true;
                    startRecording();
                }
            } else if (keyCode == -6) {
                try {
                    // The seconds count resets and the timer stops; when no timer is running, the
                    // catch absorbs the null.
                    seconds = 0;
                    recordaudiotimer.cancel();
                    recordaudiotimer = null;
                } catch (Exception e) {
                }
                if (audioRecordplayerrecording == true) {
                    stop();
                    audioRecordplayerrecording = false;
                }
            } else if (keyCode == -7) {
                try {
                    seconds = 0;
                    recordaudiotimer.cancel();
                    recordaudiotimer = null;
                } catch (Exception e) {
                }
                if (audioRecordplayer != null) {
                    try {
                        if (audioRecordplayerrecording) {
                            audioRecordplayerrecord.stopRecord();
                            audioRecordplayerrecord.commit();
                            audioRecordplayerstream.close();
                        }
                        audioRecordplayer.stop();
                        // The player gives up its resources before it is closed.
                        audioRecordplayer.deallocate();
                        audioRecordplayer.close();
                        audioRecordplayer = null;
                    } catch (Exception e) {
                    }
                    try {
                        if (audioRecordplayerconn != null) {
                            audioRecordplayerconn.close();
                        }
                    } catch (Exception e) {
                    }
                }
                mp.display.setCurrent(mp.list);
                System.gc();
            }
        }

        protected void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(audioRecordplayerstatus, w, 0, Graphics.TOP | Graphics.RIGHT);
            g.drawString("Exit", w, h, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString("Start", w / 2, h, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("Save", 0, h, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Seconds = " + seconds, w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);

        }

        public void startRecording() {
            try {
                audioRecordplayeraudioPath = audioRecordplayerPATH + getFileName();
                audioRecordplayerrecord = (RecordControl) audioRecordplayer.getControl("RecordControl");
                audioRecordplayerconn = (FileConnection) Connector.open(audioRecordplayeraudioPath, Connector.READ_WRITE);
                if (!audioRecordplayerconn.exists()) {
                    audioRecordplayerconn.create();
                }
                audioRecordplayerstream = audioRecordplayerconn.openOutputStream();
                audioRecordplayerrecord.setRecordStream(audioRecordplayerstream);
                audioRecordplayerrecord.startRecord();

            } catch (Exception e) {
                Alert a = new Alert("Erro", e.toString(), null, AlertType.ERROR);
                mp.display.setCurrent(a);
            }
            audioRecordplayerstatus = "Recording...";
            try {
                recordaudiotimer = new Timer();
                // counts the recorded seconds
                recordaudiotimer.schedule(new MediaPlayer$AudioRecord$1(this), 0, 1000);
            } catch (Exception e) {
            }
        }

        public void stop() {

            if (audioRecordplayer != null) {
                try {
                    if (audioRecordplayerrecording) {
                        audioRecordplayerrecord.stopRecord();
                        audioRecordplayerrecord.commit();

                        audioRecordplayerstream.close();
                        audioRecordplayerstream = null;
                    }
                    if (audioRecordplayerconn != null) {
                        audioRecordplayerconn.close();
                    }
                } catch (Exception e) {
                }
            }
            audioRecordplayerstatus = "Recording saved. Click Record.";
            repaint();
            mp.showCurrDir();
            System.gc();
        }

        /**
         * Listener only to satisfy the interface; no event changes anything.
         */
        public void playerUpdate(Player player, String event, Object eventData) {
            if (player.getState() == Player.STARTED) {
            }
        }

        private String getFileName() {
            String filename = "";
            filename += System.currentTimeMillis();
            filename += "_audio.amr";
            return filename;
        }
    }

    /**
     * Full-screen playlist over mp.playList, showing 12 rows of h/12 pixels from topIndex with the
     * row at heighlightheight highlighted. selectedIndex is the entry under the highlight and
     * highlightRow its row; only select passes it to playList and PlayAudio. It also handles the
     * backlight, theme and mute keys, and 0 or the right soft key return to the player screen.
     */
    static class showPlaylist extends Canvas {

        private final MediaPlayer mp;
        private int w;
        private int h;
        private int increaseheight;
        private int selectedIndex;
        private int heighlightheight;
        private int topIndex;
        private int highlightRow;
        private int playListsize;

        public showPlaylist(MediaPlayer mp) {
            this.mp = mp;
            setFullScreenMode(true);
            w = getWidth();
            h = getHeight();
            increaseheight = h / 12;
            heighlightheight = 0;
            highlightRow = 0;
            // Opens with the playing entry in the top row.
            selectedIndex = mp.playList.getSelectedIndex();
            topIndex = selectedIndex;
            playListsize = mp.playList.size();
        }

        protected void paint(Graphics g) {

            g.setColor(255, 255, 255); // go for white background
            g.fillRect(0, 0, w, h);
            g.setColor(mp.RED, mp.GREEN, mp.BLUE); // theme color for the highlighted row
            g.fillRect(0, heighlightheight, w, increaseheight);
            g.setColor(0, 0, 0); // black for text color
            int y = 0;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int no = 1;
            for (int i = topIndex; i < topIndex + 12; i++) {
                if (i >= playListsize) {
                    break;
                } else {
                    String s = mp.playList.getString(i);
                    // Rows are numbered from 1 relative to the whole list, so with topIndex 10 the
                    // first row reads "11.".
                    g.drawString((topIndex + no) + "." + s.substring(mp.playList.getString(i).lastIndexOf('/') + 1), 0, y, Graphics.LEFT | Graphics.TOP);
                    y += increaseheight;
                    no++;
                }
            }
            int i2 = h / 15;
            g.setColor(255, 0, 0);
            // Scroll marker: a 3x10 red bar at the right edge at selectedIndex / size of the
            // usable height. With 20 entries, index 9 selected and a 320-high screen it sits at
            // 0.45 * (320 - 8 - 21), row 130.
            g.fillRect(w - 3, (int) (((float) selectedIndex / playListsize) * (h - 8 - i2)), 3, 10);
            g.setColor(mp.RED, mp.GREEN, mp.BLUE);
            g.fillRect(0, h - i2, w, i2);
            g.setColor(0, 0, 0);
            g.drawImage(mp.muteunmute, 0, h, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Play", w / 2, h, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("Player", w, h, Graphics.BOTTOM | Graphics.RIGHT);
        }

        protected void keyPressed(int i) throws NullPointerException {
            // Nothing responds on an empty playlist.
            if (playListsize > 0) {
                // Up from the first entry wraps to the last: topIndex is set past the end and the
                // underflow below pulls it back by one, so with 20 entries selectedIndex becomes
                // 19, topIndex 19, and the last entry shows alone in the top row.
                if (i == -1 || i == Canvas.KEY_NUM2) {
                    highlightRow--;
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        topIndex = playListsize;
                        selectedIndex = playListsize - 1;
                    }
                    heighlightheight = heighlightheight - increaseheight;
                    if (heighlightheight < 0) {
                        heighlightheight = 0;
                        highlightRow = 0;
                        if (topIndex > 0) {
                            topIndex--;
                        }
                    }
                    repaint();
                } else if (i == -2 || i == Canvas.KEY_NUM8) {
                    if (selectedIndex < playListsize - 1) {
                        selectedIndex++;
                        highlightRow++;
                        heighlightheight += increaseheight;
                        if (heighlightheight > 10 * increaseheight) {
                            if (topIndex < playListsize - 11) {
                                topIndex++;
                            }
                            highlightRow = 10;
                            heighlightheight = highlightRow * increaseheight;
                        }
                    } else {
                        selectedIndex = 0;
                        topIndex = 0;
                        highlightRow = 0;
                        heighlightheight = 0;
                    }
                    repaint();
                } else if (i == Canvas.KEY_NUM1) {
                    if (mp.LIGHT >= 10) {
                        DeviceControl.setLights(0, mp.LIGHT = mp.LIGHT - 5);
                    }
                } else if (i == Canvas.KEY_NUM3) {
                    if (mp.LIGHT <= 95) {
                        DeviceControl.setLights(0, mp.LIGHT = mp.LIGHT + 5);
                    }
                } else if (i == KEY_STAR) {
                    // nextInt(255) gives each component a value from 0 to 254.
                    Random r = new Random();
                    mp.RED = r.nextInt(255);
                    mp.GREEN = r.nextInt(255);
                    mp.BLUE = r.nextInt(255);
                    r = null;
                    repaint();
                } else if (i == Canvas.KEY_NUM7) {
                    mp.RED = 10;
                    mp.GREEN = 176;
                    mp.BLUE = 206;
                    repaint();
                } else if (i == Canvas.KEY_NUM9) {
                    mp.RED = 180;
                    mp.GREEN = 180;
                    mp.BLUE = 180;
                    repaint();
                } else if (i == -7 || i == Canvas.KEY_NUM0) {
                    mp.display.setCurrent(mp.audioPlay);
                } else if (i == -6 || i == Canvas.KEY_POUND) {
                    // The mute state also goes into mp.muted and the shared icon, so the player
                    // screen and the next tracks match.
                    if (mp.avolc.isMuted()) {
                        mp.muted = false;
                        mp.avolc.setMute(false);
                        mp.muteunmute = mp.unmuteImage;
                    } else {
                        mp.muted = true;
                        mp.avolc.setMute(true);
                        mp.muteunmute = mp.muteImage;
                    }
                    repaint();
                } else if (i == -4 || i == Canvas.KEY_NUM6) {
                    if (playListsize <= 11) {
                        return;
                    }

                    if (selectedIndex < playListsize - 12) {
                        selectedIndex = selectedIndex + 11;
                        topIndex = topIndex + 11;
                    } else {
                        selectedIndex = playListsize - 1;
                        topIndex = playListsize - 11;
                        highlightRow = 10;
                        heighlightheight = highlightRow * increaseheight;

                    }
                    repaint();
                } else if (i == -3 || i == Canvas.KEY_NUM4) {
                    if (selectedIndex - 11 >= 0) {
                        selectedIndex = selectedIndex - 11;
                        topIndex = topIndex - 11;
                        if (topIndex < 0) {
                            topIndex = 0;
                            highlightRow = selectedIndex;
                            heighlightheight = highlightRow * increaseheight;
                        }
                    } else {
                        selectedIndex = 0 + highlightRow;
                        topIndex = 0;
                    }
                    repaint();
                } else if (i == Canvas.KEY_NUM5 || i == -5) {
                    // Select plays the highlighted entry; PlayAudio keeps this screen current,
                    // because playing is still true.
                    mp.playList.setSelectedIndex(selectedIndex, true);
                    mp.PlayAudio(mp.playList.getString(selectedIndex));
                }
            }
        }

        /**
         * Holding select doesn't restart the song again and again; other keys repeat.
         */
        protected void keyRepeated(int i) {
            if (i == Canvas.KEY_NUM5 || i == -5) {
            } else {
                keyPressed(i);
            }
        }
    }

    /**
     * Now-playing screen for mp.player. A 500 ms timer repaints the time and progress bar. Pausing
     * keeps the media time in resumeTime and seeks back to it on resume.
     */
    static class audioPlayer extends Canvas {

        private final MediaPlayer mp;
        private int w;
        private int h;
        /**
         * d is the full width of the progress bar.
         */
        private int d;
        private int w10;
        private int increaseheight;
        private MetaDataControl mtc;
        private String[] getkey;
        private String playpause;
        private String ftitle;
        private String[] getvalue;
        private long duration;
        private boolean animationprev;
        private boolean animationnext;
        private RateControl rateControl;

        /**
         * Reads up to the first five metadata keys of the playing file and their trimmed values; a
         * key with no value leaves null in its slot and paint skips it. With no MetaDataControl
         * getvalue stays null and no metadata is drawn.
         */
        public void getsongdata() {
            try {
                mtc = (MetaDataControl) mp.player.getControl("MetaDataControl");
            } catch (Exception e) {
                mtc = null;
            }
            if (mtc != null) {
                getkey = mtc.getKeys();
                getvalue = new String[5];
                for (int i = 0; i < 5 && i < getkey.length; i++) {
                    String value = mtc.getKeyValue(getkey[i]);
                    getvalue[i] = value != null ? value.trim() : null;
                }
                mtc = null;
            }
        }

        public audioPlayer(MediaPlayer mp, String str) {
            this.mp = mp;
            setFullScreenMode(true);
            mtc = null;
            w = getWidth();
            h = getHeight();
            increaseheight = h / 15;
            w10 = w / 10;// one 10th of width,just for convenience
            // The progress bar spans the screen less a tenth on each side: 240 wide gives w10 24
            // and d 192.
            d = w - 2 * w10;
            playpause = "Pause";
            mp.playerpaused = false;
            if (mp.muted) {
                mp.muteunmute = mp.muteImage;
            } else {
                mp.muteunmute = mp.unmuteImage;
            }
            // Duration in whole seconds, from microseconds.
            duration = mp.player.getDuration() / 1000000;
            ftitle = str;
            animationprev = false;
            animationnext = false;
            getsongdata();
            try {
                mp.updateScreen = new Timer();
                // refreshes the play time and progress bar
                TimerTask updateScreen = new TimerTask() {
                    public void run() {
                        repaint();
                    }
                };
                mp.updateScreen.schedule(updateScreen, 0, 500);
            } catch (Exception e) {
            }
            // May be null on players without speed control; the speed keys check it.
            rateControl = (RateControl) mp.player.getControl("RateControl");
        }

        protected void paint(Graphics g) {
            g.setColor(255, 255, 255); // go for white background
            g.fillRect(0, 0, w, h);
            g.setColor(mp.RED, mp.GREEN, mp.BLUE); // theme color for the top and bottom bars
            g.fillRect(0, 0, w, h / 13);
            g.fillRect(0, h - (h / 15), w, h / 15);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0, 0, 0); // black color for text
            g.drawString("Close", w, h, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString(playpause, w / 2, h, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("Hide", 0, h, Graphics.BOTTOM | Graphics.LEFT);
            if (mp.avolc != null) {
                g.drawString(": " + mp.avolc.getLevel(), w, 0, Graphics.TOP | Graphics.RIGHT);
            }
            // The position in the playlist, as "<3/10>".
            g.drawString("<" + (mp.playList.getSelectedIndex() + 1) + "/" + mp.playList.size() + ">", 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(mp.muteunmute, w - 45, 0, Graphics.TOP | Graphics.RIGHT);
            g.drawString("file: " + ftitle, 0, h / 10, Graphics.TOP | Graphics.LEFT);
            int al = h / 10 + increaseheight;
            if (getvalue != null) {
                for (int i = 0; i < 5; i++) {
                    if (getvalue[i] != null) {
                        g.drawString(getkey[i] + ": " + getvalue[i], 0, al, Graphics.TOP | Graphics.LEFT);
                        al += increaseheight;
                    }
                }
            }
            try {
                // The time row sits 7 rows below the first metadata row whatever the number of
                // metadata rows drawn.
                al = h / 10 + increaseheight;
                al = al + 7 * increaseheight;
                long a = mp.player.getMediaTime() / 1000000;
                g.drawString("" + (a / 60) + " : " + (a % 60), w10, al, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + (duration / 60) + " : " + (duration % 60), w - w10, al, Graphics.TOP | Graphics.RIGHT);
                g.setColor(mp.RED, mp.GREEN, mp.BLUE);
                al += increaseheight;
                g.drawRoundRect(w10 - 1, al, w - 2 * w10 + 1, 10, 10, 3);
                // The fill is the played fraction of d: 60 s of 240 s with d 192 fills 48 px.
                g.fillRoundRect(w10, al + 1, (int) (((float) a / (float) duration) * d), 9, 9, 3);
            } catch (Exception e) {
            }
            al += (increaseheight + 10);
            // Icon positions: previous at the left margin, play or pause centred on w / 2 - 12,
            // next ending at w - w10.
            int w10r = w - w10 - 24;
            int wh = w / 2 - 12;
            int x = al + 24;
            // The previous and next icons swap colour components while a change is in progress.
            // The flags are never cleared here, because PlayAudio replaces this screen with one
            // whose flags start false, or keyPressed clears them when no audio entry is found.
            if (animationprev) {
                g.setColor(mp.GREEN, mp.BLUE, mp.RED);
            }
            g.fillRect(w10, al, 5, 24);
            g.fillTriangle(w10, al + 12, w10 + 24, al, w10 + 24, x);
            g.setColor(mp.RED, mp.GREEN, mp.BLUE);
            // Paused shows a play triangle, playing shows two pause bars.
            if (mp.playerpaused) {
                g.fillTriangle(wh, al, wh + 24, al + 12, wh, x);
            } else {
                g.fillRect(wh, al, 10, 24);
                g.fillRect(wh + 10 + 4, al, 10, 24);
            }
            if (animationnext) {
                g.setColor(mp.GREEN, mp.BLUE, mp.RED);
            }
            g.fillRect(w10r + 20, al, 5, 24);
            g.fillTriangle(w10r, al, w10r + 24, al + 12, w10r, x);
        }

        protected void keyPressed(int i) throws NullPointerException {

            try {
                // Close stops the music with the same teardown as the browser's stop command, then
                // returns to the browser.
                if (i == -7) {
                    mp.updateScreen.cancel();
                    mp.updateScreen = null;
                    mp.playing = false;
                    mp.player.close();
                    mp.player = null;
                    mp.audioPlay = null;
                    mp.listcanvas = null;
                    mp.playList = null;
                    mp.list.removeCommand(mp.stop);
                    mp.list.removeCommand(mp.audioplayer);
                    mp.display.setCurrent(mp.list);
                    System.gc();
                } else if (i == -6) {
                    // Hide goes back to the browser while the music plays on; the audio player
                    // command returns here.
                    mp.display.setCurrent(mp.list);
                } else if (i == -5 || i == Canvas.KEY_NUM5) {
                    // Select also resets the speed to normal before pausing or resuming.
                    if (rateControl != null) {
                        rateControl.setRate(100000);
                    }
                    try {
                        // Pausing saves the media time and resuming seeks back to it before start.
                        if (mp.playerpaused) {
                            mp.playerpaused = false;
                            mp.player.setMediaTime(mp.resumeTime);
                            mp.player.start();
                            playpause = "Pause";
                        } else if (!mp.playerpaused) {
                            mp.playerpaused = true;
                            mp.resumeTime = mp.player.getMediaTime();
                            mp.player.stop();
                            playpause = "Resume";
                        }
                    } catch (Exception e) {
                    }
                    repaint();
                } else if ((i == -1 || i == Canvas.KEY_NUM2) && mp.avolc != null) {
                    // Volume moves in steps of 5 within 0 to 100, and mp.volume keeps it for the
                    // next track.
                    mp.volume = mp.avolc.getLevel();
                    if (mp.volume <= 95) {
                        mp.avolc.setLevel(mp.volume = mp.volume + 5);
                    }
                    repaint();
                } else if ((i == -2 || i == Canvas.KEY_NUM8) && mp.avolc != null) {
                    mp.volume = mp.avolc.getLevel();
                    if (mp.volume >= 5) {
                        mp.avolc.setLevel(mp.volume = mp.volume - 5);
                    }
                    repaint();
                } else if (i == Canvas.KEY_NUM4) {
                    // 4 jumps back 10 s only when more than 10 s have played, so 25 s becomes 15
                    // s, and the new time is saved as resumeTime. A failed seek closes the player.
                    long a = mp.player.getMediaTime() / 1000000;
                    if (a > 10) {
                        try {
                            mp.player.setMediaTime((a - 10) * 1000000);
                            mp.resumeTime = mp.player.getMediaTime();
                        } catch (Exception e) {
                            mp.player.close();
                        }
                    }
                    repaint();
                } else if (i == Canvas.KEY_NUM6) {
                    // 6 jumps forward 10 s only when more than 10 s remain, and saves the new time
                    // as resumeTime.
                    long a = mp.player.getMediaTime() / 1000000;
                    long b = mp.player.getDuration() / 1000000;
                    if (a < (b - 10)) {
                        try {
                            mp.player.setMediaTime((a + 10) * 1000000);
                            mp.resumeTime = mp.player.getMediaTime();
                        } catch (Exception e) {
                            mp.player.close();
                        }
                    }
                    repaint();
                } else if (i == Canvas.KEY_POUND && mp.avolc != null) {
                    if (mp.avolc.isMuted()) {
                        mp.muted = false;
                        mp.avolc.setMute(false);
                        mp.muteunmute = mp.unmuteImage;
                    } else {
                        mp.muted = true;
                        mp.avolc.setMute(true);
                        mp.muteunmute = mp.muteImage;
                    }
                    repaint();
                } else if (i == Canvas.KEY_NUM0) {
                    // 0 opens the playlist view, kept in mp.listcanvas until playback is torn
                    // down.
                    mp.listcanvas = new showPlaylist(mp);
                    mp.display.setCurrent(mp.listcanvas);
                } else if (i == Canvas.KEY_STAR) {
                    Random r = new Random();
                    mp.RED = r.nextInt(255);
                    mp.GREEN = r.nextInt(255);
                    mp.BLUE = r.nextInt(255);
                    r = null;
                    repaint();
                } else if (i == Canvas.KEY_NUM7) {
                    mp.RED = 10;
                    mp.GREEN = 176;
                    mp.BLUE = 206;
                    repaint();
                } else if (i == Canvas.KEY_NUM9) {
                    mp.RED = 180;
                    mp.GREEN = 180;
                    mp.BLUE = 180;
                    repaint();
                } else if (i == Canvas.KEY_NUM3 && rateControl != null) {
                    // 3 and 1 change the speed by 5 percent, in the thousandths-of-a-percent units
                    // of RateControl.
                    rateControl.setRate((rateControl.getRate() / 1000 + 5) * 1000);
                } else if (i == Canvas.KEY_NUM1 && rateControl != null) {
                    rateControl.setRate((rateControl.getRate() / 1000 - 5) * 1000);
                } else if ((i == -4) || (i == -3)) {
                    if (mp.playList.size() <= 0) {
                        return;
                    }
                    if (i == -4) {
                        animationnext = true;
                    } else {
                        animationprev = true;
                    }
                    repaint();
                    try {
                        int index = mp.playList.getSelectedIndex();
                        boolean mediaok = false;

                        do {
                            if (i == -4) { // next song
                                // Next and previous wrap around the playlist and skip entries that
                                // are not audio; back at the selected entry, they stop searching.
                                if (index == mp.playList.size() - 1) {
                                    index = 0;
                                } else {
                                    index++;
                                }
                            } else if (i == -3) { // previous song
                                if (index == 0) {
                                    index = mp.playList.size() - 1;
                                } else {
                                    index--;
                                }
                            }
                            if ((index > mp.playList.size() - 1) || (index < 0)) {
                                return;
                            }

                            mediaok = mp.isAudio(mp.playList.getString(index));
                        } while (!mediaok && index != mp.playList.getSelectedIndex());
                        // Reached only when the search comes back to the selected entry and that
                        // one isn't audio either; with a single audio entry in the list, the same
                        // song starts again instead.
                        if (!mediaok) {
                            animationnext = false;
                            animationprev = false;
                            repaint();
                            return;
                        }

                        // The old timer stops before PlayAudio builds this screen's replacement,
                        // and playing false makes that replacement current.
                        mp.updateScreen.cancel();
                        mp.updateScreen = null;
                        mp.playing = false;
                        mp.playList.setSelectedIndex(index, true);
                        mp.PlayAudio(mp.playList.getString(index));


                    } // end of try
                    catch (Exception e) {
                    }
                }


            } // end of try
            catch (Exception e2) {
            }
        }

        /**
         * Holding left or right doesn't skip through several tracks; other keys repeat.
         */
        protected void keyRepeated(int i) {
            if (i == -4 || i == -3) {
            } else {
                keyPressed(i);
            }
        }
    }
}
