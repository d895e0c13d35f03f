/* SKELETON (bsj-player owns it): replacement of the Vitamio player library. */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean initialize(Context context, int rawId) {
        return true;
    }
}
