/*
 * Runs one sign-in against BsjCloudRig's cloud and dashcam, then reads back the requests the app
 * made from rig.cloud.calls, each a map of parameters with the request name under "call". Each
 * test gets a fresh rig that tearDown stops, so one test's calls never mix with another's.
 */
package com.pelberix.bsjwifi;

import static com.pelberix.bsjwifi.BsjCloudRig.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelberix.bsjwifi.tool.DeviceUuidFactory;
import com.pelberix.bsjwifi.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** Sign-in with the device UUID, mobile record, "user_id_upload", version requests, pengci registration. */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    private BsjCloudRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new BsjCloudRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** The last call of that name. */
    private Map<String, String> call(String name) {
        Map<String, String> last = null;
        // Later matches overwrite earlier ones, so the newest call wins; the result is null if
        // that name never occurs.
        for (Map<String, String> c : rig.cloud.calls) if (name.equals(c.get("call"))) last = c;
        return last;
    }

    @Test
    public void signsInUploadsRecordThenAsksVersionsAndMarksPengci() throws Exception {
        rig.dashcam.setIds("FW1", "DEV42");
        rig.cloud.registerPengci("DEV42");
        final MainActivity second = rig.nextStart();
        final MainApplication app = MainApplication.getApplication();
        // The terms run left to right, so call("soft_version") is known to be non-null before its
        // token is read; app_version must appear exactly once and carry that same token.
        await("versions asked", 20000, () -> Collections.frequency(rig.cloud.callNames(), "mobile_record") == 2
                && call("soft_version") != null && rig.cloud.calls.stream().filter(c -> "app_version".equals(c.get("call"))
                && c.get("token").equals(call("soft_version").get("token"))).count() == 1 && app.getIsRegisterPengci()
                && second.findViewById(R.id.left_im_pengci).getVisibility() == View.GONE);
        String uuid = new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid().toString();
        assertEquals(uuid, call("oauth").get("uuid"));
        Map<String, String> record = call("mobile_record");
        assertEquals(uuid, record.get("uuid"));
        // The record carries the ids set on the dashcam above plus app version 1.0, joined so that
        // one assertion shows all three.
        assertEquals("FW1|DEV42|1.0", record.get("soft_id") + "|" + record.get("device_id") + "|" + record.get("app_version"));
        // soft_version is asked for once even though mobile_record was sent twice.
        assertEquals(1, Collections.frequency(rig.cloud.callNames(), "soft_version"));
        Map<String, String> soft = call("soft_version");
        assertEquals("DEV42|FW1", soft.get("device_id") + "|" + soft.get("soft_id"));
    }
}
