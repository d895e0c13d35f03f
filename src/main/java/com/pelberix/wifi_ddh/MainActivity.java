/*
 * Entry screen that checks for a newer app version and opens one of two camera screens based on
 * the connected Wi-Fi. onCreate wires the device button and calls checkUpdate. checkUpdate parses
 * the server response, compares version parts and, if newer, shows a popup whose confirm button
 * starts DownloadService with a DownloadReceiver. showPopupWindow dims the window to alpha 0.2,
 * and each close path sets it back to 1. The device button reads the current SSID and picks a
 * screen by substring.
 */
package com.pelberix.wifi_ddh;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends Activity   {

    /**
     * The area whose click starts the SSID-based routing.
     */
    private RelativeLayout mRlConnectDevice;

    /**
     * Replaced on each showPopupWindow call; the dismiss handlers act on the latest popup.
     */
    private PopupWindow mPwUpdate;

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvSure;
    private TextView mTvCancle;
    private View mPopupView;
    private String apkName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mRlConnectDevice = findViewById(R.id.cloudto_168car_rl);
        mRlConnectDevice.setOnClickListener(mRlConnectDeviceClick);
        // Runs on every creation of the activity, including recreation.
        checkUpdate();
    }

    private void checkUpdate() {
        TrackingRequest.sendRecordRequest(MainActivity.this, TrackingApiConfig.BOYUN_UPDATE_URL, "", null, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // Everything before the first "</address>", minus its first 8 characters, is split
                // on commas: field 1 is the version name and field 2 the download URL. Fewer than
                // three fields throws here.
                String versionAddress = response.split("</address>")[0].substring(8);
                String[] split = versionAddress.split(",");
                String[] afterVersionName = split[1].trim().split("\\.");
                // Used untrimmed, unlike the version field.
                final String downloadUrl = split[2];
                String[] nowVersionName = CommonUtil.getCurrentVersionName(MainActivity.this).trim().split("\\.");
                // compared part by part, a missing part counting as 0: 2.0 is newer than 1.9.9
                int compare = 0;
                // Stops at the first differing part; a non-numeric part makes Long.valueOf throw.
                // For example, 1.2 against 1.2.0 compares 1=1, 2=2 and 0=0, so compare stays 0 and
                // no popup appears.
                for (int i = 0; compare == 0 && i < Math.max(nowVersionName.length, afterVersionName.length); i++) {
                    compare = Long.compare(i < nowVersionName.length ? Long.valueOf(nowVersionName[i].trim()) : 0,
                            i < afterVersionName.length ? Long.valueOf(afterVersionName[i].trim()) : 0);
                }
                // Only a strictly newer server version prompts; an equal or older one does
                // nothing.
                if (compare < 0) {
                    showPopupWindow("温馨提示", "检测到新版本，是否更新？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(),DownloadService.class);
                            intent.putExtra("downloadUrl",downloadUrl);
                            // The name keeps the leading slash: ".../files/app.apk" gives
                            // "/app.apk", which DownloadReceiver appends after FILE_PATH + "/".
                            intent.putExtra("apkName",downloadUrl.substring(downloadUrl.lastIndexOf("/")));
                            // The Handler is created on the main thread here, so the installer and
                            // toasts run on the UI thread.
                            intent.putExtra("receiver",new DownloadReceiver(new Handler()));
                            startService(intent);
                            mPwUpdate.dismiss();
                            // Undoes the dimming set in showPopupWindow.
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                            mPwUpdate.dismiss();
                            ToastUtil.showShort("后台下载中...");
                        }
                    });
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMessage) {
                // Errors are only printed; the update check isn't retried.
                System.out.println(errorMessage);
            }
        });
    }

    private void showPopupWindow(String title, String content, View.OnClickListener listener) {
        mPopupView = LinearLayout.inflate(this, R.layout.dialog_common, null);
        // 90% of the screen width, with the height wrapping the content.
        mPwUpdate = new PopupWindow(mPopupView, (int) (CommonUtil.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvTitle = mPopupView.findViewById(R.id.dialog_common_title_tv);
        mTvContent = mPopupView.findViewById(R.id.dialog_common_content_tv);
        mTvCancle = mPopupView.findViewById(R.id.dialog_common_cancel_tv);
        mTvSure = mPopupView.findViewById(R.id.dialog_common_certain_tv);

        // The popup is neither outside-touchable nor focusable, so its button handlers are what
        // close it.
        mPwUpdate.setOutsideTouchable(false);
        mPwUpdate.setFocusable(false);
        mPwUpdate.setContentView(mPopupView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 20%; every close path has to set alpha back to 1f.
        lp.alpha = 0.2f;
        getWindow().setAttributes(lp);
        mPwUpdate.showAtLocation(mPopupView, Gravity.CENTER, 0, 0);

        mTvTitle.setText(title);
        mTvContent.setText(content);
        // The caller's confirm listener has to dismiss the popup and restore alpha itself, as
        // checkUpdate's does.
        mTvSure.setOnClickListener(listener);
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwUpdate.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Routes by SSID: a null SSID asks for Wi-Fi, and a matching substring opens the corresponding
     * screen.
     */
    private View.OnClickListener mRlConnectDeviceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            wifiManager.getWifiState();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
            if (ssid == null) {
                ToastUtil.showShort("请连接WiFi!");
            } else if (ssid.indexOf("CarDVR") != -1) {
                startActivity(new Intent(MainActivity.this, com.pelberix.bsjwifi.ui.activity.MainActivity.class));
            } else if (ssid.indexOf("wifi_camera") != -1) {
                startActivity(new Intent(MainActivity.this, com.jieli.camera168.ui.MainActivity.class));
            } else {
                ToastUtil.showShort("请连接正确的WiFi!");
            }
        }
    };


}
