package com.pelberix.bsjwifi;

import static com.pelberix.bsjwifi.BsjCloudRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.pelberix.bsjwifi.tool.DeviceUuidFactory;
import com.pelberix.bsjwifi.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** B3: sign-in with the device UUID, mobile record, "user_id_upload", version requests, pengci registration. */
@RunWith(RobolectricTestRunner.class)
public class B3CloudSignInTest {
    private BsjCloudRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new BsjCloudRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private Map<String, String> call(String name) {
        for (Map<String, String> c : rig.cloud.calls) if (name.equals(c.get("call"))) return c;
        return null;
    }

    @Test
    public void signsInUploadsRecordThenAsksVersionsAndMarksPengci() throws Exception {
        rig.prefs.edit().putString("device_id", "DEV42").putString("soft_id", "FW1").putString("cid", "CID9").commit();
        rig.cloud.registerPengci("DEV42");
        final ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        final MainApplication app = MainApplication.getApplication();
        await("record saved", 20000, () -> rig.prefs.getBoolean("user_id_upload", false) && app.getIsRegisterPengci()
                && first.get().findViewById(R.id.left_im_pengci).getVisibility() == View.GONE);
        String uuid = new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid().toString();
        assertEquals(uuid, call("oauth").get("uuid"));
        Map<String, String> record = call("mobile_record");
        assertEquals(uuid, record.get("uuid"));
        assertEquals("FW1|DEV42|CID9|1.0", record.get("soft_id") + "|" + record.get("device_id") + "|"
                + record.get("cid") + "|" + record.get("app_version"));
        assertFalse(rig.cloud.callNames().contains("soft_version"));
        first.pause().stop().destroy();

        final ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        await("versions asked", 20000, () -> call("soft_version") != null && rig.cloud.calls.stream().filter(
                c -> "app_version".equals(c.get("call")) && c.get("token").equals(call("soft_version").get("token")))
                .count() == 1);
        Map<String, String> soft = call("soft_version");
        assertEquals("DEV42|FW1", soft.get("device_id") + "|" + soft.get("soft_id"));
        second.pause().stop().destroy();
    }
}
