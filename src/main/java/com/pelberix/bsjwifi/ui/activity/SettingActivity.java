/*
 * Shows the current settings of a connected device and changes them over a command channel. While
 * online, onCreate opens a loading dialog and sendMessage asks ControlManager for thirteen
 * statuses. Each reply arrives as a broadcast that mReceiver stores in a static string field and
 * forwards to handler1 as a numbered message; the handler updates the matching view, marks that
 * reply as seen and posts 1115, and once every reply is seen a delayed 9999 closes the loader.
 * Taps on switches and option dialogs send the new value with ControlManager.sendCommand and
 * update the view at once, without waiting for a reply. Renaming, changing the password or
 * resetting marks the application offline and posts a 15-second countdown (1111) that disconnects
 * and searches for the network again. Where isUpdataSelect has been set, the next successful link
 * in onWiFiState reloads every setting.
 */
package com.pelberix.bsjwifi.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.bsjwifi.MainApplication;
import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.base.BaseActivity;
import com.pelberix.bsjwifi.manager.ControlManager;
import com.pelberix.bsjwifi.ui.dialog.ExpouseDialog;
import com.pelberix.bsjwifi.ui.dialog.ModifyDeviceDialog;
import com.pelberix.bsjwifi.ui.dialog.ModifyDeviceNameDialog;
import com.pelberix.bsjwifi.ui.dialog.ModifyDevicePasswordDialog;
import com.pelberix.bsjwifi.ui.dialog.TwoDialog;
import com.pelberix.bsjwifi.ui.service.CommunicationService;
import com.pelberix.bsjwifi.util.Dbug;
import com.pelberix.bsjwifi.util.PreferencesHelper;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;

