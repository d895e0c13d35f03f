/*
 * Hosts the camera screens and follows the camera link. onCreate asks CommunicationService to
 * connect with mConnectCallback, which shows LiveStreamingFragment once connected and otherwise
 * returns to the launcher. Fragments fill the shared top bar through updateTopBar, and the back
 * stack listener refreshes it when a fragment pops back. toRecordFragment pushes a plain list of
 * downloaded files above live view. Finishing the activity ends the link through ClientManager.
 */
package com.jieli.camera168.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.camera168.R;
import com.jieli.camera168.tool.ClientManager;
import com.jieli.camera168.tool.EventCallback;
import com.jieli.camera168.ui.base.BaseActivity;
import com.jieli.camera168.ui.base.BaseFragment;
import com.jieli.camera168.ui.device.LiveStreamingFragment;
import com.jieli.camera168.ui.service.CommunicationService;
import com.jieli.camera168.util.CommonUtil;
import com.jieli.camera168.util.ToastUtil;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The camera part's main screen: the top bar and LiveStreamingFragment, shown once the camera link is up. The
 * device is chosen in the launcher (by WiFi), so the device list and connect screens are the launcher.
 */
public class MainActivity extends BaseActivity {
    /**
     * Activity class in this app's package where the camera is chosen; toDeviceConnect opens it.
     */
    private static final String LAUNCHER = "com.pelberix.wifi_ddh.MainActivity";
    private static final String TAG_LIVE = "LiveStreamingFragment", TAG_RECORD = "RecordFragment";
    private TextView mTitle, mRightText;
    private ImageView mLeftIcon, mRightIcon;

    private final EventCallback mConnectCallback = new EventCallback() {
        @Override
        public void onStateChanged(Integer state) {
            // Any other state, such as a dropped link or a failed connection, sends the user back
            // to the launcher unless the screen is already closing.
            if (state == ClientManager.STATE_CONNECTED) {
                showLive();
            } else if (!isFinishing()) {
                ToastUtil.showToastShort(getString(R.string.device_not_connect));
                toDeviceConnect();
            }
        }

        @Override
        public void onNotify(NotifyInfo info) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity_main);
        mTitle = findViewById(R.id.top_bar_center_tv);
        mLeftIcon = findViewById(R.id.top_bar_left_iv);
        mRightIcon = findViewById(R.id.top_bar_right_iv);
        mRightText = findViewById(R.id.top_bar_right_tv);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.camera_main_container);
                // Refreshes the bar for the fragment now in the container, for example live view
                // after Back leaves the file list; the list itself is not a BaseFragment.
                if (f instanceof BaseFragment) ((BaseFragment) f).updateTopBar();
            }
        });
        CommunicationService.sendServiceCmd(getApplicationContext(), CommunicationService.CMD_CONNECT, mConnectCallback, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaving the camera part (Back) ends the link; the launcher makes a new one next time
        if (isFinishing()) ClientManager.getInstance().disconnect();
    }

    private void showLive() {
        // Fragment transactions throw once the state is saved, so the call is dropped then.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        FragmentManager fm = getSupportFragmentManager();
        LiveStreamingFragment live = (LiveStreamingFragment) fm.findFragmentByTag(TAG_LIVE);
        // An existing live fragment is reused, so a repeated connected event keeps its state.
        if (live == null) {
            live = LiveStreamingFragment.newInstance();
            // commitNow attaches the fragment at once, so updateTopBar below acts on an attached
            // fragment.
            fm.beginTransaction().replace(R.id.camera_main_container, live, TAG_LIVE).commitNow();
        }
        live.updateTopBar();
    }

    /**
     * Fills the top bar: the title, a left and a right icon (-1: none) with their listeners, and a right text.
     */
    public void updateTopBar(String title, int leftIconRes, View.OnClickListener leftListener, int rightIconRes,
                             View.OnClickListener rightListener, String rightText, View.OnClickListener rightTextListener) {
        mTitle.setText(title);
        setIcon(mLeftIcon, leftIconRes, leftListener);
        setIcon(mRightIcon, rightIconRes, rightListener);
        mRightText.setText(rightText);
        // A null right text hides the view.
        mRightText.setVisibility(rightText == null ? View.GONE : View.VISIBLE);
        mRightText.setOnClickListener(rightTextListener);
    }

    private static void setIcon(ImageView view, int res, View.OnClickListener listener) {
        // -1 hides the icon; the listener is set either way, so a null clears an old one.
        if (res == -1) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(res);
            view.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(listener);
    }

    /** Back to the launcher, where the camera is chosen by its WiFi; the camera link ends. */
    public void toDeviceConnect() {
        ClientManager.getInstance().disconnect();
        // CLEAR_TOP with SINGLE_TOP brings a running launcher back to the front instead of
        // starting another one on top.
        startActivity(new Intent().setClassName(getPackageName(), LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    public void toDeviceList() {
        // Device list and device connect both lead to the launcher.
        toDeviceConnect();
    }

    /** Shows the downloaded files (names in the download folder, newest first); Back returns to live view. */
    public void toRecordFragment() {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        // listFiles gives null when the folder cannot be read, which leaves the list empty.
        File[] files = CommonUtil.getAppDir(CommonUtil.DIR_DOWNLOAD).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Later times come first, so the newest file heads the list.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) names.add(f.getName());
        }
        ListFragment list = new ListFragment();
        list.setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_main_container, list, TAG_RECORD)
                .addToBackStack(TAG_RECORD).commit();
        // The list is not a BaseFragment, so its bar is set here; Back pops it and the listener
        // restores live view's bar.
        updateTopBar(getString(R.string.downloaded_files), -1, null, -1, null, null, null);
    }
}
