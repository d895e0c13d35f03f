/*
 * Drives the settings screen against the rig's dashcam. setUp seeds three dashcam values, and each
 * test then opens the screen, either from the main screen's drawer once the link is up or
 * directly. The tests check the shown values, the changes sent back, format and reset, renaming,
 * and the offline warning. Results arrive later, so checks poll with BsjMainRig.until. The dashcam
 * is expected to stop recording while settings are open and to record again once the screen is
 * destroyed.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.ui.activity.SettingActivity;
import com.pelberix.bsjwifi.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final BsjMainRig rig = new BsjMainRig();
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // With these three values the screen is expected to show 60Hz, exposure 2 and the Japanese
        // language label.
        rig.dashcam.set("3008", "1");
        rig.dashcam.set("3000", "5");
        rig.dashcam.set("3006", "4");
    }

    /** Opens the settings screen from the main screen's drawer, with the dashcam linked. */
    private void openFromDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BsjMainRig.until(() -> !MainApplication.getApplication().getIsOffLineMode()
                && "1".equals(com.pelberix.bsjwifi.ui.service.CommunicationService.getInstance().getDeviceStatus("0027")));
        main.findViewById(R.id.right_drawer).findViewById(R.id.left_rl_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so that tests can later pause, stop and destroy the screen.
        controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Reads the current text of a TextView in the settings activity; activity must already be set.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True if any toast shown so far carried the text of the given string resource.
     */
    private boolean toasted(int id) {
        return ShadowToast.showedToast(activity.getString(id));
    }

    @Test
    public void showsTheDashcamValuesAndSendsChanges() throws Exception {
        openFromDrawer();
        // The warning row stays hidden while the dashcam is linked; offlineShowsTheWarning checks
        // the opposite case.
        assertEquals(View.GONE, activity.findViewById(R.id.setting_rl_warring).getVisibility());
        BsjMainRig.until(() -> text(R.id.setting_tv_hz).equals("60Hz") && text(R.id.setting_tv_exposure).equals("2")
                && text(R.id.setting_tv_language).equals(activity.getString(R.string.language_jap)));
        // all 13 replies in: the loader closes and recording stops while the settings are open
        BsjMainRig.until(() -> !rig.dashcam.isRecording());

        activity.findViewById(R.id.setting_rl_hz).performClick();
        // exWindow is a private field, so reflection reads the popup that the hz row opened;
        // renaming that field makes getDeclaredField throw NoSuchFieldException.
        Field f = SettingActivity.class.getDeclaredField("exWindow");
        f.setAccessible(true);
        PopupWindow options = (PopupWindow) f.get(activity);
        assertTrue(options.isShowing());
        // The option matching the shown 60Hz is preselected; picking the __3 option is expected to
        // send "0" and show 50Hz.
        assertTrue(options.getContentView().findViewById(R.id.dialog_expouse__2).isSelected());
        options.getContentView().findViewById(R.id.dialog_expouse__3).performClick();
        BsjMainRig.until(() -> "0".equals(rig.dashcam.get("3008")) && text(R.id.setting_tv_hz).equals("50Hz"));

        // Both rows are tapped before a single wait for both values, so the order of the dashcam's
        // replies does not matter.
        activity.findViewById(R.id.setting_im_beep).performClick();
        activity.findViewById(R.id.setting_ll_vga).performClick();
        BsjMainRig.until(() -> "0".equals(rig.dashcam.get("3100")) && "1".equals(rig.dashcam.get("2000")));

        // Recording is expected to resume only when the screen is torn down.
        controller.pause().stop().destroy();
        BsjMainRig.until(() -> rig.dashcam.isRecording());
    }

    @Test
    public void theLoaderWaitsForTheLoopRecordingReply() throws Exception {
        rig.dashcam.set("2002", null); // the loop-recording request goes unanswered
        openFromDrawer();
        BsjMainRig.until(() -> text(R.id.setting_tv_hz).equals("60Hz") && text(R.id.setting_tv_language).equals(activity.getString(R.string.language_jap)));
        // The sleep gives the communication thread real time to work, then idleFor moves the main
        // looper clock 5 seconds ahead. The loader must still be showing after both.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // so the loop row is not tapped before its value is in
    }

    @Test
    public void openedBeforeTheLinkLoadsTheSettingsOnceLinked() throws Exception {
        // Built without the drawer's intent and without waiting for the link, so the screen has to
        // load the values on its own once linked.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        BsjMainRig.until(() -> text(R.id.setting_tv_hz).equals("60Hz") && !rig.dashcam.isRecording());
        controller.pause().stop().destroy();
        BsjMainRig.until(() -> rig.dashcam.isRecording());
    }

    @Test
    public void formatAndReset() throws Exception {
        openFromDrawer();
        activity.findViewById(R.id.setting_rl_format).performClick();
        // Confirms through the two-button dialog's ok row; success means no files left on the
        // dashcam and the format_success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2_rl_ok).performClick();
        BsjMainRig.until(() -> rig.dashcam.getFiles() == 0 && toasted(R.string.format_success));

        // 3008 is set back to "1" so the reset shows up as "0". Reset is also expected to restart
        // the dashcam exactly once and leave the app in offline mode.
        rig.dashcam.set("3008", "1");
        activity.findViewById(R.id.setting_rl_default).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2_rl_ok).performClick();
        BsjMainRig.until(() -> "0".equals(rig.dashcam.get("3008")) && toasted(R.string.reset_success)
                && rig.dashcam.getRestarts() == 1);
        assertTrue(MainApplication.getApplication().getIsOffLineMode());
    }

    private void changeName(String name) {
        activity.findViewById(R.id.setting_btn_name).performClick();
        // DialogFragment.show only commits the transaction, so it is run now; otherwise
        // findFragmentByTag could return null.
        activity.getFragmentManager().executePendingTransactions();
        Dialog d = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ModifyDeviceNameDialog")).getDialog();
        ((EditText) d.findViewById(R.id.modify_et_name)).setText(name);
        d.findViewById(R.id.modify_rl_ok).performClick();
    }

    @Test
    public void nameDialogChangesTheDashcam() throws Exception {
        openFromDrawer();
        // A name of one space is rejected with an error toast and the link stays up.
        changeName(" ");
        BsjMainRig.until(() -> toasted(R.string.name_change_err));
        assertTrue(!MainApplication.getApplication().getIsOffLineMode());

        // A real name is expected to reach the dashcam, to be stored as cur_dev_ssid and to put
        // the app in offline mode.
        changeName("CarDVR-New");
        BsjMainRig.until(() -> MainApplication.getApplication().getIsOffLineMode());
        assertEquals("CarDVR-New", rig.dashcam.getName());
        assertEquals("CarDVR-New", PreferencesHelper.getSharedPreferences(activity).getString("cur_dev_ssid", null));
    }

    @Test
    public void offlineShowsTheWarning() throws Exception {
        // The dashcam stops before the screen starts, so no link is made; the warning row must
        // show and the name row must read err_mod.
        rig.dashcam.stop();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        BsjMainRig.until(() -> activity.findViewById(R.id.setting_rl_warring).getVisibility() == View.VISIBLE
                && text(R.id.setting_tv_name).equals(activity.getString(R.string.err_mod)));
    }
}
