package com.pelberix.wifi_ddh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import standin.update.UpdateServer;

/**
 * The start command (mvn -B test -Dtest=Start): runs the launcher with the update stand-in (offering version
 * -Dstart.version, 2.0 by default) and writes the screen it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File apk = File.createTempFile("ddh-", ".apk");
        Files.write(apk.toPath(), new byte[4096]);
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        UpdateServer server = new UpdateServer(port, System.getProperty("start.version", "2.0"), apk);
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences(TrackingApiConfig.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(TrackingApiConfig.KEY_UPDATE_URL, server.url()).commit();
            TrackingApiConfig.load(app);
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            PopupWindow popup = null;
            for (long end = System.currentTimeMillis() + 5000; popup == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            }
            View decor = activity.getWindow().getDecorView();
            int w = app.getResources().getDisplayMetrics().widthPixels;
            int h = app.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            if (popup != null && popup.isShowing()) {
                // the window is dimmed to its alpha and the popup drawn in the middle
                canvas.drawColor(Color.argb((int) (255 * (1 - activity.getWindow().getAttributes().alpha)), 0, 0, 0));
                View content = popup.getContentView();
                content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
                canvas.translate((w - content.getMeasuredWidth()) / 2f, (h - content.getMeasuredHeight()) / 2f);
                content.draw(canvas);
            }
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
            apk.delete();
        }
    }
}
