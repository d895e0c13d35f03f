/*
 * Builds on CameraTestSupport with the main screen's live fragment and time ruler, and adds
 * helpers that act on them like a finger: touches, ruler drags to a time, and lookups and clicks
 * on function-bar items. openLiveScreen must run first, because the helpers read the activity and
 * ruler fields it sets.
 */
package com.jieli.camera168;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jieli.camera168.model.CommonItem;
import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.tool.DeviceFilesManager;
import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.device.DeviceControlAdapter;
import com.jieli.camera168.ui.device.LiveStreamingFragment;
import com.jieli.camera168.ui.widget.timeRuler.TimeRuler;


import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.camera.CameraStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The camera's files and the live screen, for the tests of browsing, cutting, the file tabs and full screen. */
public abstract class CameraFilesTestSupport extends CameraTestSupport {
    protected MainActivity activity;
    protected LiveStreamingFragment live;
    protected TimeRuler ruler;

    /** A 64x48, 5 fps video on the camera's card starting at a whole second. */
    protected CameraStandIn.CamFile addVideo(long startMs, int seconds) {
        // Integer division cuts the time down to a whole second: 1234567 ms gives 1234000.
        long start = startMs / 1000 * 1000;
        CameraStandIn.CamFile f = new CameraStandIn.CamFile(CameraStandIn.VIDEO, "/DCIM/2/VID_" + start + ".MOV", start, seconds, 64, 48, 5);
        camera.addFile(f);
        return f;
    }

    protected void openLiveScreen(int videos) throws Exception {
        activity = openMain();
        live = live(activity);
        ruler = activity.findViewById(R.id.live_time_ruler);
        // The wait also needs a laid-out ruler, because dragRulerTo scales the drag by the ruler's
        // width.
        waitFor("file marks", () -> this.<java.util.List<?>>field(ruler, "files").size() == videos && ruler.getWidth() > 0);
    }

    /** Where the cut that starts at the time is downloaded. */
    protected static File downloadFile(long leftMs) {
        FileInfo clip = new FileInfo();
        // The create time is written as yyyyMMddHHmmss in the default locale and time zone, and
        // DeviceFilesManager builds the path from it.
        clip.setCreateTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(leftMs)));
        return new File(DeviceFilesManager.getDownloadPath(clip));
    }

    protected String title() {
        return ((TextView) activity.findViewById(R.id.top_bar_center_tv)).getText().toString();
    }

    /** A finger down at fromX, moved to toX and lifted (a tap when they are the same). */
    protected static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The move comes 40 ms after the down and the up 10 ms after the move, all at y 20.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    /** Drags the ruler so that the cursor lands on the time. */
    protected void dragRulerTo(long timeMs) {
        dragRulerTo(ruler, timeMs);
    }

    protected static void dragRulerTo(TimeRuler ruler, long timeMs) {
        // The code treats the ruler's width as 600000 ms, and a drag to the right moves to earlier
        // times: with a width of 600 px and the cursor 60 s after the target, the drag goes from
        // 10 to 70 px.
        drag(ruler, 10, 10 + (ruler.getCurrentTimeMs() - timeMs) * ruler.getWidth() / 600000f);
    }

    private int position(String name) {
        DeviceControlAdapter adapter = (DeviceControlAdapter) ((RecyclerView) activity.findViewById(R.id.live_control_view)).getAdapter();
        // Returns the first item whose name matches, or -1 when none does.
        for (int i = 0; i < adapter.getItemCount(); i++) if (name.equals(adapter.getItem(i).getName())) return i;
        return -1;
    }

    /** The function bar's icon of the item, 0 if it has none, -1 if it is not shown. */
    protected int itemIcon(int nameRes) {
        int pos = position(activity.getString(nameRes));
        if (pos < 0) return -1;
        RecyclerView bar = activity.findViewById(R.id.live_control_view);
        return ((CommonItem) ((DeviceControlAdapter) bar.getAdapter()).getItem(pos)).getValue();
    }

    protected void clickItem(int nameRes) {
        int pos = position(activity.getString(nameRes));
        if (pos < 0) fail("no item " + activity.getString(nameRes));
        RecyclerView bar = activity.findViewById(R.id.live_control_view);
        bar.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        // The bar is measured and laid out at 2000 by 100 px so that the scrolled-to item has a
        // view holder; without a layout, findViewHolderForAdapterPosition finds none.
        bar.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 2000, 100);
        bar.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }
}
