/*
 * Holds permission name strings as constants in the nested permission class.
 */
package com.pelberix.wifi_ddh;

public final class Manifest {
    public static final class permission {
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
        public static final String bsjwifi = "getui.permission.GetuiService.com.pelberix.bsjwifi";
    }
}
