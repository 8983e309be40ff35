package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the Mobile Media API's RecordControl (not served for MicroEmulator): only the
 * members MediaPlayer calls.
 */
public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    int setRecordSizeLimit(int size) throws MediaException;

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
