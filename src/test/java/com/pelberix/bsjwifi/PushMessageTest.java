/*
 * Checks that the left drawer's first title on the main screen starts as the plain messages string
 * and later gains a bracketed count. The count comes from the stored push-message count once the
 * push broadcast is sent. The rig rule runs around the test.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.util.PreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Rule
    public final BsjMainRig rig = new BsjMainRig();

    @Test
    public void pushBroadcastShowsTheCountInTheLeftDrawer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.left_drawer).findViewById(R.id.left_tv_first_title);
        String plain = activity.getString(R.string.left_messages);
        assertEquals(plain, title.getText().toString());

        // The count is committed before the broadcast is sent, so it is already stored when the
        // broadcast arrives; with 3 the title is expected to read the plain text followed by "
        // (3)".
        PreferencesHelper.getSharedPreferences(activity).edit().putInt("PushMSMCount", 3).commit();
        activity.sendBroadcast(new Intent("com.pelberix.wifi.receive.pushmsm"));
        // The test polls for the changed title instead of asserting straight after sendBroadcast.
        BsjMainRig.until(() -> title.getText().toString().equals(plain + " (3)"));
    }
}
