/*
 * Follows a firmware update end to end with BsjCloudRig. The cloud offers the file put at
 * soft/FW200.bfu, the app downloads it once the user confirms, and installing from the drawer's
 * firmware row sends it to the dashcam by FTP, after which the dashcam restarts and the link
 * drops. A first install aimed at a closed port shows that a failed upload leaves the dashcam
 * alone.
 */
package com.pelberix.bsjwifi;

import static com.pelberix.bsjwifi.BsjCloudRig.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.ui.dialog.OneDialog;
import com.pelberix.bsjwifi.ui.service.CommunicationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** Firmware found, downloaded, uploaded by FTP from the drawer's install row, dashcam restarted. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private BsjCloudRig rig;
    private final byte[] firmware = new byte[300 * 1024];

    @Before
    public void setUp() throws Exception {
        rig = new BsjCloudRig();
        // Seed 4 makes the 300 KiB of random bytes the same on every run, and the byte-for-byte
        // comparisons below catch any truncation.
        new Random(4).nextBytes(firmware);
        rig.put("soft/FW200.bfu", firmware);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    static Dialog confirm(String what) throws Exception {
        // Waits until the newest dialog is a showing OneDialog, then presses its one button; this
        // serves both the download offer and the install question.
        await(what, 20000, () -> ShadowDialog.getLatestDialog() instanceof OneDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_update_one_rl).performClick();
        return d;
    }

    @Test
    public void downloadsAndInstallsFirmwareOverFtp() throws Exception {
        final MainActivity act = rig.nextStart();
        final MainApplication app = MainApplication.getApplication();
        await("dashcam linked", 20000, () -> !app.getIsOffLineMode()
                && "1".equals(CommunicationService.getInstance().getDeviceStatus("0027")));
        confirm("firmware found");
        await("downloaded", 20000, () -> act.getString(R.string.firmware_download_success).equals(ShadowToast.getTextOfLatestToast()));
        // The preferences record the downloaded id and its path, which is read back to compare the
        // bytes.
        assertEquals("FW200", rig.prefs.getString("downLoad_soft_id", null));
        assertArrayEquals(firmware, Files.readAllBytes(new File(rig.prefs.getString("downLoad_soft_path", null)).toPath()));

        // An upload that fails (no FTP server at the port) closes the wait dialog and leaves the dashcam as it is.
        int ftpPort = rig.prefs.getInt("ftp_port", 21);
        // freePort gives a port with nothing listening, so the upload fails; the real port is
        // saved first and put back afterwards.
        rig.prefs.edit().putInt("ftp_port", BsjCloudRig.freePort()).commit();
        act.findViewById(R.id.left_rl_firmware).performClick();
        confirm("install dialog");
        await("failed upload", 20000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rig.dashcam.getRestarts());
        rig.prefs.edit().putInt("ftp_port", ftpPort).commit();

        act.findViewById(R.id.left_rl_firmware).performClick();
        confirm("install dialog");
        await("uploaded, restarted, unlinked", 45000, () -> rig.dashcam.getRestarts() == 1 && app.getIsOffLineMode()
                && !ShadowDialog.getLatestDialog().isShowing());
        // The dashcam's FTP server holds the firmware under JL_AC51.bfu, whatever its name was in
        // the cloud.
        assertArrayEquals(firmware, Files.readAllBytes(rig.ftp.file("JL_AC51.bfu").toPath()));
        List<String> sent = rig.dashcam.received();
        // Among the messages the dashcam received, C|1|0015|1 must come before C|1|0035|1; on
        // failure the whole list is shown.
        int stop = sent.indexOf("C|1|0015|1");
        assertTrue(sent.toString(), stop >= 0 && sent.indexOf("C|1|0035|1") > stop);
    }
}
