/*
 * Checks MainActivity's right drawer: the header's right button opens and closes it, its END lock
 * mode follows, and the main content slides along with it. The second test adds a BsjCloudRig with
 * a registered pengci device and checks that the drawer's dot is hidden.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.pelberix.bsjwifi.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawersTest {
    @Rule
    public final BsjMainRig rig = new BsjMainRig();

    @Test
    public void rightButtonOpensAndClosesTheRightDrawer() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.id_drawerLayout);
        final View right = activity.findViewById(R.id.right_drawer);
        View content = drawer.getChildAt(0); // computeScroll below stands for the frames a screen draws
        // At rest the END drawer is locked closed, so a swipe cannot open it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END));

        activity.findViewById(R.id.right_imageview).performClick();
        BsjMainRig.until(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(right); });
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));
        // The content moves left by the drawer's full width, within 1 px; the width check stops
        // this from passing with both values at 0.
        assertEquals(-right.getMeasuredWidth(), content.getTranslationX(), 1f);
        assertTrue(right.getMeasuredWidth() > 0);

        activity.findViewById(R.id.right_imageview).performClick();
        // Closing counts as done only once the lock mode is back to locked closed, so that
        // condition, not isDrawerOpen, ends the wait.
        BsjMainRig.until(() -> {
            drawer.computeScroll();
            return drawer.getDrawerLockMode(Gravity.END) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        });
        assertFalse(drawer.isDrawerOpen(right));
        assertEquals(0f, content.getTranslationX(), 1f);
    }

    @Test
    public void pengciRegistrationHidesTheDotInTheRightDrawer() throws Exception {
        BsjCloudRig cloud = new BsjCloudRig();
        // This test builds the cloud rig by hand rather than through a rule, so finally must stop
        // it.
        try {
            cloud.dashcam.setIds("FW1", "DEV7");
            cloud.cloud.registerPengci("DEV7");
            final MainActivity activity = cloud.nextStart();
            BsjMainRig.until(() -> MainApplication.getApplication().getIsRegisterPengci());
            final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.id_drawerLayout);
            final View right = activity.findViewById(R.id.right_drawer);
            activity.findViewById(R.id.right_imageview).performClick();
            BsjMainRig.until(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(right); });
            assertEquals(View.GONE, right.findViewById(R.id.left_im_pengci).getVisibility());
        } finally {
            cloud.stop();
        }
    }
}
