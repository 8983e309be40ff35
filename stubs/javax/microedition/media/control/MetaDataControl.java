package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for the Mobile Media API's MetaDataControl (not served for MicroEmulator): only the
 * members MediaPlayer calls.
 */
public interface MetaDataControl extends Control {

    String[] getKeys();

    String getKeyValue(String key);
}
