/*
 * When the cloud holds app/1.apk, app/2.apk and app/2.xml, the app offers version 2. The update
 * dialog shows the description for the current default locale, and the OK button opens the file
 * URL with ACTION_VIEW. The updateMessage helper and DESC are reused by BsjCloudRulesTest.
 */
package com.pelberix.bsjwifi;

import static com.pelberix.bsjwifi.BsjCloudRig.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelberix.bsjwifi.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** A newer app on the cloud shows the update dialog with the user's locale's message; "download now" opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * One description per locale, keyed by the locale attribute; the app matches the attribute
     * against the default locale.
     */
    static final String DESC = "<version><desc locale=\"en_US\">Faster live view</desc>"
            + "<desc locale=\"zh_CN\">\u66f4\u5feb\u7684\u5b9e\u65f6\u753b\u9762</desc></version>";
    private BsjCloudRig rig;
    /**
     * Captured when the instance is created and restored in tearDown, because Locale.setDefault is
     * JVM-wide and would otherwise carry into later tests.
     */
    private final Locale saved = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        rig = new BsjCloudRig();
        rig.put("app/1.apk", new byte[10]);
        rig.put("app/2.apk", new byte[20]);
        rig.put("app/2.xml", DESC.getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
        rig.stop();
    }

    static String updateMessage(MainActivity act) throws Exception {
        // Waits for any alert dialog, up to 20 s; a dialog left over from earlier would satisfy
        // this at once, which is why callers reset ShadowAlertDialog between checks.
        await("update dialog", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_up_msg)).getText().toString();
    }

    @Test
    public void newerAppShowsLocaleMessageAndDownloadOpensUrl() throws Exception {
        // With Locale.CHINA the zh_CN entry of DESC is the one expected.
        Locale.setDefault(Locale.CHINA);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("\u66f4\u5feb\u7684\u5b9e\u65f6\u753b\u9762", updateMessage(act));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dialog_up_ok).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The download link is built from the API base URL by replacing "/api/" with
        // "/file/app/2.apk", so it points at the highest version offered.
        assertEquals(rig.cloud.baseUrl().replace("/api/", "/file/app/2.apk"), open.getDataString());
    }
}
