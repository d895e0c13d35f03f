/*
 * Checks which screen the launcher's button opens for the connected WiFi SSID. tapWith sets the
 * shadow WifiManager's connection info, taps the button and returns the next started intent. A
 * CarDVR SSID leads to the bsjwifi main screen with the rig running. A wifi_camera SSID leads to
 * the camera's main screen, which must produce a live view. Any other SSID starts nothing and
 * shows a toast.
 */
package com.pelberix.wifi_ddh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jieli.camera168.CameraTestSupport;
import com.pelberix.bsjwifi.BsjMainRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The stand-in camera runs (CameraTestSupport); the stand-in dashcam runs in the CarDVR case. */
@RunWith(RobolectricTestRunner.class)
public class OpenDeviceTest extends CameraTestSupport {

    /** Joins the WiFi ssid, taps the launcher's button and returns the screen it starts. */
    public static Intent tapWith(String ssid) {
        // The connection info is set before the launcher is built and tapped, so the SSID is
        // already in place when the button is handled.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.cloudto_168car_rl).performClick();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void cardvrSsidOpensCarDvrPart() throws Exception {
        // The rig is driven by hand rather than as a rule because only this test needs the
        // dashcam. after sits in finally so it runs even when an assertion fails.
        BsjMainRig dashcam = new BsjMainRig();
        dashcam.before();
        try {
            Intent intent = tapWith("CarDVR-5A21");
            assertEquals(com.pelberix.bsjwifi.ui.activity.MainActivity.class.getName(), intent.getComponent().getClassName());
            Activity screen = track(Robolectric.buildActivity(com.pelberix.bsjwifi.ui.activity.MainActivity.class, intent))
                    .setup().get();
            assertNotNull(screen.findViewById(com.pelberix.bsjwifi.R.id.launch_viewpager));
            assertFalse(screen.isFinishing());
        } finally {
            dashcam.after();
        }
    }

    @Test
    public void wifiCameraSsidOpensCameraPart() throws Exception {
        Intent intent = tapWith("wifi_camera_7f");
        assertEquals(com.jieli.camera168.ui.MainActivity.class.getName(), intent.getComponent().getClassName());
        com.jieli.camera168.ui.MainActivity screen =
                track(Robolectric.buildActivity(com.jieli.camera168.ui.MainActivity.class, intent)).setup().get();
        // Waits until the live view exists; the screen must not be finishing after that.
        waitFor("the live view", () -> live(screen) != null);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void otherSsidToastsWrongWifi() {
        // A null intent means the tap started no activity.
        assertNull(tapWith("HomeNet"));
        assertTrue(ShadowToast.showedToast("请连接正确的WiFi!"));
    }
}
