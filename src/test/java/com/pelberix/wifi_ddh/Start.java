/*
 * Renders the launcher's screen to target/start.png; no assertions. An update server offers the
 * version from the start.version property, "2.0" by default, and the test waits up to 5 s for the
 * update popup. It then draws the decor view and, if the popup is showing, dims the window and
 * draws the popup in the middle before writing the PNG.
 */
package com.pelberix.wifi_ddh;

import static android.view.View.MeasureSpec.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.net.ServerSocket;

import standin.update.UpdateServer;

/** The start command, mvn -B test -Dtest=Start: the launcher with the update stand-in; its screen to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File apk = File.createTempFile("ddh-", ".apk");
        apk.deleteOnExit();
        // Port 0 lets the system choose a free port; the socket is closed so that the update
        // server can bind it.
        ServerSocket free = new ServerSocket(0);
        free.close();
        UpdateServer server = new UpdateServer(free.getLocalPort(), System.getProperty("start.version", "2.0"), apk);
        Context app = RuntimeEnvironment.getApplication();
        // The URL is stored and loaded into TrackingApiConfig before the launcher is built, so the
        // update check uses this server.
        app.getSharedPreferences(TrackingApiConfig.PREFS, 0).edit()
                .putString(TrackingApiConfig.KEY_UPDATE_URL, server.url()).commit();
        TrackingApiConfig.load(app);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow popup = null;
        // Each pass idles the main looper, then sleeps 20 ms so that the server and network
        // threads can run.
        for (long end = System.currentTimeMillis() + 5000; popup == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        // The server stops once a popup appears or 5 s have passed, whichever comes first.
        server.stop();
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        View decor = activity.getWindow().getDecorView();
        decor.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (popup != null && popup.isShowing()) { // the window dimmed to its alpha, the popup in the middle
            // Window alpha 0.6 gives an overlay alpha of (int)(255 × 0.4) = 102.
            canvas.drawColor(Color.argb((int) (255 * (1 - activity.getWindow().getAttributes().alpha)), 0, 0, 0));
            View content = popup.getContentView();
            // The popup is not part of the decor view, so its content is measured at the popup's
            // width and at most the screen height. It is laid out at the origin and moved to the
            // centre by translate.
            content.measure(makeMeasureSpec(popup.getWidth(), EXACTLY), makeMeasureSpec(h, AT_MOST));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            canvas.translate((w - content.getMeasuredWidth()) / 2f, (h - content.getMeasuredHeight()) / 2f);
            content.draw(canvas);
        }
        // The path is relative to the working directory, so target must already exist there, as it
        // does under mvn.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }
}
