/*
 * Checks the confirmation MainActivity shows on back while linked to BsjMainRig's dashcam.
 * Confirming stops the encode service, finishes the screen and frees the link; cancelling changes
 * nothing. setUp waits for exactly one link in online mode, so each test starts from a live link.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.ui.service.EncodeAVIToMP4Service;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Rule
    public final BsjMainRig rig = new BsjMainRig();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BsjMainRig.until(() -> rig.dashcam.linkCount() == 1 && !MainApplication.getApplication().getIsOffLineMode());
    }

    private AlertDialog back() {
        // back() asserts that the dialog is showing and carries exit_msg, so every test checks
        // that before pressing a button.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_msg), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void confirmStopsTheServiceAndReleasesTheLink() throws Exception {
        back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs whatever the click posted before the stopped service and the
        // flags are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(EncodeAVIToMP4Service.class.getName(), stopped.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(MainApplication.getApplication().getIsOffLineMode());
        // The link closes only after the click returns, so its count of 0 is awaited rather than
        // asserted.
        BsjMainRig.until(() -> rig.dashcam.linkCount() == 0);
    }

    @Test
    public void cancelKeepsTheScreen() {
        AlertDialog dialog = back();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Cancel leaves offline mode off, so the link from setUp is kept.
        assertFalse(MainApplication.getApplication().getIsOffLineMode());
    }
}
