package com.pelberix.wifi_ddh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class L2OpenDeviceTest {

    /** Joins the WiFi ssid, taps the launcher's button and returns the screen it starts. */
    private Intent tapWith(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.cloudto_168car_rl).performClick();
        return shadowOf(launcher).getNextStartedActivity();
    }

    private void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        assertFalse(opened.isFinishing());
    }

    @Test
    public void cardvrSsidOpensCarDvrPart() {
        assertOpens(com.pelberix.bsjwifi.ui.activity.MainActivity.class, tapWith("CarDVR-5A21"));
    }

    @Test
    public void wifiCameraSsidOpensCameraPart() {
        assertOpens(com.jieli.camera168.ui.MainActivity.class, tapWith("wifi_camera_7f"));
    }

    @Test
    public void otherSsidToastsWrongWifi() {
        assertNull(tapWith("HomeNet"));
        assertTrue(ShadowToast.showedToast("请连接正确的WiFi!"));
    }
}
