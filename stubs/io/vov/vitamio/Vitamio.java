// Replacement of the Vitamio native player library (io.vov.vitamio): a plain stand-in; playback hands on to
// android.media.MediaPlayer, so there is no native library to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean initialize(Context ctx, int rawId) {
        return true;
    }
}
