/*
 * Before each test, starts a CameraStandIn, stores the port it returns as the app's camera port,
 * and prepares Robolectric's media player. After each test, lets pending file lists land, destroys
 * every tracked activity, drops the link and stops the camera. Subclasses open screens with
 * openMain, openLive or openLandscape, which register their controllers through track. They poll
 * for asynchronous results with waitFor, which runs the main looper while other threads work, and
 * read private state of the screens with field.
 */
package com.jieli.camera168;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jieli.camera168.model.CommonItem;
import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.model.JL_Error;
import com.jieli.camera168.ui.DeviceControlLandscapeActivity;
import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.device.LiveStreamingFragment;
import com.jieli.camera168.ui.widget.media.IjkVideoView;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;

import com.jieli.camera168.tool.ClientManager;
import com.jieli.camera168.tool.DeviceFileListCallback;
import com.jieli.camera168.tool.DeviceFilesManager;
import com.jieli.camera168.util.CommonUtil;
import com.jieli.camera168.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.camera.CameraStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in camera on a free port, points the app's setting at it, and stops everything after. */
public abstract class CameraTestSupport {
    protected CameraStandIn camera;
    /**
     * Every activity built through track; stopAll destroys them in the order they were added.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    /** Shutter sounds played (MediaPlayers made). */
    protected final AtomicInteger shutters = new AtomicInteger();
    /**
     * Video frames counted by counter after waitForLive registers it.
     */
    protected final AtomicInteger frames = new AtomicInteger();
    private final OnRealTimeListener counter = new OnRealTimeListener() {
        @Override
        public void onVideo(int type, int frameType, byte[] data, long timestamp, long sequence) {
            // Only frames longer than two bytes that start with the bytes FF D8 are counted.
            if (data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) frames.incrementAndGet();
        }

        @Override
        public void onAudio(int type, int frameType, byte[] data, long timestamp, long sequence) {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onError(int code, String message) {
        }
    };

    @Before
    public void startCamera() throws Exception {
        ClientManager.getInstance().disconnect(); // no link or attempt left from another test
        camera = new CameraStandIn(0);
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the port is in place before any screen reads it.
        PreferencesHelper.getSharedPreferences(app).edit().putInt(ClientManager.KEY_CAMERA_PORT, camera.start()).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Any data source reports a 100 ms duration and no preparation delay, and each MediaPlayer
        // made adds one to shutters.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shutters.incrementAndGet());
    }

    /** The camera main screen, once its live view fragment shows. */
    protected MainActivity openMain() throws Exception {
        // setup() takes the activity through create, start and resume; track makes stopAll destroy
        // it.
        final MainActivity activity = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        waitFor("live fragment", () -> live(activity) != null);
        return activity;
    }

    protected static LiveStreamingFragment live(MainActivity activity) {
        return (LiveStreamingFragment) activity.getSupportFragmentManager().findFragmentByTag("LiveStreamingFragment");
    }

    /** Waits until the screen (fragment or activity) receives live frames and its player plays. */
    protected void waitForLive(final Object screen, final IjkVideoView player) throws Exception {
        waitFor("live stream", () -> camera.isLiveOpen() && player.isPlaying() && field(screen, "mRealtimeStream") != null);
        RealtimeStream stream = field(screen, "mRealtimeStream");
        // The count is reset just before the listener is registered, so the two frames awaited
        // arrive after this call.
        frames.set(0);
        stream.registerStreamListener(counter);
        waitFor("frames", () -> frames.get() >= 2);
    }

    /** The main screen, once its live view plays. */
    protected MainActivity openLive() throws Exception {
        MainActivity activity = openMain();
        waitForLive(live(activity), activity.findViewById(R.id.live_view));
        return activity;
    }

    /** The landscape screen, opened on a connected camera, once its live view plays. */
    protected DeviceControlLandscapeActivity openLandscape() throws Exception {
        DeviceControlLandscapeActivity activity = openLandscapeOnly();
        waitForLive(activity, activity.findViewById(R.id.player_view));
        return activity;
    }

    protected DeviceControlLandscapeActivity openLandscapeOnly() throws Exception {
        // The link is made and awaited before the landscape screen is built, because that screen
        // is opened on a connected camera.
        ClientManager.getInstance().connect(RuntimeEnvironment.getApplication(), null);
        waitFor("link", () -> ClientManager.getInstance().isClientConnected());
        return track(Robolectric.buildActivity(DeviceControlLandscapeActivity.class)).setup().get();
    }

    /** The function bar item of that name, once laid out. */
    protected View barItem(MainActivity activity, int nameRes) throws Exception {
        final String name = activity.getString(nameRes);
        final RecyclerView bar = activity.findViewById(R.id.live_control_view);
        final View[] item = new View[1];
        waitFor("bar item " + name, () -> {
            // The bar is searched again on every poll because view holders exist only once the
            // RecyclerView has laid out the items; if several match, the last one is kept.
            for (int i = 0; bar.getAdapter() != null && i < bar.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = bar.findViewHolderForAdapterPosition(i);
                CommonItem c = (CommonItem) ((com.chad.library.adapter.base.BaseQuickAdapter) bar.getAdapter()).getItem(i);
                if (h != null && name.equals(c.getName())) item[0] = h.itemView;
            }
            return item[0] != null;
        });
        return item[0];
    }

    @After
    public void stopAll() throws Exception {
        drainFileLists(); // a file list asked just before leaving lands while the screens still stand, not in a later test
        for (ActivityController<?> c : controllers) {
            try {
                // Each controller goes through pause, stop and destroy; one that is already
                // finished throws and is skipped, so the rest still close.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        ClientManager.getInstance().disconnect();
        camera.stop();
        // Idling the main looper runs the tasks that the shutdown posted, before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the file lists asked so far have landed: one asked after them is answered. */
    protected void drainFileLists() throws Exception {
        final boolean[] drained = new boolean[1];
        // Either answer, a list or an error, ends the wait, so the drain also completes when the
        // camera has no card.
        DeviceFilesManager.getInstance().requestDeviceFileList(new DeviceFileListCallback() {
            @Override
            public void onVideoFileList(List<FileInfo> fileInfos) {
                drained[0] = true;
            }

            @Override
            public void onError(JL_Error error) {
                drained[0] = true;
            }
        });
        waitFor("pending file lists", () -> drained[0]);
    }

    /** The newest file of an app folder that appears after the call, within 20 s. */
    protected File newFile(String dir, final long after) throws Exception {
        final File[] found = new File[1];
        waitFor("a file in " + dir, () -> {
            File[] files = CommonUtil.getAppDir(dir).listFiles();
            // A missing folder lists as null and is treated as empty; non-empty files changed up
            // to a second before the call also count, and the last match in listing order is
            // returned.
            for (File f : files == null ? new File[0] : files) if (f.lastModified() >= after - 1000 && f.length() > 0) found[0] = f;
            return found[0] != null;
        });
        return found[0];
    }

    protected <T extends ActivityController<?>> T track(T controller) {
        controllers.add(controller);
        return controller;
    }

    /** Runs the main looper (advancing its clock 10 ms a step) until the condition holds, at most 20 s. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper's clock 10 ms and runs what is due, then sleeps 5 ms of
            // real time so the camera's threads can answer; the 20 s limit counts real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // A condition that returns null counts as false.
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found and the call throws.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked: a wrong T fails with a ClassCastException where the caller uses
        // the value.
        return (T) f.get(owner);
    }
}
