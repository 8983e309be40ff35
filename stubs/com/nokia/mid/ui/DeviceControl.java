package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which is not served for MicroEmulator. The
 * phone's backlight is a device, so this only reports each change on standard output.
 */
public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
