package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for the Mobile Media API's RateControl (not served for MicroEmulator): only the
 * members MediaPlayer calls. Rates are in thousandths of a percent.
 */
public interface RateControl extends Control {

    int setRate(int millirate);

    int getRate();
}
