/*
 * Robolectric tests of the settings and file screens against the dashcam from BsjMainRig.
 * openSettings first starts MainActivity and waits until CommunicationService reports the "0027"
 * status as "1", and only then opens SettingActivity. Changes made through dialogs and popups are
 * checked on the dashcam's own state, in the app's preferences and in toasts. The file-list test
 * builds files on external storage and checks which ones the list shows and what index the player
 * receives.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.ui.activity.SettingActivity;
import com.pelberix.bsjwifi.ui.activity.VideoPlayerActivity;
import com.pelberix.bsjwifi.ui.service.CommunicationService;
import com.pelberix.bsjwifi.util.PreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Rules the CarDVR screens rest on: the settings' option lists, the name/password changes, the file list's index. */
@RunWith(RobolectricTestRunner.class)
public class BsjMainRulesTest {
    @Rule
    public final BsjMainRig rig = new BsjMainRig();

    private SettingActivity openSettings() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // SettingActivity is opened only after the service holds this status, so the settings
        // screen has device data to read.
        BsjMainRig.until(() -> "1".equals(CommunicationService.getInstance().getDeviceStatus("0027")));
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The click adds a DialogFragment; executePendingTransactions makes it attach at once so it
     * can be found by tag. An unknown tag leaves a null fragment and fails on getDialog.
     */
    private static Dialog dialog(SettingActivity a, int button, String tag) {
        a.findViewById(button).performClick();
        a.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void loopListOffersOnlyItsThreeValuesAndMarksTheDashcamOne() throws Exception {
        // The dashcam's value for "2002" is preset to "2", which the screen must show as min_2.
        rig.dashcam.set("2002", "2");
        final SettingActivity a = openSettings();
        final TextView loop = (TextView) a.findViewById(R.id.setting_tv_loop_recording_time);
        BsjMainRig.until(() -> loop.getText().toString().equals(a.getString(R.string.min_2)));
        a.findViewById(R.id.setting_rl_loop_time).performClick();
        // The option popup is held only in the private exWindow field, so it is read by
        // reflection.
        Field f = SettingActivity.class.getDeclaredField("exWindow");
        f.setAccessible(true);
        View list = ((PopupWindow) f.get(a)).getContentView();
        // The popup's rows are shared with other settings; for this setting two of them are hidden
        // and the row matching the dashcam's current value is marked selected.
        assertEquals(View.GONE, list.findViewById(R.id.dialog_expouse__3).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.dialog_expouse_1).getVisibility());
        assertTrue(list.findViewById(R.id.dialog_expouse__1).isSelected());
        // Picking row dialog_expouse_0 must both set the dashcam's value to "3" and update the
        // label to min_3.
        list.findViewById(R.id.dialog_expouse_0).performClick();
        BsjMainRig.until(() -> "3".equals(rig.dashcam.get("2002")) && loop.getText().toString().equals(a.getString(R.string.min_3)));
    }

    @Test
    public void shortPasswordIsRefusedAndANewOneIsKeptForTheNextLink() throws Exception {
        SettingActivity a = openSettings();
        Dialog d = dialog(a, R.id.setting_btn_pwd, "ModifyDevicePasswordDialog");
        ((EditText) d.findViewById(R.id.modify_et_pwd)).setText("1234");
        // "1234" is too short, so the pwd_change_err toast appears and the dashcam keeps its
        // password "12345678".
        d.findViewById(R.id.modify_rl_ok).performClick();
        BsjMainRig.until(() -> ShadowToast.showedToast(a.getString(R.string.pwd_change_err)));
        assertEquals("12345678", rig.dashcam.getPassword());

        // The dialog is opened again for the second attempt rather than reusing the earlier one.
        d = dialog(a, R.id.setting_btn_pwd, "ModifyDevicePasswordDialog");
        ((EditText) d.findViewById(R.id.modify_et_pwd)).setText("newpass99");
        d.findViewById(R.id.modify_rl_ok).performClick();
        // An accepted password change drops the link, which shows as offline mode.
        BsjMainRig.until(() -> MainApplication.getApplication().getIsOffLineMode());
        assertEquals("newpass99", rig.dashcam.getPassword());
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(a);
        assertEquals("newpass99", prefs.getString("cur_dev_pwd", null));
        // The new password is stored both as cur_dev_pwd and under a key equal to the current
        // SSID, so the next link to that network uses it.
        assertEquals("newpass99", prefs.getString(prefs.getString("cur_dev_ssid", null), null));
    }

    @Test
    public void nameAndPasswordTogetherRestartTheDashcamOnceBothAreTaken() throws Exception {
        final SettingActivity a = openSettings();
        Dialog d = dialog(a, R.id.setting_tv_change, "ModifyDeviceDialog");
        ((EditText) d.findViewById(R.id.modify_et_name)).setText("CarDVR-Two");
        ((EditText) d.findViewById(R.id.modify_et_pwd)).setText("secret123");
        d.findViewById(R.id.modify_rl_ok).performClick();
        // Success requires the toast and exactly one restart, which shows that the name and
        // password changes were applied with a single restart.
        BsjMainRig.until(() -> ShadowToast.showedToast(a.getString(R.string.sucess_mod)) && rig.dashcam.getRestarts() == 1);
        assertEquals("CarDVR-Two", rig.dashcam.getName());
        assertEquals("secret123", rig.dashcam.getPassword());
        // Exactly one line with this prefix was sent, so the two changes share one command rather
        // than two.
        assertEquals(1, rig.sent("C|1|0035"));
        assertTrue(MainApplication.getApplication().getIsOffLineMode());
    }

    @Test
    public void fileItemOpensThePlayerAtItsIndexInThePlayersList() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "chainway/168cardev/video");
        assertTrue(dir.mkdirs());
        // Only the two timestamp-named .AVI files should be listed; the .JPG and the plainly named
        // short.AVI must be left out, giving a count of 2.
        for (String name : new String[]{"20261216120000_001.AVI", "20261216120000_001.JPG", "short.AVI", "20261216130000_002.AVI"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.launch_rl_file).performClick();
        ListView list = (ListView) main.findViewById(R.id.file_lv);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player receives the index in its own list as a string, "1", not a file path.
        assertEquals("1", intent.getStringExtra("video_file"));
    }
}
