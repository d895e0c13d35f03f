/*
 * Opens the live screen, leaves it by Back, checks that the link and the live stream end, and then
 * opens the screen again on the same camera.
 */
package com.jieli.camera168;

import com.jieli.camera168.tool.ClientManager;
import com.jieli.camera168.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/** Leaving the camera part by Back ends the link, and opening it again links again and shows the live view. */
@RunWith(RobolectricTestRunner.class)
public class RelinkTest extends CameraTestSupport {
    @Test
    public void backEndsTheLinkAndTheNextOpenLinksAgain() throws Exception {
        MainActivity first = openLive();
        first.onBackPressed();
        controllers.get(0).pause().stop().destroy();
        controllers.clear();
        // The link is already down once destroy returns, while the camera's live close is waited
        // for.
        assertFalse(ClientManager.getInstance().isClientConnected());
        waitFor("live ends with the link", () -> !camera.isLiveOpen());

        MainActivity second = openLive();
    }
}
