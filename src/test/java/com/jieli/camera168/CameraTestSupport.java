package com.jieli.camera168;

import android.os.Looper;

import com.jieli.camera168.tool.ClientManager;
import com.jieli.camera168.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in camera on a free port, points the app's setting at it, and stops everything after. */
public abstract class CameraTestSupport {
    protected CameraStandIn camera;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn(0);
        PreferencesHelper.putIntValue(RuntimeEnvironment.getApplication(), ClientManager.KEY_CAMERA_PORT, camera.start());
    }

    @After
    public void stopAll() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        ClientManager.getInstance().disconnect();
        camera.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends ActivityController<?>> T track(T controller) {
        controllers.add(controller);
        return controller;
    }

    /** Runs the main looper (advancing its clock 10 ms a step) until the condition holds, at most 10 s. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
