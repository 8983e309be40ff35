package javax.microedition.media;

import java.io.IOException;

/**
 * Stand-in for the Mobile Media API's Manager, which MicroEmulator serves only as MIDP 2.0's
 * subset (its createPlayer(String) returns null). It replaces that class on the class path and
 * holds only the member MediaPlayer calls; the players it makes are DevicePlayer stand-ins.
 */
public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        return new DevicePlayer(locator);
    }
}
