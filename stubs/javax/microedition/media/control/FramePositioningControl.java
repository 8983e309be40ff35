package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for the Mobile Media API's FramePositioningControl (not served for MicroEmulator):
 * only the member MediaPlayer calls.
 */
public interface FramePositioningControl extends Control {

    int skip(int framesToSkip);
}
