/*
 * Exercises MainActivity's tab bar, title, file list selection, landscape layout and close button,
 * as well as the guard dialog the file tab shows while a conversion runs. setUp puts two AVIs and
 * one JPG in the video folder before the activity starts, so the file list has known contents.
 * BsjMainRig supplies the dashcam as a rule.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.ui.service.EncodeAVIToMP4Service;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final BsjMainRig rig = new BsjMainRig();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "chainway/168cardev/video");
        // mkdirs returns true only if it created the folder, so this also asserts the folder did
        // not exist yet.
        assertTrue(dir.mkdirs());
        for (String name : new String[]{"20261216120000_001.AVI", "20261216120000_001.JPG", "20261216130000_002.AVI"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsSelectAllBackAndLandscape() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.launch_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.app_title), text(R.id.titile_text));

        activity.findViewById(R.id.launch_rl_file).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.app_downLoaded), text(R.id.titile_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_tv_select).getVisibility());
        // On the file tab the select label appears and the right drawer button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.right_imageview).getVisibility());

        final ListView list = (ListView) activity.findViewById(R.id.file_lv);
        // Reads a row's checkbox by asking the adapter for that row's view, so the check does not
        // depend on the ListView having laid out its rows.
        IntPredicate checked = i -> ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.item_file_cb)).isChecked();
        activity.findViewById(R.id.launch_tv_select).performClick();
        // Select all checks both rows, and the count of 2 shows that only the two AVIs are listed,
        // not the JPG.
        assertTrue(checked.test(0) && checked.test(1) && list.getAdapter().getCount() == 2);
        assertEquals(activity.getString(R.string.operation_cancel), text(R.id.launch_tv_select));
        activity.findViewById(R.id.launch_tv_select).performClick();
        assertFalse(checked.test(0) || checked.test(1));
        // A second tap clears every check and turns the label back from operation_cancel to
        // operation_choice.
        assertEquals(activity.getString(R.string.operation_choice), text(R.id.launch_tv_select));

        activity.findViewById(R.id.launch_rl_index).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.app_title), text(R.id.titile_text));

        // Setting the land qualifier and sending a configuration change makes the activity handle
        // landscape, which hides the bottom tab bar.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(View.GONE, activity.findViewById(R.id.launch_linearbottom).getVisibility());

        activity.findViewById(R.id.left_imageview).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileTabShowsTheGuardWhileAConversionRuns() throws Exception {
        // isEncoding is a private static of the service, set here by reflection to mark a
        // conversion as running; finally resets it so that later tests in the same JVM start with
        // it off.
        java.lang.reflect.Field encoding = EncodeAVIToMP4Service.class.getDeclaredField("isEncoding");
        encoding.setAccessible(true);
        encoding.set(null, true);
        try {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.launch_viewpager);
            activity.findViewById(R.id.launch_rl_file).performClick();
            // The guard keeps the pager on the index tab until its OK is pressed; then the file
            // tab opens and the dialog closes.
            assertEquals(0, pager.getCurrentItem());
            AlertDialog guard = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(guard.isShowing());
            guard.findViewById(R.id.dialog_video_close_rl_ok).performClick();
            assertEquals(1, pager.getCurrentItem());
            assertFalse(guard.isShowing());
        } finally {
            encoding.set(null, false);
        }
    }
}
