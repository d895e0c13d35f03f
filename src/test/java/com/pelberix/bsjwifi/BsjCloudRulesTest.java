/*
 * Robolectric tests of the cloud rules, each run against a new BsjCloudRig made in setUp and
 * stopped in tearDown. A test places files with rig.put, starts MainActivity or calls ProjectAPI
 * or UpDateTool directly, and then waits with await for a condition such as a logged cloud call or
 * the latest toast. The default locale is saved when the test object is made and restored after
 * each test, because one test switches it to France.
 */
package com.pelberix.bsjwifi;

import static com.pelberix.bsjwifi.BsjCloudRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelberix.bsjwifi.prapi.ProjectAPI;
import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.update.UpDateTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/** The rules of the cloud API screens: download integrity, expired sign-in, the update message's fallbacks, the description keys. */
@RunWith(RobolectricTestRunner.class)
public class BsjCloudRulesTest {
    private BsjCloudRig rig;
    /**
     * Captured before any test body runs, so tearDown can undo Locale.FRANCE and later tests keep
     * the original default.
     */
    private final Locale saved = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        rig = new BsjCloudRig();
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
        rig.stop();
    }

    @Test
    public void firmwareChangedAfterTheOfferFailsAndIsNotKept() throws Exception {
        rig.put("soft/FW200.bfu", "good firmware".getBytes());
        final MainActivity act = rig.nextStart();
        // The offer counts as made once the cloud has logged a soft_version call; only then is the
        // served file replaced.
        await("offer", 20000, () -> rig.cloud.callNames().contains("soft_version"));
        // Same 13-byte length as the offered content, so only the bytes themselves differ.
        rig.put("soft/FW200.bfu", "bad firmware!".getBytes());
        FirmwareTest.confirm("firmware found");
        await("failure toast", 20000, () -> act.getString(R.string.firmware_download_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(rig.prefs.getString("downLoad_soft_id", null));
        assertNull(rig.prefs.getString("downLoad_soft_path", null));
    }

    @Test
    public void unknownTokenTellsLoginExpired() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        new ProjectAPI().getSoftVersionInfo(act, "stale-token", "uuid", "DEV", "FW", 3);
        await("expired toast", 20000, () -> "\u767b\u9646\u8fc7\u671f!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateMessageFallsBackToEnglishThenToReminder() throws Exception {
        rig.put("app/2.apk", new byte[20]);
        rig.put("app/2.xml", AppUpdateTest.DESC.getBytes("UTF-8"));
        Locale.setDefault(Locale.FRANCE);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Faster live view", AppUpdateTest.updateMessage(act));
        // Clears the last shown dialog so the next updateMessage reads the second activity's
        // dialog.
        ShadowAlertDialog.reset();
        // Version 3 gets no XML, so the reminder string is expected.
        rig.put("app/3.apk", new byte[30]);
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(act.getString(R.string.update_remind), AppUpdateTest.updateMessage(act));
    }

    @Test
    public void parseKeysMessagesByLocaleAndKeepsWhatPrecedesBrokenXml() throws Exception {
        HashMap<String, String> map = UpDateTool.parse(new ByteArrayInputStream(("<v><desc locale=\"de_DE\">\n Neu \n</desc>"
                + "<other>x</other><desc locale=\"en_US\">New</desc><desc locale=\"ja_JP\">bro").getBytes("UTF-8")));
        // De_DE is trimmed to Neu, other is skipped, and the unterminated ja_JP entry is dropped
        // while the complete ones stay; TreeMap fixes key order.
        assertEquals("{de_DE=Neu, en_US=New}", new java.util.TreeMap<>(map).toString());
    }
}
