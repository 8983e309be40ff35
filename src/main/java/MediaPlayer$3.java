/*
 * Full-screen image viewer that draws a working copy of player.img centred at a movable point and
 * reacts to keys. Keys -4 and -3 step through player.imagelist, loading each file from
 * player.currDir. Keypad digits pan, keys -1 and -2 zoom, and 0, # and * rotate or mirror the
 * working copy. Key -7 drops the images and shows player.list. The class shares img, filename,
 * firstImage and canvas with MediaPlayer; setting firstImage to true recentres the picture and
 * resets its zoom on the next paint.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class MediaPlayer$3 extends Canvas {

    private final MediaPlayer player;

    /**
     * The working copy starts as a copy of player.img at full width; fulscrn defers the
     * full-screen switch and size caching to the first paint.
     */
    MediaPlayer$3(MediaPlayer player) {
        this.player = player;
        imgEffect = "";
        cloneImage = Image.createImage(player.img);
        zoomin = player.img.getWidth();
        fulscrn = true;
    }

    protected void paint(Graphics g) {
        // Sizes are read only after the switch to full screen, so the centre and text positions
        // use the full-screen size.
        if (fulscrn) {
            setFullScreenMode(fulscrn);
            h = getHeight();
            w = getWidth();
            h2 = h / 2;
            w2 = w / 2;
            h10 = h / 10;
            fulscrn = false;
        }
        try {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, w, h);
            // The flag is cleared once it is used, so later pans and zooms are not undone on each
            // repaint.
            if (player.firstImage) {
                x_p = w2;
                y_p = h2;
                zoomin = player.img.getWidth();
                player.firstImage = false;
            }
            // x_p and y_p mark the image centre.
            g.drawImage(cloneImage, x_p, y_p, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0xffffff);
            g.drawString("<", 0, h2, Graphics.BASELINE | Graphics.LEFT);
            g.drawString(">", w, h2, Graphics.BASELINE | Graphics.RIGHT);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(imgEffect, w2, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString("Back", w, h, Graphics.BOTTOM | Graphics.RIGHT);
            // The caption is 1-based, so selected index 0 shows as "1. " followed by the file
            // name.
            g.drawString((player.imagelist.getSelectedIndex() + 1) + ". " + player.filename, 0, h10, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception e) { }
    }

    protected void keyPressed(int key) throws OutOfMemoryError, SecurityException {
        try {
            // Before going back, all image references are dropped so the memory can be reclaimed;
            // with only one image in the list, showCurrDir runs first.
            if (key == -7) {
                player.img = null;
                cloneImage = null;
                player.canvas = null;
                player.filename = null;
                imgEffect = null;
                if (player.imagelist.size() == 1) {
                    player.showCurrDir();
                }
                System.gc();
                player.display.setCurrent(player.list);
            } else if (key == -5 || key == Canvas.KEY_NUM5) {
                // The view resets: the working copy goes back to the unmodified player.img, and
                // the next paint recentres it and restores full width.
                player.firstImage = true;
                cloneImage = player.img;
                imgEffect = "";
                repaint();
            } else if (key == -4 || key == -3) {
                // With only one image there is nothing to step to, so the key is ignored.
                if (player.imagelist.size() > 1) {
                    int selected = player.imagelist.getSelectedIndex();
                    imgEffect = "";
                    player.firstImage = true;
                    if (key == -4) {
                        selected++;
                    } else if (key == -3) {
                        selected--;
                    }
                    // The selection wraps around: with 3 images, stepping forward from index 2
                    // gives 0, and stepping back from 0 gives 2.
                    if (selected >= player.imagelist.size()) {
                        selected = 0;
                    } else if (selected < 0) {
                        selected = player.imagelist.size() - 1;
                    }
                    player.filename = player.imagelist.getString(selected);
                    // The old images are released before decoding, so two full images are never
                    // held at the same time.
                    player.img = null;
                    cloneImage = null;
                    System.gc();
                    FileConnection fconn = null;
                    InputStream inps = null;
                    try {
                        fconn = (FileConnection)Connector.open("file:///" + player.currDir + player.filename, Connector.READ);
                        inps = fconn.openInputStream();
                        // A file that cannot be decoded, or is too large to decode, is shown as
                        // the player.unkImage picture instead.
                        try {
                            player.img = Image.createImage(inps);
                        } catch (Exception e) {
                            player.img = Image.createImage(player.unkImage);
                        } catch(OutOfMemoryError e) {
                            player.img = Image.createImage(player.unkImage);
                        }
                        cloneImage = Image.createImage(player.img);
                    } catch(Throwable e) {
                        player.showMsg("" + e.getMessage(), player.list);
                        player.img = null;
                        cloneImage = null;
                        player.canvas = null;
                        System.gc();
                    } finally {
                        // Each close has its own try, so a failing or never-opened stream does not
                        // stop the connection from being closed.
                        try {
                            inps.close();
                        } catch(Exception e) {
                        }
                        try {
                            fconn.close();
                        } catch(Exception e) {
                        }
                    }
                    player.imagelist.setSelectedIndex(selected, true);
                    repaint();
                }
            } else {
                // Clearing firstImage keeps the current pan and zoom through the repaint that
                // follows.
                player.firstImage = false;
                imgEffect = "";
                // The digits follow the keypad grid, and each press moves the centre 10 px; for
                // example, 1 moves it up and left, and 9 moves it down and right.
                if (key == Canvas.KEY_NUM1) {
                    x_p -= 10;
                    y_p -= 10;
                } else if (key == Canvas.KEY_NUM2) {
                    y_p -= 10;
                } else if (key == Canvas.KEY_NUM3) {
                    x_p += 10;
                    y_p -= 10;
                } else if (key == Canvas.KEY_NUM4) {
                    x_p -= 10;
                } else if (key == Canvas.KEY_NUM6) {
                    x_p += 10;
                } else if (key == Canvas.KEY_NUM7) {
                    x_p -= 10;
                    y_p += 10;
                } else if (key == Canvas.KEY_NUM8) {
                    y_p += 10;
                } else if (key == Canvas.KEY_NUM9) {
                    x_p += 10;
                    y_p += 10;
                } else if (key == -1) {
                    try {
                        ResizeImage r = new ResizeImage();
                        // Zoom always rebuilds from player.img, so earlier turns are dropped;
                        // zoomin grows before the height is worked out, so a 200x100 image at
                        // width 200 becomes 210x105.
                        cloneImage = r.resize(player.img, zoomin += 10, (zoomin * player.img.getHeight()) / player.img.getWidth());
                        r = null;
                    } catch(OutOfMemoryError e) {
                        cloneImage = Image.createImage(player.img);
                        zoomin = player.img.getWidth();
                    }
                } else if (key == -2) {
                    try {
                        ResizeImage r = new ResizeImage();
                        cloneImage = r.resize(player.img, zoomin -= 10, (zoomin * player.img.getHeight()) / player.img.getWidth());
                        r = null;
                        // Once the width reaches 0, resize returns player.img unchanged and the
                        // zoom starts again from full width.
                        if (zoomin <= 0) {
                            zoomin = player.img.getWidth();
                        }
                    } catch(OutOfMemoryError e) {
                        cloneImage = Image.createImage(player.img);
                        zoomin = player.img.getWidth();
                    }
                } else if (key == Canvas.KEY_NUM0) {
                    imgEffect = "Rotate 180";
                    // The turns apply to cloneImage, so they stack on top of the zoom and earlier
                    // turns.
                    cloneImage = Image.createImage(cloneImage, 0, 0, cloneImage.getWidth(), cloneImage.getHeight(), Sprite.TRANS_ROT180);
                } else if (key == Canvas.KEY_POUND) {
                    imgEffect = "Mirror";
                    cloneImage = Image.createImage(cloneImage, 0, 0, cloneImage.getWidth(), cloneImage.getHeight(), Sprite.TRANS_MIRROR);
                } else if (key == Canvas.KEY_STAR) {
                    // The label shows only the latest effect, although the turns build on each
                    // other.
                    imgEffect = "Rotate 90";
                    cloneImage = Image.createImage(cloneImage, 0, 0, cloneImage.getWidth(), cloneImage.getHeight(), Sprite.TRANS_ROT90);
                }
                repaint();
            }
        } catch(Exception e) {
            // Any other failure is reported through showMsg with player.list, and the image
            // references are dropped.
            player.showMsg("" + e.getMessage(), player.list);
            player.img = null;
            cloneImage = null;
            player.canvas = null;
            System.gc();
        }
    }

    /**
     * Holding a key repeats its action, so holding a digit keeps panning 10 px per repeat.
     */
    protected void keyRepeated(int x) {
        keyPressed(x);
    }

    /**
     * Effect label drawn at the top; it is cleared by any key that is not an effect key.
     */
    private String imgEffect;
    /**
     * The picture actually drawn, which may be zoomed, turned or mirrored.
     */
    private Image cloneImage;
    private int x_p;
    private int y_p;
    /**
     * Target width in pixels for zoom; the height is taken from it to keep the aspect ratio of
     * player.img.
     */
    private int zoomin;
    private int h;
    private int w;
    private int h2;
    private int w2;
    private int h10;
    /**
     * True until the first paint has switched to full screen and cached the sizes.
     */
    private boolean fulscrn;
}