/**
 * 类描述:设置页
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, ICommon {


    /**
     * Set again by sendMessage, by both change callbacks and by the reset broadcast, and cleared
     * only by the first 9999 message that follows. While it is true, that 9999 may send 0015 "1"
     * before it closes the loader.
     */
    private boolean isFirst = false;//是否是第一次刚连接设备

    private RelativeLayout mRlWaring;
    private RelativeLayout mBack;//返回

    private TextView mTvName;
    private TextView mTvPwd;
    private Button mBtnName;//修改设备名称
    private Button mBtnPwd;

    private TextView mTv7202;
    private TextView mTvVga2;
    private LinearLayout mLl720;
    private LinearLayout mLlVga;
    private TextView mTvChange;//高级设置
    private ImageView mImBeep; //蜂鸣声

    private ImageView mImPlay;//停车监控
    private ImageView mImSound;//录音
    private ImageView mImShock;//震动
    private RelativeLayout mRlLoopTime;//循环录像
    private RelativeLayout mRlClose;//自动关机
    private RelativeLayout mRlScreensave;//关机画面保留
    private RelativeLayout mRlwhite;//白平衡
    private RelativeLayout mRlNormall;//常亮
    private RelativeLayout mRlHz;//赫兹
    private RelativeLayout mRlExposure;//曝光
    private RelativeLayout mRlLanguage;//语言
    private RelativeLayout mRlFormat;//格式化
    private RelativeLayout mRlDefault;

    private TextView mTvLoopTime;
    private TextView mTvClose;
    private TextView mTvScreensave;
    private TextView mTvWhite;
    private TextView mTvNormall;
    private TextView mTvHz;
    private TextView mTvExposure;
    private TextView mTvLanguage;

    /**
     * Holds the option dialog opened most recently from onClick. Every option listener dismisses
     * it before it reads the tapped id, so it must be assigned before any of those listeners can
     * run.
     */
    private ExpouseDialog exWindow;

    /**
     * Mirror the four switch icons. They start true until a status reply or a tap sets them, and
     * each tap sends the opposite of the current value. For example, with isBeep true a tap sends
     * 3100 "0" and shows switch_off.
     */
    private boolean isSound = true;
    private boolean isShock = true;
    private boolean isBeep = true;
    private boolean isPlay = true;

    /**
     * 1 means the VGA box is selected and 0 means the 720 box is selected. The receiver overwrites
     * it with the device's reply, so a later tap on the box that is already selected sends
     * nothing.
     */
    private int resolution = 1;//图像大小

    /**
     * Filled by upData from the shared preferences keys cur_dev_ssid and cur_dev_pwd, and either
     * may be null.
     */
    private String mOldName;
    private String mOldPassword;

    /**
     * Written only by onWiFiState: true on link code 1 and false on code 2.
     */
    private boolean isOnLine = false;

    private ModifyDeviceDialog modifyDialog; // 修改名称和密码Dialog
    private ModifyDevicePasswordDialog modifyDevicePasswordDialog; // 修改密码Dialog
    private ModifyDeviceNameDialog modifyWifiDialog; // 修改热点名称Dialog
    private TwoDialog twoDialog;

    /**
     * The loader shown while statuses load. onCreate, upDataSetting and handler message 1114 each
     * replace it, and only message 9999 dismisses it.
     */
    private ProgressDialog pdLoading;

    /**
     * There is one flag per status requested in sendMessage. Each flag is set once its reply has
     * been shown, and the 1115 message waits for all thirteen before it schedules the loader's
     * dismissal.
     */
    private boolean BACK_RECODE = false;
    private boolean BACK_SHOCK = false;
    private boolean BACK_RESOLUTION = false;
    private boolean BACK_LOOP = false;
    private boolean BACK_CLOSE = false;
    private boolean BACK_PLAY = false;
    private boolean BACK_BEEP = false;
    private boolean BACK_SCREEN = false;
    private boolean BACK_HZ = false;
    private boolean BACK_EXPOSURE = false;
    private boolean BACK_Language = false;
    private boolean BACK_HAVER = false;
    private boolean BACK_WHITE = false;

    /**
     * True when status 0027 read "1" as this screen opened, or when the loader's close stopped
     * the recording. closeVideo checks it on exit.
     */
    private boolean VIDEO_OPEN = false;

    /**
     * These are static, so the last values received outlive this activity instance. onClick parses
     * them with Integer.valueOf to open each option dialog on the current choice, so a dialog
     * needs the matching reply to have arrived first.
     */
    private static String mWhite;//白平衡
    private static String mExposure; //曝光
    private static String mHz; //赫兹
    private static String mLoop;
    private static String mRecode;
    private static String mShock;
    private static String mVideoSize;
    private static String mPlay;
    private static String mClose;
    private static String mScreen;
    private static String mLanguage;
    private static String mHaver;
    private static String mBeep;

    /**
     * The receiver is registered before any status request goes out. When online, the warning is
     * hidden, the loader is shown and every setting is requested. When offline, the warning is
     * shown and every setting is requested once the link comes up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_infolayout);

        isFirst = true;

        // Has to run after setContentView, because it looks up every view by id in that layout.
        init();

        // Each action in this filter has its own branch in mReceiver. Thirteen of them carry
        // status replies, and the others report format, reset and name or password results.
        IntentFilter filter = new IntentFilter("com.pelberix.wificar.player_special_data");//0014数据
        filter.addAction("com.pelberix.wificar.player_device_connection_success");
        filter.addAction("com.pelberix.wificar.player_get_recording_voice_status");//录音标志
        filter.addAction("com.pelberix.wificar.player_get_sos_shake_status");//震动标志
        filter.addAction("com.pelberix.wificar.player_get_video_size_status");
        filter.addAction("com.pelberix.wificar.player_get_looprecord_status");//循环录像
        filter.addAction("com.pelberix.wificar.player_get_detectdv_status"); //停车检测
        filter.addAction("com.pelberix.wificar.player_get_deepvoice_status");//蜂鸣
        filter.addAction("com.pelberix.wificar.player_get_autoclose_status");//自动关机
        filter.addAction("com.pelberix.wificar.player_get_screensave_status"); //关机画面保留
        filter.addAction("com.pelberix.wificar.player_get_sunny_status"); //赫兹
        filter.addAction("com.pelberix.wificar.player_get_addsunny_status"); //曝光
        filter.addAction("com.pelberix.wificar.player_get_langunesetting_status"); //语言
        filter.addAction("com.pelberix.wificar.player_get_heary_status");//常亮
        filter.addAction("com.pelberix.wificar.player_format_sdcard");

        filter.addAction("com.pelberix.wificar.player_reset_device");
        filter.addAction("com.pelberix.wificar.player_get_whitebalance_status");

        filter.addAction("com.pelberix.wificar.player_change_pwd_success");
        filter.addAction("com.pelberix.wificar.player_change_ssid_success");
        filter.addAction("com.pelberix.wificar.player_change_pwd_failed");
        filter.addAction("com.pelberix.wificar.player_change_ssid_failed");

        registerReceiver(mReceiver, filter);

        if (!mApplication.getIsOffLineMode()) {
            ControlManager.getInstance().requestStatus("1", "50");
            mRlWaring.setVisibility(View.GONE);
            // Opened before initSetting sends the requests. It stays up until handler1 has seen
            // all thirteen replies and the delayed 9999 fires.
            pdLoading = ProgressDialog.show(SettingActivity.this,
                    getString(R.string.dialog_tip),
                    getString(R.string.loading_wait));
            initSetting();
        } else {
            mRlWaring.setVisibility(View.VISIBLE);
            // Nothing was loaded: the link that comes up later loads every setting.
            isUpdataSelect = true;
        }
    }

    /**
     * Requests every status and then samples status 0027 once. VIDEO_OPEN becomes true only when
     * that status reads "1" at this moment.
     */
    private void initSetting() {
        sendMessage();

        // Comparing from the literal means a missing status (null) simply leaves VIDEO_OPEN false.
        if ("1".equals(CommunicationService.getInstance().getDeviceStatus("0027"))) {
            VIDEO_OPEN = true;
        }
    }

    /**
     * Binds every view used later. Each clickable one, including the back button, is routed to the
     * single onClick below.
     */
    private void init() {
        mRlWaring = (RelativeLayout) findViewById(R.id.setting_rl_warring);
        mBack = (RelativeLayout) findViewById(R.id.left_imageview);//返回

        mTvName = (TextView) findViewById(R.id.setting_tv_name);
        mTvPwd = (TextView) findViewById(R.id.setting_tv_pwd);
        mBtnName = (Button) findViewById(R.id.setting_btn_name);
        mBtnPwd = (Button) findViewById(R.id.setting_btn_pwd);

        mTv7202 = (TextView) findViewById(R.id.setting_tv_7202);
        mTvVga2 = (TextView) findViewById(R.id.setting_tv_vga2);
        mLl720 = (LinearLayout) findViewById(R.id.setting_ll_720);
        mLlVga = (LinearLayout) findViewById(R.id.setting_ll_vga);
        mLl720.setOnClickListener(this);
        mLlVga.setOnClickListener(this);

        mTvChange = (TextView) findViewById(R.id.setting_tv_change);
        mTvChange.setOnClickListener(this);

        mImBeep = (ImageView) findViewById(R.id.setting_im_beep);
        mImBeep.setOnClickListener(this);

        mImPlay = (ImageView) findViewById(R.id.setting_im_play_detect);
        mImPlay.setOnClickListener(this);
        mRlLoopTime = (RelativeLayout) findViewById(R.id.setting_rl_loop_time);
        mTvLoopTime = (TextView) findViewById(R.id.setting_tv_loop_recording_time);
        mRlLoopTime.setOnClickListener(this);
        mRlClose = (RelativeLayout) findViewById(R.id.setting_rl_close);
        mTvClose = (TextView) findViewById(R.id.setting_tv_close);
        mRlClose.setOnClickListener(this);
        mRlScreensave = (RelativeLayout) findViewById(R.id.setting_rl_screensave);
        mTvScreensave = (TextView) findViewById(R.id.setting_tv_screensave);
        mRlScreensave.setOnClickListener(this);
        mRlwhite = (RelativeLayout) findViewById(R.id.setting_rl_white);
        mTvWhite = (TextView) findViewById(R.id.setting_tv_white);
        mRlwhite.setOnClickListener(this);
        mRlNormall = (RelativeLayout) findViewById(R.id.setting_rl_normall);
        mTvNormall = (TextView) findViewById(R.id.setting_tv_normall);
        mRlNormall.setOnClickListener(this);
        mRlHz = (RelativeLayout) findViewById(R.id.setting_rl_hz);
        mTvHz = (TextView) findViewById(R.id.setting_tv_hz);
        mRlHz.setOnClickListener(this);
        mRlExposure = (RelativeLayout) findViewById(R.id.setting_rl_exposure);
        mTvExposure = (TextView) findViewById(R.id.setting_tv_exposure);
        mRlExposure.setOnClickListener(this);
        mRlLanguage = (RelativeLayout) findViewById(R.id.setting_rl_language);
        mTvLanguage = (TextView) findViewById(R.id.setting_tv_language);
        mRlLanguage.setOnClickListener(this);
        mRlFormat = (RelativeLayout) findViewById(R.id.setting_rl_format);
        mRlDefault = (RelativeLayout) findViewById(R.id.setting_rl_default);
        mRlFormat.setOnClickListener(this);
        mRlDefault.setOnClickListener(this);

        mImSound = (ImageView) findViewById(R.id.setting_im_sound);
        mImShock = (ImageView) findViewById(R.id.setting_im_shock);
        mImSound.setOnClickListener(this);
        mImShock.setOnClickListener(this);//震动

        mBtnName.setOnClickListener(this);
        mBtnPwd.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    /**
     * The CHANGE pair holds the result the combined change dialog reported for name and password.
     * The SUCESS pair holds what the device broadcast back. Handler message 1 proceeds only when
     * both pairs match.
     */
    private boolean SUCESS_CHANGE_PWD = false;
    private boolean SUCESS_CHANGE_SSID = false;
    private boolean CHANGE_SSID = false;
    private boolean CHANGE_PWD = false;
    /**
     * True when a reload of every setting is owed to the next successful link. It is set by
     * offline start, reset confirmation and a matched name or password change, and it is cleared
     * by upDataSetting.
     */
    private boolean isUpdataSelect = false;

    /**
     * pd is the countdown dialog from changeWiFi, closed by message 1111. pdFormat is closed by
     * the format broadcast.
     */
    private ProgressDialog pd;
    private ProgressDialog pdFormat;//格式化

    /**
     * 15s倒计时
     */
    public void changeWiFi() {
        // Shows the waiting dialog and then posts 1111 with a delay of 15 * 1000 = 15000 ms. When
        // it fires, the handler closes this dialog, disconnects and searches for the network
        // again. Every caller also marks the application offline right after this call.
        pd = ProgressDialog.show(SettingActivity.this,
                getString(R.string.dialog_tip),
                getString(R.string.close_wait));
        handler1.sendEmptyMessageDelayed(1111, 15 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the name and password shown follow whatever the
        // preferences hold now.
        upData();
    }

    /**
     * 修改设备名称和密码
     */
    private void onChangeNamePwd() {
        // Clears the results of any earlier round, so that stale success flags cannot satisfy the
        // check in handler message 1 for this new change.
        SUCESS_CHANGE_PWD = false;
        SUCESS_CHANGE_SSID = false;
        CHANGE_SSID = false;
        CHANGE_PWD = false;

        modifyDialog = ModifyDeviceDialog.newInstance();
        modifyDialog.setOnEndListener(mOnChangeListener);// 修改名称密码回调
        modifyDialog.show(getFragmentManager(), "ModifyDeviceDialog");
    }

    @Override
    public void onClick(View v) {
        // Apart from back, every branch first requires the application to be online. Otherwise it
        // only shows the please_connect toast and sends nothing.
        int id = v.getId();
        if (id == R.id.left_imageview) {//返回
            finish();
        } else if (id == R.id.setting_tv_change) {//一键修改
            if (!mApplication.getIsOffLineMode()) {
                onChangeNamePwd();
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_im_play_detect) {//停车监控
            if (!mApplication.getIsOffLineMode()) {
                // The icon and local flag change at once and the command goes out without waiting
                // for a reply. The next status reply (message 3010) can set them back to what the
                // device reports.
                if (isPlay) {
                    isPlay = false;
                    mImPlay.setImageResource(R.mipmap.switch_off);
                    ControlManager.getInstance().sendCommand("1", "3010", "0");
                } else {
                    isPlay = true;
                    mImPlay.setImageResource(R.mipmap.switch_on);
                    ControlManager.getInstance().sendCommand("1", "3010", "1");
                }
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_im_beep) {//蜂鸣声
            if (!mApplication.getIsOffLineMode()) {
                if (isBeep) {
                    isBeep = false;
                    mImBeep.setImageResource(R.mipmap.switch_off);
                    ControlManager.getInstance().sendCommand("1", "3100", "0");
                } else {
                    isBeep = true;
                    mImBeep.setImageResource(R.mipmap.switch_on);
                    ControlManager.getInstance().sendCommand("1", "3100", "1");
                }
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_loop_time) {//循环录像
            if (!mApplication.getIsOffLineMode()) {
                // All eight option dialogs are anchored to mRlExposure. Each gets its own
                // listener, a distinct type number from 1 to 8 in the order of these branches, and
                // the current value parsed from the stored reply.
                exWindow = new ExpouseDialog(this, looptimeOnClick, mRlExposure,
                        1, Integer.valueOf(mLoop));
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_close) {//自动关机
            if (!mApplication.getIsOffLineMode()) {
                exWindow = new ExpouseDialog(this, closeOnClick, mRlExposure,
                        2, Integer.valueOf(mClose));
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_screensave) {//关机画面保留
            if (!mApplication.getIsOffLineMode()) {
                exWindow = new ExpouseDialog(this, screensaveOnClick, mRlExposure,
                        3, Integer.valueOf(mScreen));
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_white) {//白平衡
            if (!mApplication.getIsOffLineMode()) {
                exWindow = new ExpouseDialog(this, whiteOnClick, mRlExposure,
                        4, Integer.valueOf(mWhite));
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_normall) {//常亮
            if (!mApplication.getIsOffLineMode()) {
                exWindow = new ExpouseDialog(this, normallOnClick, mRlExposure,
                        5, Integer.valueOf(mHaver));

            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_hz) {//赫兹
            if (!mApplication.getIsOffLineMode()) {
                exWindow = new ExpouseDialog(this, hzOnClick, mRlExposure,
                        6, Integer.valueOf(mHz));
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_exposure) {//曝光
            if (!mApplication.getIsOffLineMode()) {
                exWindow = new ExpouseDialog(this, expouseOnClick, mRlExposure,
                        7, Integer.valueOf(mExposure));
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_language) {//语言
            if (!mApplication.getIsOffLineMode()) {
                exWindow = new ExpouseDialog(this, languageOnClick, mRlExposure,
                        8, Integer.valueOf(mLanguage));
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_default) {//恢复默认设置
            if (!mApplication.getIsOffLineMode()) {
                // This status request goes out before the confirmation dialog appears, whichever
                // button is then pressed. The reset command itself is sent only from
                // defaultListener.
                CommandHub.getInstance().requestStatus("2","0600");
                Dbug.i("SettingActivity","-------已发送命令：0600");
                showDefault();
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_rl_format) {//格式化
            if (!mApplication.getIsOffLineMode()) {
                showFormat();
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_ll_vga) {//vga
            if (!mApplication.getIsOffLineMode()) {
                // Only a change sends command 2000. Here value "1" selects VGA, and the colours
                // and backgrounds swap the same way handler message 1113 draws them.
                if (resolution != 1) {
                    resolution = 1;
                    ControlManager.getInstance().sendCommand("1", "2000", "1");
                    mTvVga2.setTextColor(getResources().getColor(R.color.text_white));
                    mLlVga.setBackgroundResource(R.mipmap.btn_select_sense);
                    mTv7202.setTextColor(getResources().getColor(R.color.setting_normal2));
                    mLl720.setBackgroundResource(R.mipmap.btn_no_select_sense);
                }
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_ll_720) {//720
            if (!mApplication.getIsOffLineMode()) {
                if (resolution != 0) {
                    resolution = 0;
                    ControlManager.getInstance().sendCommand("1", "2000", "0");
                    mTv7202.setTextColor(getResources().getColor(R.color.text_white));
                    mLl720.setBackgroundResource(R.mipmap.btn_select_sense);
                    mTvVga2.setTextColor(getResources().getColor(R.color.setting_normal2));
                    mLlVga.setBackgroundResource(R.mipmap.btn_no_select_sense);
                }
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_btn_name) {//修改设备名称
            if (!mApplication.getIsOffLineMode()) {
                // Single-field rename. Its callback starts the reconnect directly, with no
                // matching of device broadcasts as the combined dialog path does.
                modifyWifiDialog = ModifyDeviceNameDialog.newInstance();
                modifyWifiDialog.setOnEndListener(mOnEndListener); // 设置回调
                modifyWifiDialog.show(getFragmentManager(), "ModifyDeviceNameDialog");
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_btn_pwd) {//修改设备密码
            if (!mApplication.getIsOffLineMode()) {
                modifyDevicePasswordDialog = ModifyDevicePasswordDialog.newInstance();
                modifyDevicePasswordDialog.setOnEndListener(mOnEndPwdListener); // 设置回调
                modifyDevicePasswordDialog.show(getFragmentManager(), "ModifyDevicePasswordDialog");
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_im_sound) {//录音
            if (!mApplication.getIsOffLineMode()) {
                if (isSound) {
                    mImSound.setImageResource(R.mipmap.switch_off);
                    ControlManager.getInstance().sendCommand("1", "3101", "0");//关闭
                    isSound = false;
                } else {
                    mImSound.setImageResource(R.mipmap.switch_on);
                    ControlManager.getInstance().sendCommand("1", "3101", "1");//打开
                    isSound = true;
                }
            } else {
                showToast(getString(R.string.please_connect));
            }
        } else if (id == R.id.setting_im_shock) {//震动
            if (!mApplication.getIsOffLineMode()) {
                // Only "0" and "1" are sent from here, although the shock reply handler also
                // treats "2" and "3" as on.
                if (isShock) {
                    isShock = false;
                    ControlManager.getInstance().sendCommand("1", "2008", "0");
                    mImShock.setImageResource(R.mipmap.switch_off);
                } else {
                    isShock = true;
                    ControlManager.getInstance().sendCommand("1", "2008", "1");//打开震动
                    mImShock.setImageResource(R.mipmap.switch_on);
                }
            } else {
                showToast(getString(R.string.please_connect));
            }
        }
    }

    /**
     * 循环录像事件
     */
    private View.OnClickListener looptimeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is closed first on every tap, even if the id matches no option. The loop
            // list starts at dialog_expouse__2, so __2, __1 and _0 send 1, 2 and 3, matching
            // handler message 2002.
            exWindow.dismiss();
            int id = view.getId();
            if (id == R.id.dialog_expouse__2) {
                ControlManager.getInstance().sendCommand("1", "2002", "1");
                mTvLoopTime.setText(getString(R.string.min_1));
            } else if (id == R.id.dialog_expouse__1) {
                ControlManager.getInstance().sendCommand("1", "2002", "2");
                mTvLoopTime.setText(getString(R.string.min_2));
            } else if (id == R.id.dialog_expouse_0) {
                ControlManager.getInstance().sendCommand("1", "2002", "3");
                mTvLoopTime.setText(getString(R.string.min_3));
            }
        }
    };

    /**
     * 自动关机事件
     */
    private View.OnClickListener closeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exWindow.dismiss();
            int id = view.getId();
            // The option ids map to values in order: __3 to 0, __2 to 1, __1 to 2 and _0 to 3.
            // Handler message 3001 uses the same labels for the same values, so both must change
            // together.
            if (id == R.id.dialog_expouse__3) {
                ControlManager.getInstance().sendCommand("1", "3001", "0");
                mTvClose.setText(getString(R.string.setting_s0));
            } else if (id == R.id.dialog_expouse__2) {
                ControlManager.getInstance().sendCommand("1", "3001", "1");
                mTvClose.setText(getString(R.string.setting_s1));
            } else if (id == R.id.dialog_expouse__1) {
                ControlManager.getInstance().sendCommand("1", "3001", "2");
                mTvClose.setText(getString(R.string.setting_s2));
            } else if (id == R.id.dialog_expouse_0) {
                ControlManager.getInstance().sendCommand("1", "3001", "3");
                mTvClose.setText(getString(R.string.setting_s3));
            }
        }
    };

    /**
     * 关机画面保留事件
     */
    private View.OnClickListener screensaveOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exWindow.dismiss();
            int id = view.getId();
            // The labels do not follow the value order: 1 shows setting_s3, 2 shows min_1 and 3
            // shows min_2. Handler message 3002 repeats exactly this mapping.
            if (id == R.id.dialog_expouse__3) {
                ControlManager.getInstance().sendCommand("1", "3002", "0");
                mTvScreensave.setText(getString(R.string.setting_s0));
            } else if (id == R.id.dialog_expouse__2) {
                ControlManager.getInstance().sendCommand("1", "3002", "1");
                mTvScreensave.setText(getString(R.string.setting_s3));
            } else if (id == R.id.dialog_expouse__1) {
                ControlManager.getInstance().sendCommand("1", "3002", "2");
                mTvScreensave.setText(getString(R.string.min_1));
            } else if (id == R.id.dialog_expouse_0) {
                ControlManager.getInstance().sendCommand("1", "3002", "3");
                mTvScreensave.setText(getString(R.string.min_2));
            }
        }
    };

    /**
     * 白平衡事件
     */
    private View.OnClickListener whiteOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exWindow.dismiss();
            int id = view.getId();
            // Five options. Value n shows white_(n+1), so tapping dialog_expouse_0 sends 3 and
            // shows white_4, the same as handler message 18.
            if (id == R.id.dialog_expouse__3) {
                ControlManager.getInstance().sendCommand("1", "1003", "0");
                mTvWhite.setText(getString(R.string.white_1));
            } else if (id == R.id.dialog_expouse__2) {
                ControlManager.getInstance().sendCommand("1", "1003", "1");
                mTvWhite.setText(getString(R.string.white_2));
            } else if (id == R.id.dialog_expouse__1) {
                ControlManager.getInstance().sendCommand("1", "1003", "2");
                mTvWhite.setText(getString(R.string.white_3));
            } else if (id == R.id.dialog_expouse_0) {
                ControlManager.getInstance().sendCommand("1", "1003", "3");
                mTvWhite.setText(getString(R.string.white_4));
            } else if (id == R.id.dialog_expouse_1) {
                ControlManager.getInstance().sendCommand("1", "1003", "4");
                mTvWhite.setText(getString(R.string.white_5));
            }
        }
    };

    /**
     * 常亮事件
     */
    private View.OnClickListener normallOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exWindow.dismiss();
            int id = view.getId();
            // Value 0 reuses the setting_s0 label that the auto-close and screen-save lists also
            // use. Values 1 to 3 have their own normall labels, as in handler message 2009.
            if (id == R.id.dialog_expouse__3) {
                ControlManager.getInstance().sendCommand("1", "2009", "0");
                mTvNormall.setText(getString(R.string.setting_s0));
            } else if (id == R.id.dialog_expouse__2) {
                ControlManager.getInstance().sendCommand("1", "2009", "1");
                mTvNormall.setText(getString(R.string.normall_1));
            } else if (id == R.id.dialog_expouse__1) {
                ControlManager.getInstance().sendCommand("1", "2009", "2");
                mTvNormall.setText(getString(R.string.normall_2));
            } else if (id == R.id.dialog_expouse_0) {
                ControlManager.getInstance().sendCommand("1", "2009", "3");
                mTvNormall.setText(getString(R.string.normall_3));
            }
        }
    };

    /**
     * 赫兹事件
     */
    private View.OnClickListener hzOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exWindow.dismiss();
            int id = view.getId();
            // Only two options. Tapping __3 sends "0" and shows 50Hz, and tapping __2 sends "1"
            // and shows 60Hz. Other ids are ignored after the dismiss.
            if (id == R.id.dialog_expouse__3) {
                ControlManager.getInstance().sendCommand("1", "3008", "0");
                mTvHz.setText("50Hz");
            } else if (id == R.id.dialog_expouse__2) {
                ControlManager.getInstance().sendCommand("1", "3008", "1");
                mTvHz.setText("60Hz");
            }
        }
    };

    /**
     * 曝光事件
     */
    private View.OnClickListener expouseOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exWindow.dismiss();
            int id = view.getId();
            // The value sent is the index from 0 to 6, and the label is that index minus 3. For
            // example, tapping __1 sends "2" and shows "-1", the same as handler message 3000
            // shows for a reply of 2.
            if (id == R.id.dialog_expouse__3) {
                ControlManager.getInstance().sendCommand("1", "3000", "0");
                mTvExposure.setText("-3");
            } else if (id == R.id.dialog_expouse__2) {
                ControlManager.getInstance().sendCommand("1", "3000", "1");
                mTvExposure.setText("-2");
            } else if (id == R.id.dialog_expouse__1) {
                ControlManager.getInstance().sendCommand("1", "3000", "2");
                mTvExposure.setText("-1");
            } else if (id == R.id.dialog_expouse_0) {
                ControlManager.getInstance().sendCommand("1", "3000", "3");
                mTvExposure.setText("0");
            } else if (id == R.id.dialog_expouse_1) {
                ControlManager.getInstance().sendCommand("1", "3000", "4");
                mTvExposure.setText("1");
            } else if (id == R.id.dialog_expouse_2) {
                ControlManager.getInstance().sendCommand("1", "3000", "5");
                mTvExposure.setText("2");
            } else if (id == R.id.dialog_expouse_3) {
                ControlManager.getInstance().sendCommand("1", "3000", "6");
                mTvExposure.setText("3");
            }
        }
    };

    /**
     * 语言事件
     */
    private View.OnClickListener languageOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exWindow.dismiss();
            int id = view.getId();
            // Values 0 to 4 map to the language labels in the same order as handler message 3006.
            if (id == R.id.dialog_expouse__3) {
                ControlManager.getInstance().sendCommand("1", "3006", "0");
                mTvLanguage.setText(getString(R.string.language_cha));
            } else if (id == R.id.dialog_expouse__2) {
                ControlManager.getInstance().sendCommand("1", "3006", "1");
                mTvLanguage.setText(getString(R.string.language_chi));
            } else if (id == R.id.dialog_expouse__1) {
                ControlManager.getInstance().sendCommand("1", "3006", "2");
                mTvLanguage.setText(getString(R.string.language_eng));
            } else if (id == R.id.dialog_expouse_0) {
                ControlManager.getInstance().sendCommand("1", "3006", "3");
                mTvLanguage.setText(getString(R.string.language_deu));
            } else if (id == R.id.dialog_expouse_1) {
                ControlManager.getInstance().sendCommand("1", "3006", "4");
                mTvLanguage.setText(getString(R.string.language_jap));
            }
        }
    };

    /**
     * 修改设备wifi名称回调
     */
    final ModifyDeviceNameDialog.OnEndListener mOnEndListener = new ModifyDeviceNameDialog.OnEndListener() {
        @Override
        public void OnEnd(boolean isEditSuccess) {
            // On success the reconnect starts at once. Unlike handler message 1, this path leaves
            // isUpdataSelect as it was, so the settings reload after reconnecting only if it was
            // already set.
            if (isEditSuccess) {
                changeWiFi();
                mApplication.setIsOffLineMode(true);
                mApplication.setRealCamera(false);
            }
        }
    };

    /**
     * 修改设备wifi密码回调
     */
    final ModifyDevicePasswordDialog.mOnEndPwdListener mOnEndPwdListener = new ModifyDevicePasswordDialog.mOnEndPwdListener() {
        @Override
        public void OnEnd(boolean isEditSuccess) {
            // Same sequence as the rename callback: countdown, then offline mode with the real
            // camera flag cleared.
            if (isEditSuccess) {
                changeWiFi();
                mApplication.setIsOffLineMode(true);
                mApplication.setRealCamera(false);
            }
        }
    };

    /**
     * 修改设备名称密码回调
     */
    final ModifyDeviceDialog.OnChangeListener mOnChangeListener = new ModifyDeviceDialog.OnChangeListener() {
        @Override
        public void ChangePwd(boolean isSuccess) {
            // Records only what the dialog reports. The reconnect waits for the device's success
            // broadcast to match these flags in handler message 1.
            isFirst = true;
            CHANGE_PWD = isSuccess;
        }

        @Override
        public void ChangeSsid(boolean isSuccess) {
            isFirst = true;
            CHANGE_SSID = isSuccess;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregistering here matches the registration in onCreate, and pending messages are dropped
     * with the dialogs they close. closeVideo runs only while online.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with registerReceiver in onCreate. Calling it a second time would throw
        // IllegalArgumentException.
        unregisterReceiver(mReceiver);
        handler1.removeCallbacksAndMessages(null);

        if (!mApplication.getIsOffLineMode()) {
            closeVideo();
        }
    }

    private void closeVideo() {
        // Acts only when recording was seen as active earlier and status 0027 no longer reads "1".
        // In that case it sends 0014 "1".
        if (VIDEO_OPEN) {
            if (!CommunicationService.getInstance().getDeviceStatus("0027").equals("1")) {
                ControlManager.getInstance().sendCommand("1", "0014", "1");
            }
        }
    }

    /**
     * The no-argument Handler binds to the main looper here, and receivers registered without a
     * scheduler also run there. Because of that, every message below and every flag it touches is
     * handled on the UI thread.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 18://白平衡
                    // Value n from 0 to 4 shows white_(n+1). A value outside that range leaves the
                    // text unchanged but still counts as received.
                    switch (Integer.valueOf(mWhite)) {
                        case 0:
                            mTvWhite.setText(getString(R.string.white_1));
                            break;
                        case 1:
                            mTvWhite.setText(getString(R.string.white_2));
                            break;
                        case 2:
                            mTvWhite.setText(getString(R.string.white_3));
                            break;
                        case 3:
                            mTvWhite.setText(getString(R.string.white_4));
                            break;
                        case 4:
                            mTvWhite.setText(getString(R.string.white_5));
                            break;
                        default:
                            break;
                    }
                    // The flag is set whatever the value was, and then 1115 re-checks whether all
                    // thirteen replies have now been seen.
                    BACK_WHITE = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 2009://常亮
                    switch (Integer.valueOf(mHaver)) {
                        case 0:
                            mTvNormall.setText(getString(R.string.setting_s0));
                            break;
                        case 1:
                            mTvNormall.setText(getString(R.string.normall_1));
                            break;
                        case 2:
                            mTvNormall.setText(getString(R.string.normall_2));
                            break;
                        case 3:
                            mTvNormall.setText(getString(R.string.normall_3));
                            break;
                        default:
                            break;
                    }
                    BACK_HAVER = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3006://语言
                    switch (Integer.valueOf(mLanguage)) {
                        case 0:
                            mTvLanguage.setText(getString(R.string.language_cha));
                            break;
                        case 1:
                            mTvLanguage.setText(getString(R.string.language_chi));
                            break;
                        case 2:
                            mTvLanguage.setText(getString(R.string.language_eng));
                            break;
                        case 3:
                            mTvLanguage.setText(getString(R.string.language_deu));
                            break;
                        case 4:
                            mTvLanguage.setText(getString(R.string.language_jap));
                            break;
                        default:
                            break;
                    }
                    BACK_Language = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3002://关机画面保留
                    switch (Integer.valueOf(mScreen)) {
                        case 0:
                            mTvScreensave.setText(getString(R.string.setting_s0));
                            break;
                        case 1:
                            mTvScreensave.setText(getString(R.string.setting_s3));
                            break;
                        case 2:
                            mTvScreensave.setText(getString(R.string.min_1));
                            break;
                        case 3:
                            mTvScreensave.setText(getString(R.string.min_2));
                            break;
                        default:
                            break;
                    }
                    BACK_SCREEN = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3001://自动关机
                    switch (Integer.valueOf(mClose)) {
                        case 0:
                            mTvClose.setText(getString(R.string.setting_s0));
                            break;
                        case 1:
                            mTvClose.setText(getString(R.string.setting_s1));
                            break;
                        case 2:
                            mTvClose.setText(getString(R.string.setting_s2));
                            break;
                        case 3:
                            mTvClose.setText(getString(R.string.setting_s3));
                            break;
                        default:
                            break;
                    }
                    BACK_CLOSE = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3100://蜂鸣声
                    // Only "0" and "1" move the switch. Any other reply leaves both the icon and
                    // isBeep unchanged but still marks the reply as received.
                    if ("0".equals(mBeep)) {
                        mImBeep.setImageResource(R.mipmap.switch_off);
                        isBeep = false;
                    } else if ("1".equals(mBeep)) {
                        isBeep = true;
                        mImBeep.setImageResource(R.mipmap.switch_on);
                    }
                    BACK_BEEP = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3010://停车检测
                    if ("0".equals(mPlay)) {
                        mImPlay.setImageResource(R.mipmap.switch_off);
                        isPlay = false;
                    } else if ("1".equals(mPlay)) {
                        isPlay = true;
                        mImPlay.setImageResource(R.mipmap.switch_on);
                    }
                    BACK_PLAY = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 1116://录音
                    if ("0".equals(mRecode)) {
                        mImSound.setImageResource(R.mipmap.switch_off);
                        isSound = false;
                    } else if ("1".equals(mRecode)) {
                        isSound = true;
                        mImSound.setImageResource(R.mipmap.switch_on);
                    }
                    BACK_RECODE = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 1117://震动
                    // Any non-zero value from 1 to 3 shows the switch as on. For example, a reply
                    // of "2" sets isShock true, so the next tap sends 2008 "0".
                    if ("0".equals(mShock)) {
                        mImShock.setImageResource(R.mipmap.switch_off);
                        isShock = false;
                    } else if ("1".equals(mShock)) {
                        isShock = true;
                        mImShock.setImageResource(R.mipmap.switch_on);
                    } else if ("2".equals(mShock)) {
                        isShock = true;
                        mImShock.setImageResource(R.mipmap.switch_on);
                    } else if ("3".equals(mShock)) {
                        isShock = true;
                        mImShock.setImageResource(R.mipmap.switch_on);
                    }
                    BACK_SHOCK = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 1113://分辨率
                    // Draws the selection only. The receiver has already copied the same value
                    // into resolution, and a reply other than "0" or "1" leaves both boxes as they
                    // were.
                    if ("1".equals(mVideoSize)) {
                        mTvVga2.setTextColor(getResources().getColor(R.color.text_white));
                        mLlVga.setBackgroundResource(R.mipmap.btn_select_sense);
                        mTv7202.setTextColor(getResources().getColor(R.color.setting_normal2));
                        mLl720.setBackgroundResource(R.mipmap.btn_no_select_sense);
                    } else if ("0".equals(mVideoSize)) {
                        mTv7202.setTextColor(getResources().getColor(R.color.text_white));
                        mLl720.setBackgroundResource(R.mipmap.btn_select_sense);
                        mTvVga2.setTextColor(getResources().getColor(R.color.setting_normal2));
                        mLlVga.setBackgroundResource(R.mipmap.btn_no_select_sense);
                    }
                    BACK_RESOLUTION = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 1111:
                    // Fires 15 s after changeWiFi. The null check covers the case where the dialog
                    // was never created. The disconnect and the new search are left to the base
                    // activity.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    disconnectDevice();
                    searchWiFiBySetting();
                    break;
                // 0015 "1" goes out only on the first dismissal after isFirst was set, and only
                // when 0027 reads "1"; closeVideo then starts recording again on exit. Later 9999
                // messages just close the loader.
                case 9999:
                    if (isFirst) {
                        isFirst = false;
                        if ("1".equals(CommunicationService.getInstance().getDeviceStatus("0027"))) {
                            VIDEO_OPEN = true;
                            ControlManager.getInstance().sendCommand("1", "0015", "1");
                        }
                    }
                    if (pdLoading != null) {
                        pdLoading.dismiss();
                    }
                    break;
                case 1112://离线
                    // Marks both name and password as unavailable. This is the same text upData
                    // and onWiFiState show while offline.
                    mTvName.setText(getString(R.string.err_mod));
                    mTvPwd.setText(getString(R.string.err_mod));
                    break;
                case 1114:
                    // Reopens the loader and stores it in pdLoading, so that the next 9999 closes
                    // this one.
                    pdLoading = ProgressDialog.show(SettingActivity.this,
                            getString(R.string.dialog_tip),
                            getString(R.string.loading_wait));
                    break;
                case 2002://循环录像
                    // Loop values start at 1, so a reply of 0 leaves the text unchanged.
                    switch (Integer.valueOf(mLoop)) {
                        case 1:
                            mTvLoopTime.setText(getString(R.string.min_1));
                            break;
                        case 2:
                            mTvLoopTime.setText(getString(R.string.min_2));
                            break;
                        case 3:
                            mTvLoopTime.setText(getString(R.string.min_3));
                            break;
                        default:
                            break;
                    }
                    BACK_LOOP = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3008://赫兹
                    switch (Integer.valueOf(mHz)) {
                        case 0:
                            mTvHz.setText("50Hz");
                            break;
                        case 1:
                            mTvHz.setText("60Hz");
                            break;
                        default:
                            break;
                    }
                    BACK_HZ = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3000://曝光
                    // The label is the reply minus 3. For example, a reply of 6 shows "3" and a
                    // reply of 0 shows "-3".
                    switch (Integer.valueOf(mExposure)) {
                        case 0:
                            mTvExposure.setText("-3");
                            break;
                        case 1:
                            mTvExposure.setText("-2");
                            break;
                        case 2:
                            mTvExposure.setText("-1");
                            break;
                        case 3:
                            mTvExposure.setText("0");
                            break;
                        case 4:
                            mTvExposure.setText("1");
                            break;
                        case 5:
                            mTvExposure.setText("2");
                            break;
                        case 6:
                            mTvExposure.setText("3");
                            break;
                        default:
                            break;
                    }
                    BACK_EXPOSURE = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 1115://所有状态都已返回后延时关闭加载框
                    // Removing a pending 9999 first keeps only one dismissal queued. If the
                    // thirteenth reply arrives at 0 s the loader closes at 4 s, and a later repeat
                    // reply at 1 s moves that to 5 s.
                    if (BACK_WHITE && BACK_HAVER && BACK_Language && BACK_EXPOSURE && BACK_HZ && BACK_RECODE && BACK_RESOLUTION && BACK_SHOCK && BACK_LOOP && BACK_PLAY && BACK_BEEP && BACK_CLOSE && BACK_SCREEN) {
                        handler1.removeMessages(9999);
                        handler1.sendEmptyMessageDelayed(9999, 4000);
                    }
                    break;
                case 1://名称/密码修改结果
                    // Runs after each success broadcast. If only the SSID was changed, then
                    // CHANGE_SSID and SUCESS_CHANGE_SSID are both true and both password flags are
                    // false, so the first broadcast passes. If both were changed, the first
                    // broadcast leaves one pair unequal and the second one completes it.
                    if (CHANGE_PWD == SUCESS_CHANGE_PWD && CHANGE_SSID == SUCESS_CHANGE_SSID) {
                        isUpdataSelect = true;
                        // Sends 0035 "1" before the countdown starts and the application is marked
                        // offline, which is the same order the reset broadcast uses.
                        ControlManager.getInstance().sendCommand("1", "0035", "1");
                        changeWiFi();
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);

                        showToastLong(getString(R.string.sucess_mod));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 收到命令数据
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Every status branch copies param[0] into its static field and then posts the handler
            // message that draws it. Drawing stays in handler1, and the receiver only stores
            // values.
            String action = intent.getAction();
            if (action.equals("com.pelberix.wificar.player_special_data")) {//收到status数据
                // A special-data broadcast whose command is 0014 is answered with 0015 "1". All
                // other commands are ignored.
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("special_state");
                String[] params = mStateInfo.getParam();
                String param = params[0];
                if (mStateInfo.getCmdNumber().equals("0014")) {

                    ControlManager.getInstance().sendCommand("1", "0015", "1");
                }
            } else if (action.equals("com.pelberix.wificar.player_get_video_size_status")) {//分辨率
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_video_size_status");
                mVideoSize = mStateInfo.getParam()[0];
                // Copies the reply into resolution here, not in the handler, so onClick compares
                // taps against the device's value.
                resolution = Integer.valueOf(mVideoSize);
                handler1.sendEmptyMessage(1113);
            } else if (action.equals("com.pelberix.wificar.player_get_recording_voice_status")) {//录音
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_recording_voice_status");
                mRecode = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(1116);
            } else if (action.equals("com.pelberix.wificar.player_get_sos_shake_status")) {//震动
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_sos_shake_status");
                mShock = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(1117);
            } else if (action.equals("com.pelberix.wificar.player_get_looprecord_status")) {//循环录像
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_looprecord_status");
                mLoop = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(2002);
            } else if (action.equals("com.pelberix.wificar.player_get_detectdv_status")) {//停车检测
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_detectdv_status");
                mPlay = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3010);
            } else if (action.equals("com.pelberix.wificar.player_get_deepvoice_status")) {//蜂鸣声
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_deepvoice_status");
                mBeep = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3100);
            } else if (action.equals("com.pelberix.wificar.player_get_autoclose_status")) {//自动关机
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_autoclose_status");
                mClose = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3001);
            } else if (action.equals("com.pelberix.wificar.player_get_screensave_status")) {//关机画面保留
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_screensave_status");
                mScreen = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3002);
            } else if (action.equals("com.pelberix.wificar.player_get_sunny_status")) {//赫兹
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_sunny_status");
                mHz = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3008);
            } else if (action.equals("com.pelberix.wificar.player_get_addsunny_status")) {//曝光
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_addsunny_status");
                mExposure = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3000);
            } else if (action.equals("com.pelberix.wificar.player_get_langunesetting_status")) {//语言
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_langunesetting_status");
                mLanguage = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3006);
            } else if (action.equals("com.pelberix.wificar.player_get_heary_status")) {//常亮
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_heary_status");
                mHaver = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(2009);
            } else if (action.equals("com.pelberix.wificar.player_get_whitebalance_status")) {//白平衡
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_whitebalance_status");
                mWhite = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(18);
            } else if (action.equals("com.pelberix.wificar.player_format_sdcard")) {//格式化完成
                // pdFormat exists only if the format was started from this screen. The toast and
                // the static MainActivity flag are set in every case.
                if (pdFormat != null) {
                    pdFormat.dismiss();
                }
                showToastLong(getString(R.string.format_success));
                MainActivity.CLEAN_ALL = true;
            } else if (action.equals("com.pelberix.wificar.player_reset_device")) {//恢复出厂设置
                // isFirst is raised again so the first loader dismissal after reconnecting repeats
                // the recording check. The sequence then matches a confirmed name or password
                // change: 0035, countdown and offline mode.
                isFirst = true;
                showToastLong(getString(R.string.reset_success));
                ControlManager.getInstance().sendCommand("1", "0035", "1");
                changeWiFi();
                mApplication.setIsOffLineMode(true);
                mApplication.setRealCamera(false);
            } else if (action.equals("com.pelberix.wificar.player_change_pwd_success")) {
                // Posts message 1 rather than reconnecting directly, so the check can wait for the
                // other change's broadcast when both were changed.
                SUCESS_CHANGE_PWD = true;
                handler1.sendEmptyMessage(1);
            } else if (action.equals("com.pelberix.wificar.player_change_ssid_success")) {
                SUCESS_CHANGE_SSID = true;
                handler1.sendEmptyMessage(1);
            } else if (action.equals("com.pelberix.wificar.player_change_pwd_failed")) {
                // A failure only clears the flag and shows a toast, and it posts no message. With
                // the flags unequal, message 1 will not start the reconnect for this round.
                SUCESS_CHANGE_PWD = false;
                showToastLong(getString(R.string.pwd_change_err));
            } else if (action.equals("com.pelberix.wificar.player_change_ssid_failed")) {
                SUCESS_CHANGE_SSID = false;
                showToastLong(getString(R.string.name_change_err));
            }
        }
    };

    @Override
    public void onWiFiState(boolean currentState, int errorCode) {
        super.onWiFiState(currentState, errorCode);
        // Only codes 1 (link up) and 2 (link lost) are handled, and any other code is ignored.
        switch (errorCode) {
            case 1:
                upData();
                if (isUpdataSelect) {
                    // Reloads all settings once when a reload is owed. The guard repeats the check
                    // that upDataSetting also makes.
                    upDataSetting(isUpdataSelect);
                }
                isOnLine = true;
                mRlWaring.setVisibility(View.GONE);
                break;
            case 2:
                // The link error itself is left to the base activity. This screen then shows the
                // warning bar and the offline text.
                connectError();

                isOnLine = false;
                mRlWaring.setVisibility(View.VISIBLE);
                mTvName.setText(getString(R.string.err_mod));
                mTvPwd.setText(getString(R.string.err_mod));
                break;
            default:
                break;
        }
    }

    /**
     * Requests all thirteen statuses in one pass. Each one has a receiver branch and a BACK flag,
     * so adding a status here needs both of those or the loader will never close.
     */
    private void sendMessage() {
        // Raised before the requests, so the 9999 that follows this load can repeat the recording
        // check.
        isFirst = true;

        ControlManager.getInstance().requestStatus("1", "2000");//VGA，720
        ControlManager.getInstance().requestStatus("1", "2008");//震动
        ControlManager.getInstance().requestStatus("1", "3101");//录音
        ControlManager.getInstance().requestStatus("1", "2002");//循环录像
        ControlManager.getInstance().requestStatus("1", "2009");//常亮
        ControlManager.getInstance().requestStatus("1", "3010");//停车检测
        ControlManager.getInstance().requestStatus("1", "3100");//蜂鸣声
        ControlManager.getInstance().requestStatus("1", "3001");//自动关机
        ControlManager.getInstance().requestStatus("1", "3002");//关机画面保留
        ControlManager.getInstance().requestStatus("1", "3008");//赫兹
        ControlManager.getInstance().requestStatus("1", "3000");//曝光
        ControlManager.getInstance().requestStatus("1", "3006");//语言
        ControlManager.getInstance().requestStatus("1", "1003");//白平衡
    }

    /**
     * 重启连接完成，更新UI设置
     */
    private void upDataSetting(boolean reload) {
        // The flag is cleared before loading, so a later reconnect without a new reset or change
        // does not reload again. After a first load the BACK flags are still set, so here the
        // first reply already schedules the 9999 dismissal.
        if (!reload) {
            return;
        }
        isUpdataSelect = false;
        pdLoading = ProgressDialog.show(SettingActivity.this,
                getString(R.string.dialog_tip),
                getString(R.string.loading_wait));

        sendMessage();
    }

    private void upData() {
        // Refreshes only the name and password fields. When online, a null SSID leaves the current
        // text, and a null or empty password shows no_pwd.
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
        mOldName = sp.getString("cur_dev_ssid", null);
        mOldPassword = sp.getString("cur_dev_pwd", null);

        if (!mApplication.getIsOffLineMode()) {
            if (mOldName != null) {
                mTvName.setText(mOldName);
            }
            if (!TextUtils.isEmpty(mOldPassword)) {
                mTvPwd.setText(mOldPassword);
            } else {
                mTvPwd.setText(getString(R.string.no_pwd));
            }
            mRlWaring.setVisibility(View.GONE);
        } else {
            mTvName.setText(getString(R.string.err_mod));
            mTvPwd.setText(getString(R.string.err_mod));
        }
    }

    /**
     * 弹出恢复出厂设置对话
     */
    private void showDefault() {
        // Asks for confirmation before a reset. defaultListener handles both buttons of this
        // dialog.
        twoDialog = new TwoDialog(this, getString(
                R.string.dialog_tip),
                getString(R.string.is_contiune),
                defaultListener);
        twoDialog.show();
    }

    /**
     * 弹出格式化对话
     */
    private void showFormat() {
        // Asks for confirmation before a format. formatListener handles both buttons and opens the
        // format progress dialog.
        twoDialog = new TwoDialog(this, getString(
                R.string.dialog_tip),
                getString(R.string.is_format),
                formatListener);

        twoDialog.show();

    }

    /**
     * On OK it clears the stored credentials before sending the reset command, so the name and
     * password are not shown for the device after it resets. It also sets isUpdataSelect so the
     * next link reloads everything.
     */
    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_btn2_rl_ok) {
                twoDialog.dismiss();
                SharedPreferences sp = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
                SharedPreferences.Editor editor = sp.edit();
                String name = sp.getString("cur_dev_ssid", null);
                // Writing null under the key named by the current SSID removes that entry, because
                // SharedPreferences treats a null value like remove.
                editor.putString(name, null);
                editor.remove("cur_dev_pwd");
                editor.remove("cur_dev_ssid");
                editor.apply();

                // The device confirms with the reset broadcast, and mReceiver then starts the
                // countdown and goes offline.
                ControlManager.getInstance().sendCommand("1", "0004", "1");
                isUpdataSelect = true;
            } else if (id == R.id.dialog_btn2_rl_canale) {
                twoDialog.dismiss();
            }
        }
    };

    /**
     * Sends 0010 "1" and shows pdFormat. The format_sdcard broadcast closes it and sets
     * MainActivity.CLEAN_ALL.
     */
    private View.OnClickListener formatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_btn2_rl_ok) {
                ControlManager.getInstance().sendCommand("1", "0010", "1");
                pdFormat = ProgressDialog.show(SettingActivity.this,
                        getString(R.string.dialog_tip),
                        getString(R.string.formating));
                twoDialog.dismiss();
            } else if (id == R.id.dialog_btn2_rl_canale) {
                twoDialog.dismiss();
            }
        }
    };

    /**
     * Builds the same two-button confirmation as an AlertDialog. isSetting selects the reset text
     * and actions when true and the format text and actions when false. Unlike defaultListener,
     * confirming the reset here does not clear the stored credentials.
     */
    private void showThreeDialog(final boolean isSetting) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_btn2, null);
        TextView tvInfo = (TextView) view.findViewById(R.id.dialog_btn2_tv_info);
        RelativeLayout ok = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
        RelativeLayout cancal = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // With both disabled, neither an outside touch nor the back key closes the dialog, so only
        // its two buttons can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);

        if (isSetting) {
            tvInfo.setText("确定后设备的所有参数将恢复默认设置,并且行车记录仪将要重启，是否继续？");
        } else {
            tvInfo.setText("格式化后将清除内存卡中所有内容,是否确认格式化?");
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSetting) {
                    dialog.dismiss();
                    ControlManager.getInstance().sendCommand("1", "0004", "1");
                    isUpdataSelect = true;
                } else {
                    dialog.dismiss();
                    ControlManager.getInstance().sendCommand("1", "0010", "1");
                    pdFormat = ProgressDialog.show(SettingActivity.this,
                            getString(R.string.dialog_tip),
                            "正在格式化，请稍后……");
                }
            }
        });
        cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The extra setView call with zero spacing removes the default padding around the custom
        // layout.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }
}
