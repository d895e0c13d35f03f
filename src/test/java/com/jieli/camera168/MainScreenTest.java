/*
 * Opens the main screen and checks its start state. The live streaming fragment sits in the main
 * container and its title is in the top bar. The top bar's right icon starts the launcher activity
 * and finishes this one.
 */
package com.jieli.camera168;

import android.content.Intent;
import android.widget.TextView;

import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.device.LiveStreamingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends CameraTestSupport {
    @Test
    public void opensWithLiveViewAndTopBarAndGoesBackToTheLauncher() throws Exception {
        final MainActivity activity = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        // The fragment appears only after setup, so the test waits for it instead of reading it at
        // once.
        waitFor("live fragment", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.camera_main_container) instanceof LiveStreamingFragment);

        TextView title = activity.findViewById(R.id.top_bar_center_tv);
        assertEquals(activity.getString(R.string.live_streaming), title.getText().toString());

        activity.findViewById(R.id.top_bar_right_iv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pelberix.wifi_ddh.MainActivity", next.getComponent().getClassName());
        // Leaving must finish this activity as well as start the next one.
        assertTrue(activity.isFinishing());
    }
}
