/*
 * Runs the full-screen landscape screen for a connected camera device: live preview, playback of
 * recorded footage chosen on a time ruler, and cutting and downloading a clip. Device commands go
 * out through ClientManager. Their replies (SendResponse) and device notifications
 * (EventCallback.onNotify → handleCmdEvent) are turned into messages on mHandler, and
 * mOnMessageCallback does the UI work. Ruler mode changes reach changeWorkMode, which switches
 * between the live stream, the thumbnail thread and the PlaybackStream. Live frames feed local
 * recording and snapshot capture when the device has no card. Downloaded frames are written by
 * VideoRecord and then converted to MP4. On exit the ruler state goes back to the caller as a
 * UserOpConfigure, and onResume restores it from the launching intent.
 */
package com.jieli.camera168.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jieli.camera168.MainApplication;
import com.jieli.camera168.R;
import com.jieli.camera168.model.DeviceDesc;
import com.jieli.camera168.model.DeviceSettingInfo;
import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.model.JL_Error;
import com.jieli.camera168.model.UserOpConfigure;
import com.jieli.camera168.thread.RequestVideoThumb;
import com.jieli.camera168.thread.SDPServer;
import com.jieli.camera168.tool.ClientManager;
import com.jieli.camera168.tool.DeviceFileListCallback;
import com.jieli.camera168.tool.DeviceFilesManager;
import com.jieli.camera168.tool.DeviceInfoManager;
import com.jieli.camera168.tool.EventCallback;
import com.jieli.camera168.tool.HandlerManage;
import com.jieli.camera168.tool.IProgressListener;
import com.jieli.camera168.tool.MovConvertMp4Helper;
import com.jieli.camera168.tool.OnDeviceFileChangeListener;
import com.jieli.camera168.tool.OnRecordStateListener;
import com.jieli.camera168.tool.OnVideoCaptureListener;
import com.jieli.camera168.tool.SystemHelper;
import com.jieli.camera168.tool.ThumbLoader;
import com.jieli.camera168.tool.VideoCapture;
import com.jieli.camera168.tool.VideoRecord;
import com.jieli.camera168.ui.base.BaseActivity;
import com.jieli.camera168.ui.device.LiveStreamingFragment;
import com.jieli.camera168.ui.service.CommunicationService;
import com.jieli.camera168.ui.widget.dialog.DownloadDialog;
import com.jieli.camera168.ui.widget.media.IjkVideoView;
import com.jieli.camera168.ui.widget.timeRuler.TimeRuler;
import com.jieli.camera168.util.CommonUtil;
import com.jieli.camera168.util.DeviceUtil;
import com.jieli.camera168.util.FileUtil;
import com.jieli.camera168.util.JL_Log;
import com.jieli.camera168.util.PreferencesHelper;
import com.jieli.camera168.util.ScanFilesHelper;
import com.jieli.camera168.util.TimeFormat;
import com.jieli.camera168.util.ToastUtil;
import com.jieli.camera168.util.VideoManager;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.model.MediaInfo;
import com.jieli.lib.dv.control.player.OnBufferingListener;
import com.jieli.lib.dv.control.player.OnDownloadListener;
import com.jieli.lib.dv.control.player.OnPlaybackListener;
import com.jieli.lib.dv.control.player.OnProgressListener;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.PlaybackStream;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.utils.Code;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Device control landscape activity
 */
public class DeviceControlLandscapeActivity extends BaseActivity {
    /**
     * Created lazily by mOnTouchListener on the first touch of the video view, then reused for
     * every later touch.
     */
    private GestureDetector gestureDetector;

    /**
     * Each code comes from HandlerManage.getFreeMessageCode() when the class loads. A code only
     * reaches mOnMessageCallback if initHandler adds it to mHandlerFilter. The MSG_CONTROL_* codes
     * ask for an action (open or close the live stream, toggle recording, take a photo) so the
     * action runs inside the filtered callback.
     */
    private static final int MSG_CONTROL_RTS_OPEN = HandlerManage.getFreeMessageCode();
    private static final int MSG_CONTROL_RTS_CLOSE = HandlerManage.getFreeMessageCode();
    private static final int MSG_CONTROL_VIDEO = HandlerManage.getFreeMessageCode();
    private static final int MSG_CONTROL_TAKE_PHOTO = HandlerManage.getFreeMessageCode();
    /**
     * Self-rescheduling once a second: each delivery moves the ruler to the wall clock and posts
     * the next one, unless the user is dragging the ruler.
     */
    private static final int MSG_UPDATE_TIME_BAR = HandlerManage.getFreeMessageCode();
    /**
     * Posted from onResume after a 300 ms delay and from changeWorkMode when returning to real
     * time; handled by syncDeviceStatus.
     */
    private static final int MSG_SYNC_DEVICE_STATUS = HandlerManage.getFreeMessageCode();
    /**
     * arg1 carries the PlaybackStream state reported through mOnPlaybackListener;
     * handlePlayerState interprets it.
     */
    private static final int MSG_PLAYBACK_STATE = HandlerManage.getFreeMessageCode();
    /**
     * One-second loop that copies the playback position onto the ruler; started by player state 2
     * in playback mode and removed by states 4 and 5.
     */
    private static final int MSG_UPDATE_PLAYER_TIME = HandlerManage.getFreeMessageCode();
    /**
     * arg1 is one of the LiveStreamingFragment.DOWNLOAD_STATUS_* values; arg2 holds the progress
     * percent or error code; obj holds the file name, output path or error text, depending on
     * arg1.
     */
    private static final int MSG_DOWNLOAD_STATUS = HandlerManage.getFreeMessageCode();
    /**
     * arg1 carries the status of a TIME_AXIS_PLAY_CTRL notification; only status 2 is acted on
     * (the playback stream is closed).
     */
    private static final int MSG_PLAYBACK_CTRL = HandlerManage.getFreeMessageCode();
    /**
     * Sent with a delay after a tap on the video; obj is the view to toggle and arg1 == 1 means
     * show it.
     */
    private static final int MSG_UPDATE_PLAYBACK_UI = HandlerManage.getFreeMessageCode();

    /**
     * arg1 == 1 means recording is running. Otherwise arg2 == 1 marks a failure to report, and obj
     * is an Integer error code or a String reason.
     */
    private static final int MSG_RESULT_VIDEO = HandlerManage.getFreeMessageCode();
    /**
     * arg1 == 1 is a successful photo (shutter sound). Otherwise obj gives the reason as an
     * Integer error code or a String.
     */
    private static final int MSG_RESULT_TAKE_PHOTO = HandlerManage.getFreeMessageCode();
    /**
     * arg1 is 1 when a download owns the playback session; obj is the device status string, "0" or
     * "1"; arg2 == 1 marks an error notification.
     */
    private static final int MSG_RESULT_PLAYBACK = HandlerManage.getFreeMessageCode();
    /**
     * arg1 == 1 confirms a speed change with the new level in arg2. Otherwise arg2 is an error
     * type and obj may hold text.
     */
    private static final int MSG_RESULT_FAST_FORWARD = HandlerManage.getFreeMessageCode();
    /**
     * arg1 == 1 means the device card came online, 0 means it went offline or a card notification
     * reported an error.
     */
    private static final int MSG_CHANGE_DEVICE_CARD_STATUS = HandlerManage.getFreeMessageCode();

    private MainApplication mApplication;
    /**
     * Re-read from the launching intent on every onResume. A non-real-time mode in it makes the
     * screen restore the saved ruler position and cut range.
     */
    private UserOpConfigure configure;

    private ClientManager mClientManager;
    private DeviceInfoManager mDeviceInfoManager;

    private HandlerManage mHandlerManage;
    private HandlerManage.HandlerFilter mHandlerFilter;

    private IjkVideoView mIjkVideoView;
    private TimeRuler mTimeRuler;
    private ImageView mRecordFlagIcon;
    private TextView mTimeRulerDateTv;
    private TextView mTimeRulerTimeTv;

    private RelativeLayout mPreviewLayout;
    private ImageView mCenterPreview;
    private ImageView mLeftPreview;
    private ImageView mRightPreview;
    private ImageView mPreviewPlay;

    private LinearLayout mLeftControlLayout;
    private ImageView mPreviousStep;
    private ImageView mTakePhoto;
    private ImageView mSoundControl;

    private LinearLayout mRightControlLayout;
    private ImageView mCutVideo;
    private ImageView mDownloadFile;
    private ImageView mVideoControl;
    private ImageView mExitFullScreen;

    private ImageButton ibReplay;
    private ProgressBar pbLoadingStream;
    private ImageView mPlaySpeed;

    /**
     * The main handler taken from HandlerManage in initHandler. The activity does not own it;
     * unregistering mHandlerFilter in onDestroy is what stops deliveries to this screen.
     */
    private Handler mHandler;
    /**
     * Screen-dim wake lock, held with a timeout while recording is shown so the display stays on.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * True while the user drags the ruler, so the one-second clock tick does not move the ruler
     * under the finger.
     */
    private boolean isTimeBarMoving = false;
    /**
     * Set when the device accepts the open-stream command and consumed by the first OPEN_RT_STREAM
     * or OPEN_PULL_RT_STREAM notification, so a repeated notification does not start a second
     * player.
     */
    private boolean isSentOpenRtsCmd = false;
    /**
     * Tracks whether native_profileBegin has been called, so initPlayer and releasePlayer call
     * begin and end once each.
     */
    private volatile boolean isIJKPlayerOpen = false;
    /**
     * Blocks a second photo request until MSG_RESULT_TAKE_PHOTO arrives, the capture completes, or
     * the connection drops.
     */
    private volatile boolean isTakingPhoto = false;
    /**
     * Set once the device accepts a record toggle and cleared by any MSG_RESULT_VIDEO; while set,
     * videoWithCard ignores further taps.
     */
    private boolean isVideoWaiting = false;

    /**
     * Written by both the local recorder (startLocalRecording) and the download writer
     * (startDownloadVideo): their prepare callbacks set it, and stopLocalRecording and
     * stopDownloadVideo clear it. Without a card, isVideoRecording reports this value.
     */
    public boolean isRecordPrepared = false;
    /**
     * Arms writeCaptureData: while true, the next live video frame is handed to mVideoCapture.
     */
    private boolean isCapturePrepared = false;

    // 0: real time, 1: browse video, 2: cut video
    private int mWorkMode = TimeRuler.MODE_REAL_TIME;
    /**
     * Used only when previewing a cut clip. mDownloadDuration is the clip length, and
     * mDurationCount counts progress callbacks. When the count reaches the length, playback is
     * stopped. A length of 0 turns the check off.
     */
    private int mDownloadDuration = 0;
    private int mDurationCount = 0;

    private SDPServer mServer;
    private VideoCapture mVideoCapture;
    /**
     * mRecordVideo records the live stream to the phone when the device has no card. mVideoRecord
     * writes the frames of a clip being downloaded.
     */
    private VideoRecord mRecordVideo;
    private VideoRecord mVideoRecord;
    private PlaybackStream mPlaybackStream;
    private RealtimeStream mRealtimeStream;
    private SystemHelper mSystemHelper;
    /**
     * File the device is currently playing. While it is non-null, ruler moves, cut changes, mode
     * changes and onStop send stopDownloadTask to end the device-side playback.
     */
    private FileInfo mPlayInfo;
    /**
     * Non-null while a download is in progress. It routes TIME_AXIS_PLAY results to the download
     * path and supplies the duration and output path.
     */
    private FileInfo mDownloadInfo;
    private DeviceFilesManager mDeviceFilesManager;

    private DownloadDialog mDownloadDialog;

    /**
     * Decode options created once on the first thumbnail and reused for every later one.
     */
    private BitmapFactory.Options mOptions;
    private RequestVideoThumb mRequestVideoThumb;

    /**
     * One icon per speed level, indexed by mFastForwardLevel. The array length, 5, sets where
     * fastForwardDeviceVideo wraps back to level 0.
     */
    private int[] mFastForwardRes = {R.mipmap.ic_fast_forward_landscape_1, R.mipmap.ic_fast_forward_landscape_2,
            R.mipmap.ic_fast_forward_landscape_4, R.mipmap.ic_fast_forward_landscape_8,
            R.mipmap.ic_fast_forward_landscape_16};
    /**
     * Speed level currently shown. It only changes through updateSpeedLevel after the device
     * confirms, or when reset to 0.
     */
    private int mFastForwardLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView. initTools must run before
        // initView, because initHandler reads mHandlerManage, which initTools sets.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_device_control_landscape);
        initTools();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so file-list changes are only applied while the
        // screen is visible.
        mDeviceFilesManager.registerOnDeviceFileChangeListener(mOnDeviceFileChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (null != intent) {
            // The intent may carry no configure; then configure stays null and the real-time
            // branch below runs.
            configure = (UserOpConfigure) intent.getSerializableExtra(LiveStreamingFragment.KEY_USER_OP_CONFIG);
        }
        JL_Log.i(tag, "onResume:: configure = " + configure);
        // A saved non-real-time mode is restored one second later, from the posted runnable.
        // changeWorkMode runs before mTimeRuler.changeWorkMode. If the ruler then reports the mode
        // back through onRulerWorkModeChange, the equality check in changeWorkMode makes that call
        // do nothing.
        if (null != configure && configure.getTimerMode() != TimeRuler.MODE_REAL_TIME) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int timerMode = configure.getTimerMode();
                    long currentTimeMs = configure.getCurrentTimeMs();
                    JL_Log.w(tag, "onResume :: currentTimeMs : " + TimeFormat.formatYMDHMS(currentTimeMs));
                    mTimeRuler.setCurrentTimeMs(currentTimeMs);
                    updateTimeRulerTime(currentTimeMs);
                    changeWorkMode(timerMode);
                    mTimeRuler.changeWorkMode(timerMode);
                    // Cut mode restores the three cut positions first, then asks for all three
                    // thumbnails: type 0 at the center, 1 at the left edge, 2 at the right edge.
                    if (TimeRuler.MODE_CUT_VIDEO == timerMode) {
                        mTimeRuler.updateCutVideoRange(configure.getCutLeftTimeMs(), configure.getCutCenterTimeMS(),
                                configure.getCutRightTimeMs());
                        updatePreview(0, mTimeRuler.getCutCenterTimeMs());
                        updatePreview(1, mTimeRuler.getCutLeftTimeMs());
                        updatePreview(2, mTimeRuler.getCutRightTimeMs());
                    } else {
                        updatePreview(0, currentTimeMs);
                    }
                }
            }, 1000);
        } else {
            // Real time: the ruler returns to normal width, the clock starts ticking, and the live
            // stream opens. Removing any pending open before sending keeps only one queued.
            mTimeRuler.resetToStandardWidth();
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME_BAR);
            mHandler.removeMessages(MSG_CONTROL_RTS_OPEN);
            mHandler.sendEmptyMessage(MSG_CONTROL_RTS_OPEN);
        }
        // Replaces any pending sync so repeated resumes give a single syncDeviceStatus 300 ms
        // later.
        mHandler.removeMessages(MSG_SYNC_DEVICE_STATUS);
        mHandler.sendEmptyMessageDelayed(MSG_SYNC_DEVICE_STATUS, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // closeRTS also stops the player, the capture and local recording (through the
        // MSG_RESULT_VIDEO it posts), so nothing live keeps running in the background.
        closeRTS();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when a file is playing and a stream exists, the device is told to leave playback.
        if(null != mPlayInfo && null != mPlaybackStream){
            JL_Log.d(tag, "stopDownloadTask >>>> 7777");
            stopDownloadTask();
        }
        mDeviceFilesManager.unregisterOnDeviceFileChangeListener(mOnDeviceFileChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mClientManager.unregisterEventCallback(mEventCallback);
        mDeviceFilesManager.unregisterOnDeviceFileChangeListener(mOnDeviceFileChangeListener);
        // After this the handler no longer routes this screen's message codes here. Nulling the
        // field keeps the block from running twice.
        if (null != mHandlerFilter) {
            mHandlerManage.unregisterHandlerFilter(mHandlerFilter);
            mHandlerFilter = null;
        }
        stopRequestVideoThumb();
        // Closes and releases the playback stream and clears mPlayInfo and mDownloadInfo.
        releasePlaybackStream();
    }

    private void initTools() {
        mApplication = MainApplication.getApplication();
        mClientManager = ClientManager.getInstance();
        mDeviceFilesManager = DeviceFilesManager.getInstance();
        mDeviceInfoManager = DeviceInfoManager.getInstance();
        mSystemHelper = SystemHelper.getInstance();
        mHandlerManage = HandlerManage.getInstance();
        initWakeLock();
        // From here on, connection state changes and device notifications reach mEventCallback
        // until onDestroy unregisters it.
        mClientManager.registerEventCallback(mEventCallback);
    }

    private void initView() {
        mIjkVideoView = findViewById(R.id.player_view);
        mTimeRuler = findViewById(R.id.landscape_time_ruler);
        mRecordFlagIcon = findViewById(R.id.landscape_record_flag);
        mTimeRulerDateTv = findViewById(R.id.time_ruler_date);
        mTimeRulerTimeTv = findViewById(R.id.time_ruler_time);

        mPreviewLayout = findViewById(R.id.landscape_preview_layout);
        mCenterPreview = findViewById(R.id.landscape_center_thumb);
        mLeftPreview = findViewById(R.id.landscape_left_thumb);
        mRightPreview = findViewById(R.id.landscape_right_thumb);
        mPreviewPlay = findViewById(R.id.landscape_play);

        mLeftControlLayout = findViewById(R.id.landscape_left_control_bar);
        mPreviousStep = findViewById(R.id.landscape_previous_step);
        mTakePhoto = findViewById(R.id.landscape_take_photo);
        mSoundControl = findViewById(R.id.landscape_sound_control);
        // Hidden at start; updateFunctionView shows it only in playback mode.
        mSoundControl.setVisibility(View.GONE);

        mRightControlLayout = findViewById(R.id.landscape_right_control_bar);
        mCutVideo = findViewById(R.id.landscape_cut_video);
        mDownloadFile = findViewById(R.id.landscape_download);
        mVideoControl = findViewById(R.id.landscape_video_control);
        mExitFullScreen = findViewById(R.id.landscape_exit_full_screen);
        mPlaySpeed = findViewById(R.id.landscape_play_speed);
        ibReplay = findViewById(R.id.rts_play_ibtn);
        pbLoadingStream = findViewById(R.id.rts_loading_pbar);

        // The handler and filter are set up first, because the ruler setup and the listeners post
        // to mHandler.
        initHandler();
        initIjkPlayerView();
        // The ruler range is centered on the current wall-clock time; see initTimeRuler.
        initTimeRuler(System.currentTimeMillis());
        initListener();
    }

    private void initHandler() {
        // The null check makes repeated calls register the filter only once.
        if (null == mHandler) {
            mHandler = mHandlerManage.getMainHandler();
            mHandlerFilter = new HandlerManage.HandlerFilter();
            mHandlerFilter.addMessageCode(MSG_CONTROL_RTS_OPEN);
            mHandlerFilter.addMessageCode(MSG_CONTROL_RTS_CLOSE);
            mHandlerFilter.addMessageCode(MSG_CONTROL_VIDEO);
            mHandlerFilter.addMessageCode(MSG_CONTROL_TAKE_PHOTO);

            mHandlerFilter.addMessageCode(MSG_UPDATE_TIME_BAR);
            mHandlerFilter.addMessageCode(MSG_SYNC_DEVICE_STATUS);

            mHandlerFilter.addMessageCode(MSG_RESULT_VIDEO);
            mHandlerFilter.addMessageCode(MSG_RESULT_TAKE_PHOTO);

            mHandlerFilter.addMessageCode(MSG_PLAYBACK_STATE);
            mHandlerFilter.addMessageCode(MSG_UPDATE_PLAYER_TIME);
            mHandlerFilter.addMessageCode(MSG_DOWNLOAD_STATUS);
            mHandlerFilter.addMessageCode(MSG_RESULT_PLAYBACK);

            mHandlerFilter.addMessageCode(MSG_RESULT_FAST_FORWARD);
            mHandlerFilter.addMessageCode(MSG_PLAYBACK_CTRL);

            mHandlerFilter.addMessageCode(MSG_CHANGE_DEVICE_CARD_STATUS);

            mHandlerFilter.addMessageCode(MSG_UPDATE_PLAYBACK_UI);

            // With the callback set and the filter registered, every code listed above is
            // delivered to mOnMessageCallback.
            mHandlerFilter.setOnMessageCallback(mOnMessageCallback);
            mHandlerManage.registerHandlerFilter(mHandlerFilter);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initIjkPlayerView() {
        mIjkVideoView.setAspectRatio(3);
        mIjkVideoView.setOnPreparedListener(onPreparedListener);
        mIjkVideoView.setOnErrorListener(mOnErrorListener);
        mIjkVideoView.setOnCompletionListener(onCompletionListener);
        // Touches on the video go to mOnTouchListener, which feeds the gesture detector used to
        // show or hide the playback overlay.
        mIjkVideoView.setOnTouchListener(mOnTouchListener);
    }

    private void initTimeRuler(long currentTimeMs) {
        // 3 hours ahead, 14 days range
        long endTimeMs = currentTimeMs + 3 * 60 * 60 * 1000L;
        // Example: with now = T, the end is T + 10,800,000 ms and the start is end − 1,209,600,000
        // ms. The ruler opens at T, 3 hours before its right edge.
        mTimeRuler.initTimeRulerRange(endTimeMs - 14 * 24 * 60 * 60 * 1000L, endTimeMs, currentTimeMs);
        mTimeRuler.setOnTimeRulerMoveListener(mOnTimeRulerMoveListener);
        mTimeRuler.setOnTimeRulerScaleListener(mOnTimeRulerScaleListener);
        mTimeRuler.setOnCutValueListener(mOnCutValueListener);
        updateTimeRulerTime(currentTimeMs);
    }

    private void initListener() {
        mPreviewPlay.setOnClickListener(mOnClickListener);
        mPreviousStep.setOnClickListener(mOnClickListener);
        mTakePhoto.setOnClickListener(mOnClickListener);
        mSoundControl.setOnClickListener(mOnClickListener);
        mCutVideo.setOnClickListener(mOnClickListener);
        mDownloadFile.setOnClickListener(mOnClickListener);
        mVideoControl.setOnClickListener(mOnClickListener);
        mExitFullScreen.setOnClickListener(mOnClickListener);
        ibReplay.setOnClickListener(mOnClickListener);
        mPlaySpeed.setOnClickListener(mOnClickListener);
    }

    private void initWakeLock() {
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (null != pm) {
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while it is held; the activity tag
            // names the lock.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
        }
        // With reference counting off, a single release() frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
    }

    /**
     * Start wakeLock
     *
     * @param timeOutMs Timeout in milliseconds.
     */
    private void startWakeLock(long timeOutMs) {
        // Acquiring only when the lock is not held means repeated recording updates do not restart
        // the timeout.
        if (null != wakeLock && !wakeLock.isHeld()) {
            wakeLock.acquire(timeOutMs);
        }
    }

    /**
     * Release wakeLock
     */
    private void releaseWakeLock() {
        // Release only when held, so calling this again after the lock is freed does nothing.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void updateVideoFileListView(List<FileInfo> data) {
        if (null != data) {
            // The ruler is told whether the screen is in real-time mode. A null list, sent when
            // the card goes offline, becomes an empty list with the real-time flag set.
            boolean isRealTime = mWorkMode == TimeRuler.MODE_REAL_TIME;
            mTimeRuler.setFileInfoList(data, isRealTime);
        } else {
            mTimeRuler.setFileInfoList(new ArrayList<FileInfo>(), true);
        }
    }

    private void updateTimeRulerTime(long timeMs) {
        if (null != mTimeRulerDateTv) {
            mTimeRulerDateTv.setText(TimeFormat.formatYMD(timeMs));
        }
        if (null != mTimeRulerTimeTv) {
            mTimeRulerTimeTv.setText(TimeFormat.formatHMS(timeMs));
        }
    }

    /**
     * Show that is recording
     */
    private void showVideoRecordingUI() {
        // The alpha fades 1→0 over 500 ms and reverses forever, so the record flag blinks once a
        // second. The wake lock keeps the screen on for LiveStreamingFragment.WEAK_LOCK_TIMEOUT.
        startWakeLock(LiveStreamingFragment.WEAK_LOCK_TIMEOUT);
        mRecordFlagIcon.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        mRecordFlagIcon.startAnimation(animation);
        if (mVideoControl != null) {
            mVideoControl.setImageResource(R.mipmap.ic_pause_landscape);
        }
    }

    /**
     * Hide recorded UI
     */
    private void hideVideoRecordingUI() {
        // Undoes showVideoRecordingUI: frees the wake lock, stops the blink and restores the play
        // icon.
        releaseWakeLock();
        mRecordFlagIcon.clearAnimation();
        mRecordFlagIcon.setVisibility(View.GONE);
        if (mVideoControl != null) {
            mVideoControl.setImageResource(R.mipmap.ic_play_landscape);
        }
    }

    /**
     * Sync device status.
     */
    private void syncDeviceStatus() {
        // A lost connection sends the user back to the device list. Otherwise the recording UI is
        // brought in line with isVideoRecording. When the card is online the file list is
        // requested, and it arrives through mDeviceFileListCallback to fill the ruler.
        if (!mClientManager.isClientConnected()) {
            backToDeviceList();
            return;
        }
        String connectDevice = mClientManager.getClientConnectedIpAddress();
        if (isVideoRecording()) {
            showVideoRecordingUI();
        } else {
            hideVideoRecordingUI();
        }
        if (mDeviceInfoManager.isCardOnLine(connectDevice)) {
            mDeviceFilesManager.requestDeviceFileList(mDeviceFileListCallback);
        }
    }

    /**
     * Plays the shutter sound only when the alarm stream volume is above zero. Each MediaPlayer
     * stops and releases itself in its completion callback.
     */
    private void shootSound() {
        AudioManager mgr = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = 0;
        if (null != mgr) {
            streamVolume = mgr.getStreamVolume(AudioManager.STREAM_ALARM);
        }
        JL_Log.i(tag, "volume=:" + streamVolume);
        if (streamVolume != 0) {
            MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.camera_click);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (null != mp) {
                        mp.stop();
                        mp.release();
                    }
                }
            });
            player.start();
        }
    }

    private void showDownloadDialog(String fileName) {
        // One dialog serves a whole download and its MP4 conversion. It is reset only when first
        // created; dismissDownloadDialog drops it so the next download starts fresh.
        if (null == mDownloadDialog) {
            mDownloadDialog = new DownloadDialog();
            mDownloadDialog.resetDownloadUI();
            mDownloadDialog.setLayoutEnable(true, false);
        }
        mDownloadDialog.updateFileName(fileName);
        // Not shown again if already visible, nor while the activity is finishing.
        if (!mDownloadDialog.isShow() && !this.isFinishing()) {
            mDownloadDialog.show(getSupportFragmentManager(), "download_Dialog");
        }
    }

    private void updateDownloadProgress(int progress) {
        // Progress arriving while the dialog is not shown is dropped.
        if (null != mDownloadDialog && mDownloadDialog.isShow()) {
            mDownloadDialog.updateDownloadProgress(progress);
        }
    }

    private void updateConvertProgress(int progress) {
        if (null != mDownloadDialog && mDownloadDialog.isShow()) {
            mDownloadDialog.updateConvertProgress(progress);
        }
    }

    private void dismissDownloadDialog() {
        // mDownloadInfo is cleared even when no dialog is showing, which ends the download context
        // used by handleCmdEvent.
        if (null != mDownloadDialog && mDownloadDialog.isShow()) {
            mDownloadDialog.dismiss();
            mDownloadDialog = null;
        }
        mDownloadInfo = null;
    }

    private void updatePreview(int type, long timestamp) {
        // The ThumbLoader cache is checked first, keyed by the formatted timestamp. On a miss, the
        // file covering the timestamp is queued with the thumbnail thread, and the image arrives
        // later through mOnRequestThumbListener. If no file covers the time, the play button is
        // hidden and the slot is cleared.
        Bitmap bitmap = ThumbLoader.getInstance().getCacheBitmap(ThumbLoader.formatTimestamp(timestamp));
        JL_Log.e(tag, "updatePreview :: thumbType = " + type + ",bitmap = " + bitmap);
        if (null != bitmap) {
            updatePreview(type, bitmap);
        } else {
            FileInfo requestTarget = DeviceFilesManager.findSelectedFile(timestamp);
            if (null != requestTarget) {
                addRequestThumbTask(requestTarget, type);
            } else {
                JL_Log.e(tag, "cut time can not find file. thumbType : " + type + ", timestamp : " + timestamp);
                enableViewUI(mPreviewPlay, false);
                updatePreview(type, null);
            }
        }
    }

    // thumb type 0: center, 1: left, 2: right
    private void updatePreview(int type, Bitmap bitmap) {
        // Type 0 in real-time mode hides the whole preview layout instead. Types 1 and 2 do
        // nothing outside cut mode. Each case recycles the image view's old drawing-cache bitmap
        // before setting the new one.
        switch (type) {
            case 0: {
                if (mCenterPreview != null) {
                    if (mWorkMode == TimeRuler.MODE_REAL_TIME) {
                        mPreviewLayout.setVisibility(View.GONE);
                        return;
                    }
                    if (mCenterPreview.getVisibility() != View.VISIBLE) {
                        mCenterPreview.setVisibility(View.VISIBLE);
                    }
                    Bitmap old = mCenterPreview.getDrawingCache();
                    if (null != old && !old.isRecycled()) {
                        old.recycle();
                    }
                    // A null bitmap hides the center image, while the side slots fall back to the
                    // default picture.
                    if(null == bitmap){
                        mCenterPreview.setVisibility(View.GONE);
                    } else {
                        mCenterPreview.setImageBitmap(bitmap);
                    }

                    // The play button appears only once a center image is set.
                    if (bitmap != null) {
                        enableViewUI(mPreviewPlay, true);
                    }
                }
            }
            break;
            case 1: {
                if (mLeftPreview != null) {
                    if (mWorkMode != TimeRuler.MODE_CUT_VIDEO) {
                        return;
                    }
                    if (mLeftPreview.getVisibility() != View.VISIBLE) {
                        mLeftPreview.setVisibility(View.VISIBLE);
                    }
                    Bitmap old = mLeftPreview.getDrawingCache();
                    if (null != old && !old.isRecycled()) {
                        old.recycle();
                    }
                    if(null == bitmap){
                        mLeftPreview.setImageResource(R.mipmap.bg_thumbnail_default);
                    }else {
                        mLeftPreview.setImageBitmap(bitmap);
                    }
                }
            }
            break;
            case 2: {
                if (mRightPreview != null) {
                    if (mWorkMode != TimeRuler.MODE_CUT_VIDEO) {
                        return;
                    }
                    if (mRightPreview.getVisibility() != View.VISIBLE) {
                        mRightPreview.setVisibility(View.VISIBLE);
                    }
                    Bitmap old = mRightPreview.getDrawingCache();
                    if (null != old && !old.isRecycled()) {
                        old.recycle();
                    }
                    if(null == bitmap){
                        mRightPreview.setImageResource(R.mipmap.bg_thumbnail_default);
                    }else {
                        mRightPreview.setImageBitmap(bitmap);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Release preview's cache bitmap
     */
    private void releasePreview() {
        // updatePreview leaves the side slots untouched outside cut mode, so changePreviewLayout
        // sets the default images itself after this.
        updatePreview(0, null);
        updatePreview(1, null);
        updatePreview(2, null);
    }

    /**
     * Change preview layout
     *
     * @param isShow True, is show layout; false, invisible layout.
     */
    private void changePreviewLayout(boolean isShow) {
        // Acts only when the visibility actually changes. The replay button is shown exactly when
        // the preview is hidden. Showing the layout hides all thumbnails and the play button until
        // updatePreview fills them. Hiding it clears the bitmaps.
        int visibility = isShow ? View.VISIBLE : View.GONE;
        if (null != mPreviewLayout && mPreviewLayout.getVisibility() != visibility) {
            mPreviewLayout.setVisibility(visibility);

            enableViewUI(ibReplay, !isShow);

            if (!isShow) {
                releasePreview();
                mLeftPreview.setImageResource(R.mipmap.bg_thumbnail_default);
                mRightPreview.setImageResource(R.mipmap.bg_thumbnail_default);
            } else {
                mCenterPreview.setVisibility(View.GONE);
                mLeftPreview.setVisibility(View.GONE);
                mRightPreview.setVisibility(View.GONE);
                mPreviewPlay.setVisibility(View.GONE);
            }
        }
        // In playback mode only the center thumbnail is used, so the side thumbnails are hidden
        // even if the layout was already visible.
        if (isShow && mWorkMode == TimeRuler.MODE_PLAYBACK) {
            updatePreview(1, null);
            updatePreview(2, null);
            mLeftPreview.setVisibility(View.GONE);
            mRightPreview.setVisibility(View.GONE);
        }
    }

    private void changeViewVisibility(View view, int visibility) {
        // Writes only when the value differs, to avoid redundant layout passes.
        if (null != view && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    private void updateFunctionView(int functionMode) {
        // The exit button is visible in every mode; the rest follows the table below. In real time
        // the cut button needs the card online, because cutting works on recorded files.
        changeViewVisibility(mExitFullScreen, View.VISIBLE);
        String connectDevice = mClientManager.getClientConnectedIpAddress();
        boolean isOnline = mDeviceInfoManager.isCardOnLine(connectDevice);
        switch (functionMode) {
            case TimeRuler.MODE_REAL_TIME://实时预览模式
                changeViewVisibility(mPreviousStep, View.GONE);
                changeViewVisibility(mTakePhoto, View.VISIBLE);
                changeViewVisibility(mSoundControl, View.GONE);
                if (isOnline) {
                    changeViewVisibility(mCutVideo, View.VISIBLE);
                } else {
                    changeViewVisibility(mCutVideo, View.GONE);
                }
                changeViewVisibility(mDownloadFile, View.GONE);
                changeViewVisibility(mPlaySpeed, View.GONE);
                break;
            case TimeRuler.MODE_PLAYBACK://浏览视频模式
                changeViewVisibility(mPreviousStep, View.VISIBLE);
                changeViewVisibility(mTakePhoto, View.GONE);
                changeViewVisibility(mSoundControl, View.VISIBLE);
                changeViewVisibility(mCutVideo, View.VISIBLE);
                changeViewVisibility(mDownloadFile, View.GONE);
                changeViewVisibility(mPlaySpeed, View.VISIBLE);
                break;
            case TimeRuler.MODE_CUT_VIDEO://裁剪视频模式
                changeViewVisibility(mPreviousStep, View.VISIBLE);
                changeViewVisibility(mTakePhoto, View.GONE);
                changeViewVisibility(mSoundControl, View.GONE);
                changeViewVisibility(mCutVideo, View.GONE);
                changeViewVisibility(mDownloadFile, View.VISIBLE);
                changeViewVisibility(mPlaySpeed, View.GONE);
                break;
            default:
                break;
        }
    }

    private void changeWorkMode(int workMode) {
        // Does nothing when the mode is unchanged. An offline card forces real time whatever is
        // requested. For example, asking for MODE_CUT_VIDEO from playback with no card gives
        // MODE_REAL_TIME.
        if (mWorkMode != workMode) {
            JL_Log.w(tag, "changeWorkMode::" + workMode);
            String connectDevice = mClientManager.getClientConnectedIpAddress();
            mWorkMode = !mDeviceInfoManager.isCardOnLine(connectDevice) ? TimeRuler.MODE_REAL_TIME : workMode;
            // The clock tick stops in every mode; the real-time branch restarts it.
            mHandler.removeMessages(MSG_UPDATE_TIME_BAR);
            // Any device-side playback is ended before switching, so the new mode starts from a
            // stopped stream.
            if(null != mPlayInfo){
                JL_Log.d(tag, "stopDownloadTask >>>> 6666");
                stopDownloadTask();
            }
            switch (mWorkMode) {
                case TimeRuler.MODE_REAL_TIME://实时预览
                    stopRequestVideoThumb();
                    changePreviewLayout(false);
                    updateFunctionView(mWorkMode);
                    if (pbLoadingStream.getVisibility() != View.GONE) {
                        pbLoadingStream.setVisibility(View.GONE);
                    }
                    // Back to live: the clock restarts, the status is re-synced, and the stream
                    // reopens 100 ms later.
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIME_BAR);
                    mHandler.sendEmptyMessage(MSG_SYNC_DEVICE_STATUS);
                    mHandler.sendEmptyMessageDelayed(MSG_CONTROL_RTS_OPEN, 100);
                    break;
                case TimeRuler.MODE_PLAYBACK://浏览视频
                    // A queued open is removed before the close is sent, so a pending open cannot
                    // restart the live stream after it is closed. Playback and cut then start the
                    // thumbnail thread and prepare the playback stream without opening it.
                    mHandler.removeMessages(MSG_CONTROL_RTS_OPEN);
                    mHandler.sendEmptyMessage(MSG_CONTROL_RTS_CLOSE);

                    startRequestVideoThumb();
                    initPlaybackStream();
                    updateFunctionView(mWorkMode);
                    changePreviewLayout(true);
                    break;
                case TimeRuler.MODE_CUT_VIDEO:// 裁剪视频
                    mHandler.removeMessages(MSG_CONTROL_RTS_OPEN);
                    mHandler.sendEmptyMessage(MSG_CONTROL_RTS_CLOSE);

                    startRequestVideoThumb();
                    initPlaybackStream();
                    updateFunctionView(mWorkMode);
                    changePreviewLayout(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void backToDeviceList() {
        // Called from every disconnection path. It stops the live and playback streams, returns
        // the ruler state as the result with RESULT_CODE, and finishes.
        closeRTS();
        closePlaybackStream();
        releasePlaybackStream();
        UserOpConfigure configure = saveUserOpConfigure();
        Intent intent = new Intent();
        intent.putExtra(LiveStreamingFragment.KEY_USER_OP_CONFIG, configure);
        setResult(LiveStreamingFragment.RESULT_CODE, intent);
        this.finish();
    }

    private UserOpConfigure saveUserOpConfigure() {
        // Returns null when there is no ruler. A null configure makes onResume take the real-time
        // path.
        UserOpConfigure target = null;
        if (null != mTimeRuler) {
            target = new UserOpConfigure();
            target.setTimerMode(mWorkMode);
            target.setCurrentTimeMs(mTimeRuler.getCurrentTimeMs());
            target.setCutLeftTimeMs(mTimeRuler.getCutLeftTimeMs());
            target.setCutRightTimeMs(mTimeRuler.getCutRightTimeMs());
            target.setCutCenterTimeMS(mTimeRuler.getCutCenterTimeMs());
        }
        return target;
    }

    private void updateSpeedLevel(int level) {
        // Ignores levels outside 0..4 and any mode other than playback. In cut mode, the reset to
        // 0 from handlePlayerState leaves the icon as it is.
        if (level < 0 || level >= mFastForwardRes.length) return;
        if (mWorkMode != TimeRuler.MODE_PLAYBACK) return;
        mFastForwardLevel = level;
        mPlaySpeed.setImageResource(mFastForwardRes[mFastForwardLevel]);
    }

    private boolean isRTSPlaying() {
        // In RTSP mode the video view's playing state counts. Otherwise the RealtimeStream's
        // receiving state counts.
        if (mSystemHelper.isOpenRTSP()) {
            return mIjkVideoView != null && mIjkVideoView.isPlaying();
        } else {
            return mRealtimeStream != null && mRealtimeStream.isReceiving();
        }
    }

    private void startSdpServer(MediaInfo mediaInfo) {
        // Creates at most one server per session. The frame and sample rates come from the
        // stream's media info, or from the device settings when that is null. RTP ports 6666 and
        // 1234 match PlaybackStream.configure(6666, 1234) in startPlaybackStream.
        if (!mClientManager.isClientConnected()) {
            JL_Log.i(tag, "startSdpServer:: device not connect.");
            return;
        }
        if (null == mServer) {
            JL_Log.w(tag, "=========initSdpServer=========");
            String addrConnect = mClientManager.getClientConnectedIpAddress();
            mServer = new SDPServer(5678, mDeviceInfoManager.getRtsType(addrConnect));
            if (null == mediaInfo) {
                mServer.setFrameRate(DeviceUtil.getDeviceFrameRate(addrConnect));
                mServer.setSampleRate(DeviceUtil.getDeviceSimpleRate(addrConnect));
            } else {
                mServer.setFrameRate(mediaInfo.getFrameRate());
                mServer.setSampleRate(mediaInfo.getSampleRate());
            }
            mServer.setRtpVideoPort(6666);
            mServer.setRtpAudioPort(1234);
            mServer.start();
        }
    }

    private void stopSdpServer() {
        // Nulling the reference lets the next startSdpServer build a new server.
        if (null != mServer) {
            JL_Log.w(tag, "=========stopSdpServer=========");
            mServer.stopRunning();
            mServer = null;
        }
    }

    private void initPlayer(String url, boolean isLive) {
        // An empty URL only logs. The native libraries load on the first open, and the profile
        // begin is paired with native_profileEnd in releasePlayer. For playback the SDP server
        // starts before the player opens its local URL.
        if (null != mIjkVideoView && !TextUtils.isEmpty(url)) {
            mIjkVideoView.setVisibility(View.VISIBLE);
            JL_Log.i(tag, "Init Player. url=" + url + ", isIJKPlayerOpen = " + isIJKPlayerOpen + ", isRealTime : " + isLive);
            Uri uri = Uri.parse(url);
            if (!isIJKPlayerOpen) {
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                isIJKPlayerOpen = true;
            }
            if (!isLive && mPlaybackStream != null) {
                startSdpServer(mPlaybackStream.getCurrentMediaInfo());
            }
            mIjkVideoView.setRealtime(isLive);
            mIjkVideoView.setVideoURI(uri);
            mIjkVideoView.start();
        } else {
            JL_Log.e(tag, "init player failed");
        }
    }

    private void releasePlayer() {
        // Besides tearing down the view, this also stops the SDP server and ends native profiling.
        // Handler state 5 and closeRTS both rely on it.
        JL_Log.w(tag, "releasePlayer");
        if (null != mIjkVideoView) {
            mIjkVideoView.stopPlayback();
            mIjkVideoView.clearSurfaceCanvas();
            mIjkVideoView.release(true);
            mIjkVideoView.stopBackgroundPlay();
            mIjkVideoView.setVisibility(View.GONE);
        }
        stopSdpServer();
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
            isIJKPlayerOpen = false;
        }
    }

    private void createRTStream(int mode, int port) {
        JL_Log.i(tag, "createRTStream==========mode=" + mode);
        // Only modes 0 and 1 are accepted. Mode 0 also passes the connected device address to
        // create.
        if (mode != 0 && mode != 1) {
            JL_Log.e(tag, "Create stream failed!!!");
            return;
        }
        // An existing stream object is reused. Setup runs only when it is not already receiving:
        // device timestamps, forwarding ports 6666/1234, and a 5000 ms socket timeout.
        if (null == mRealtimeStream) {
            mRealtimeStream = new RealtimeStream(mode);
            mRealtimeStream.registerStreamListener(mOnRealTimeListener);
        }
        if (!mRealtimeStream.isReceiving()) {
            if (mode == 0) {
                mRealtimeStream.create(port, mClientManager.getClientConnectedIpAddress());
            } else {
                mRealtimeStream.create(port);
            }
            mRealtimeStream.useDeviceTimestamp(true);
            mRealtimeStream.configure(6666, 1234);
            mRealtimeStream.setSoTimeout(5000);
        } else {
            JL_Log.w(tag, "stream not receiving");
        }
    }

    private void closeRTStream() {
        // The listener is detached before closing so no frames arrive afterwards. Nulling lets
        // createRTStream build a fresh stream.
        if (null != mRealtimeStream) {
            mRealtimeStream.unregisterStreamListener(mOnRealTimeListener);
            mRealtimeStream.close();
            mRealtimeStream = null;
        }
    }

    private void openRTS() {
        // A lost connection leaves the screen. An already-playing stream is left alone. In RTSP
        // mode the player opens the RTSP URL directly.
        if (!mClientManager.isClientConnected()) {
            JL_Log.e(tag, "Device is disconnected.");
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        if (isRTSPlaying()) {
            JL_Log.e(tag, "It is playing, please stop it first.");
            return;
        }
        mIjkVideoView.setVisibility(View.VISIBLE);

        final String connectIp = mClientManager.getClientConnectedIpAddress();
        if (mSystemHelper.isOpenRTSP()) {
            initPlayer(CommonUtil.getRtspUrl(mApplication, connectIp), true);
        } else {
            // Without a device description the service is asked to fetch one and the screen exits,
            // so the user re-enters once it is known.
            DeviceDesc deviceDesc = mDeviceInfoManager.getDeviceDesc(connectIp);
            if (deviceDesc == null) {
                CommunicationService.sendServiceCmd(mApplication, CommunicationService.CMD_REQUEST_DESC, null, 0);
                backToDeviceList();
                return;
            }
            int rtsType = CommonUtil.convertToInt(deviceDesc.getRts_type());
            int cameraType = mDeviceInfoManager.getCameraType(connectIp);
            int streamResolutionLevel = CommonUtil.getStreamResolutionLevel(mApplication, connectIp);
            // The stream resolution comes from the saved level as a [width, height] pair passed to
            // openRTStream.
            int[] rtsResolution = CommonUtil.getRtsResolution(streamResolutionLevel);
            JL_Log.i(tag, "open rts........... front=" + (cameraType == 1) + ", h264 " + (rtsType == 1));
            mClientManager.openRTStream(cameraType, rtsType, rtsResolution[0], rtsResolution[1], CommonUtil.getVideoRate(connectIp, cameraType), new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != Code.SUCCESS) {
                        JL_Log.e(tag, "Send failed!!!");
                        return;
                    }
                    // Marks that an open command is outstanding. handleCmdEvent uses and clears
                    // the flag when the device confirms.
                    isSentOpenRtsCmd = true;
                    DeviceDesc deviceDesc = mDeviceInfoManager.getDeviceDesc(connectIp);
                    if (deviceDesc == null) {
                        JL_Log.e(tag, "deviceDesc is lose.");
                        isSentOpenRtsCmd = false;
                        return;
                    }
                    int mode = Integer.valueOf(deviceDesc.getNet_type());
                    JL_Log.i(tag, "open rts mode " + mode);
                    // Net type 0 creates the stream now on port 2229. Other net types wait for the
                    // OPEN_RT_STREAM notification, where handleCmdEvent creates it.
                    if (mode == 0) {
                        createRTStream(mode, 2229);
                    }
                }
            });
        }
    }

    private void closeRTS() {
        JL_Log.i(tag, "close rts................");
        // The close command goes to the device only in non-RTSP mode and only while frames are
        // arriving. The local teardown below runs in every case.
        if (!mSystemHelper.isOpenRTSP()) {
            if (isRTSPlaying()) {
                int cameraType = mDeviceInfoManager.getCameraType(mClientManager.getClientConnectedIpAddress());
                JL_Log.i(tag, "cameraType = " + cameraType);
                mClientManager.closeRTStream(cameraType, new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != Code.SUCCESS) {
                            JL_Log.e(tag, "Send failed!!!");
                        }
                    }
                });
            }
        }
        releasePlayer();
        closeRTStream();
        stopVideoCapture();
        // arg1 0 and arg2 0 hide the recording UI and stop local recording without a failure
        // toast.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 0));
    }

    /**
     * Take photo.
     */
    private void takePhoto() {
        // With a card the device takes the picture. Without one, a frame is grabbed from the live
        // stream.
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        String deviceAddress = mClientManager.getClientConnectedIpAddress();
        if (mDeviceInfoManager.isCardOnLine(deviceAddress)) {
            takePhotoWithCard();
        } else {
            takePhotoWithoutCard();
        }
    }

    private void takePhotoWithCard() {
        // Success is not handled here: the PHOTO_CTRL notification posts MSG_RESULT_TAKE_PHOTO.
        // Only a failed send posts a failure now, which also clears isTakingPhoto.
        if (isTakingPhoto) {
            JL_Log.i(tag, "Please wait until the photo is finished.");
            return;
        }
        isTakingPhoto = true;
        mClientManager.takePhoto(new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (Code.SUCCESS != code) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 0, 0, getString(R.string.send_cmd_failed)));
                }
            }
        });
    }

    private void takePhotoWithoutCard() {
        if (isTakingPhoto) {
            JL_Log.i(tag, "Please wait until the photo is finished.");
            return;
        }
        // A live stream in non-RTSP mode is needed. startVideoCapture arms capture so the next
        // video frame becomes the photo, and the shutter sound plays at once.
        if (isRTSPlaying()) {
            if (mSystemHelper.isOpenRTSP()) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 0, 0, getString(R.string.not_supported_in_rtsp_mode)));
            } else {
                isTakingPhoto = true;
                startVideoCapture();
                shootSound();
            }
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 0, 0, getString(R.string.rts_not_open)));
        }
    }

    /**
     * The photo failed, display prompt.
     *
     * @param reason Prompt content.
     */
    private void takePhotoFailed(String reason) {
        // Clears isTakingPhoto so a new photo can be requested, and shows the reason in the
        // localized failure text.
        JL_Log.d(tag, "take photo failed.");
        isTakingPhoto = false;
        ToastUtil.showToastShort(String.format(getString(R.string.photo_failed), reason));
    }

    /**
     * Whether video recording is underway.
     *
     * @return true is recorded, otherwise not
     */
    private boolean isVideoRecording() {
        boolean ret;
        // Side effect: a lost connection sends the user back to the device list. With a card the
        // device's record status of 1 counts as recording; without one, isRecordPrepared does.
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return false;
        }
        String deviceAddress = mClientManager.getClientConnectedIpAddress();
        if (mDeviceInfoManager.isCardOnLine(deviceAddress)) {
            int recordStats = mDeviceInfoManager.getRecordStatus(deviceAddress);
            JL_Log.d(tag, "isVideoRecording :: recordStats = " + recordStats);
            ret = recordStats == 1;
        } else {
            ret = isRecordPrepared;
        }
        return ret;
    }

    /**
     * Toggle video recording
     */
    private void video() {
        // Toggles recording: with a card the device records, without one the live stream is
        // recorded locally.
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        String deviceAddress = mClientManager.getClientConnectedIpAddress();
        if (mDeviceInfoManager.isCardOnLine(deviceAddress)) {
            videoWithCard(mDeviceInfoManager.getRecordStatus(deviceAddress) == 1);
        } else {
            videoWithoutCard(isRecordPrepared);
        }
    }

    private void videoWithCard(boolean isRecording) {
        // The opposite of the current state is requested. A failed send posts arg2 1 with text for
        // a toast. A successful send waits for the VIDEO_CTRL or VIDEO_FINISH result.
        if (isVideoWaiting) {
            JL_Log.i(tag, "Please wait a moment.");
            return;
        }
        mClientManager.recordVideo(!isRecording, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (Code.SUCCESS != code) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1,
                            getString(R.string.send_cmd_failed)));
                } else {
                    isVideoWaiting = true;
                    JL_Log.i(tag, "isVideoWaiting set ok ");
                }
            }
        });
    }

    private void videoWithoutCard(boolean isRecordPrepared) {
        // The parameter carries the caller's recording state. Local recording needs a live stream
        // in non-RTSP mode.
        if (isRTSPlaying()) {
            if (mSystemHelper.isOpenRTSP()) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1,
                        getString(R.string.not_supported_in_rtsp_mode)));
            } else {
                if (isRecordPrepared) {
                    stopLocalRecording();
                } else {
                    startLocalRecording();
                }
            }
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1, getString(R.string.rts_not_open)));
        }
    }

    /**
     * The video failed, display prompt.
     *
     * @param reason Prompt content.
     */
    private void videoFailed(String reason) {
        // Clears isVideoWaiting so the next toggle is accepted.
        JL_Log.d(tag, "video failed.");
        isVideoWaiting = false;
        ToastUtil.showToastShort(String.format(getString(R.string.video_failed), reason));
    }

    private void startPlayVideo(final FileInfo info) {
        // mPlayInfo is set only after the device accepts the play command, and cleared when it
        // refuses.
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        if (null != info) {
            JL_Log.d(tag, "startPlayVideo :: info = " + info);
            mClientManager.startPlayback(info.getPath(), info.getOffset(), new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (Code.SUCCESS != code) {
                        JL_Log.e(tag, "startPlayVideo failed.");
                        mPlayInfo = null;
                    } else {
                        JL_Log.d(tag, "update mPlayInfo");
                        mPlayInfo = info;
                        if (info.getDuration() > 0) {
                            mPlayInfo.setDuration(info.getDuration());
                        }
                    }
                }
            });
        } else {
            JL_Log.w(tag, "startPlayVideo :: file info is null,");
        }
    }

    private void playPreviewVideo() {
        // Does nothing in real time. It hides the preview and clears pending thumbnail tasks
        // before starting playback.
        if (mWorkMode == TimeRuler.MODE_REAL_TIME) {
            JL_Log.e(tag, "playPreviewClipVideo: MODE_REAL_TIME");
            return;
        }
        changePreviewLayout(false);
        if (null != mRequestVideoThumb) {
            mRequestVideoThumb.clearTask();
        }
        final FileInfo fileInfo;
        if (mWorkMode == TimeRuler.MODE_CUT_VIDEO) {
            long startTimeMs = mTimeRuler.getCutLeftTimeMs();
            long endTimeMs = mTimeRuler.getCutRightTimeMs();
            long cutCenterTimeMs = mTimeRuler.getCutCenterTimeMs();
            // The cut range needs all three times positive and left < right. For example, left
            // 10:00:00 and right 10:00:30 pass, while equal edges return.
            if (startTimeMs <= 0 || endTimeMs <= 0 || cutCenterTimeMs <= 0 || startTimeMs >= endTimeMs) return;
            FileInfo downloadFileInfo = VideoManager.getDownloadFileInfo(startTimeMs, endTimeMs);
            if (null == downloadFileInfo) {
                JL_Log.e(tag, "Can not find the file!");
                return;
            }
            // The clip duration arms the progress counter in mOnProgressListener, which stops the
            // preview at the clip's end. The stream itself starts when TIME_AXIS_PLAY arrives and
            // MSG_RESULT_PLAYBACK receives "0".
            mDownloadDuration = downloadFileInfo.getDuration();
            mDurationCount = 0;
            startPlayVideo(downloadFileInfo);
        } else if (mWorkMode == TimeRuler.MODE_PLAYBACK) {
            final long currentTimeMs = mTimeRuler.getCurrentTimeMs();
            long cutCenterTimeMs = mTimeRuler.getCutCenterTimeMs();
            JL_Log.w(tag, "currentTimeMs=" + TimeFormat.formatYMDHMS(currentTimeMs) + ", mCutCenterTimeMs=" +
                    TimeFormat.formatYMDHMS(cutCenterTimeMs));
            // Playback mode plays the file under the ruler position. The duration stays 0, so the
            // progress counter never stops it, and the TIME_AXIS_PLAY notification starts the
            // stream.
            fileInfo = VideoManager.getSelectedMedia(currentTimeMs);
            if (null != fileInfo) {
                mClientManager.startPlayback(fileInfo.getPath(), fileInfo.getOffset(), new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (Code.SUCCESS != code) {
                            callDownloadFailed(Code.ERROR_SEND_FAILED, "send cmd failed.");
                        } else {
                            mPlayInfo = fileInfo;
                        }
                    }
                });
                mDownloadDuration = 0;
                mDurationCount = 0;
            }
        }
    }

    private void downloadCutVideo() {
        if (mWorkMode == TimeRuler.MODE_CUT_VIDEO) {
            // A file already playing is stopped first, so the download owns the playback session.
            if (null != mPlayInfo) {
                JL_Log.d(tag, "stopDownloadTask >>>> 5555");
                stopDownloadTask();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            long startTimeMs = mTimeRuler.getCutLeftTimeMs();
            long endTimeMs = mTimeRuler.getCutRightTimeMs();
            long cutCenterTimeMs = mTimeRuler.getCutCenterTimeMs();
            if (startTimeMs <= 0 || endTimeMs <= 0 || cutCenterTimeMs <= 0 || startTimeMs >= endTimeMs) return;
            FileInfo downloadFileInfo = VideoManager.getDownloadFileInfo(startTimeMs, endTimeMs);
            if (null == downloadFileInfo) {
                JL_Log.e(tag, "Can not find the file!");
                return;
            }
            JL_Log.e(tag, "start name=" + downloadFileInfo.getName() + ", offset=" + downloadFileInfo.getOffset() +
                    ", d=" + downloadFileInfo.getDuration());
            // The saved clip is named from the left cut edge formatted as yyyyMMddHHmmss.
            downloadFileInfo.setCreateTime(sdf.format(new Date(startTimeMs)));
            downloadFileInfo.setDuration(downloadFileInfo.getDuration());
            startDownloadTask(downloadFileInfo);
        }
    }

    private void fastForwardDeviceVideo(int level) {
        JL_Log.d(tag, "fastForwardDeviceVideo :: mPlaybackStream : " + mPlaybackStream +
                ", isStreamReceiving : " + mPlaybackStream.isStreamReceiving() + "\n mPlayInfo = " + mPlayInfo +
                ", level = " + level);
        // Needs a receiving stream and a playing file. The next level wraps: 0→1, 3→4, 4→0.
        // Buffering is on only at normal speed. The icon changes only when TIME_AXIS_FAST_PLAY
        // confirms and MSG_RESULT_FAST_FORWARD calls updateSpeedLevel.
        if (null != mPlaybackStream && mPlaybackStream.isStreamReceiving() && null != mPlayInfo) {
            level = (level + 1) % mFastForwardRes.length;
            if (level == 0) {
                mPlaybackStream.toggleBuffering(true);
            } else {
                mPlaybackStream.toggleBuffering(false);
            }
            mClientManager.fastForward(level, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (Code.SUCCESS != code) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAST_FORWARD, 0, 0, getString(R.string.send_cmd_failed)));
                    }
                }
            });
        } else {
            ToastUtil.showToastShort(getString(R.string.need_to_play_first));
        }
    }

    //回放流状态
    private void handlePlayerState(int state) {
        // Acts on the state posted from mOnPlaybackListener. State 1 points the player at the
        // local SDP server (initPlayer starts it). State 2 shows the pause icon, hides the overlay
        // and starts the position loop in playback mode. State 4 restores the play icon and stops
        // the loop.
        JL_Log.i(tag, "handlePlayerState=" + state);
        switch (state) {
            case 1:
                initPlayer("tcp://127.0.0.1:5678", false);
                break;
            case 2:
                mPreviewPlay.setImageResource(R.mipmap.ic_pause_big);
                enableViewUI(mPreviewPlay, false);
                enableViewUI(mPreviewLayout, false);
                if (mWorkMode == TimeRuler.MODE_PLAYBACK) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_PLAYER_TIME);
                }
                break;
            case 4:
                mPreviewPlay.setImageResource(R.mipmap.ic_play_big);
                mHandler.removeMessages(MSG_UPDATE_PLAYER_TIME);
                break;
            case 5:
                // State 5 resets everything: counters, player and SDP server, mPlayInfo, and the
                // stream. The preview returns with all three thumbnails and normal speed.
                mDownloadDuration = 0;
                mDurationCount = 0;
                releasePlayer();
                mPlayInfo = null;
                closePlaybackStream();
                mPreviewPlay.setImageResource(R.mipmap.ic_play_big);
                changePreviewLayout(true);
                updatePreview(0, mTimeRuler.getCutCenterTimeMs());
                updatePreview(1, mTimeRuler.getCutLeftTimeMs());
                updatePreview(2, mTimeRuler.getCutRightTimeMs());
                mHandler.removeMessages(MSG_UPDATE_PLAYER_TIME);
                updateSpeedLevel(0);
                break;
            default:
                break;
        }
    }

    private void enableViewUI(View view, boolean flag) {
        // flag maps to VISIBLE or GONE. The replay button is forced GONE in any mode but real
        // time, whatever flag says.
        int visibility = flag ? View.VISIBLE : View.GONE;
        if (null != view) {
            if (view == ibReplay) {
                if (mWorkMode != TimeRuler.MODE_REAL_TIME) {
                    view.setVisibility(View.GONE);
                    return;
                }
            }
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Handle cmd error
     *
     * @param info Notify information
     */
    private void handleErrorCmd(NotifyInfo info) {
        // Routes a failed notification by topic; keep-alive and empty topics are ignored. Most
        // topics pass the error type as obj or arg2 so the handler can show
        // Code.getCodeDescription.
        if (null == info) return;
        String topic = info.getTopic();
        if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE"))
            return;
        int errType = info.getErrorType();
        JL_Log.e(tag, "handleErrorCmd=\n" + info);
        switch (topic) {
            case "VIDEO_CTRL"://录像
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1, errType));
                break;
            case "PHOTO_CTRL": //拍照
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 0, 0, errType));
                break;
            case "TIME_AXIS_FAST_PLAY"://快进
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAST_FORWARD, 0, errType));
                break;
            case "TIME_AXIS_PLAY"://播放
                boolean isDownload = mDownloadInfo != null;
                // Reported as result "1" with arg2 1: during a download this fails it, otherwise
                // the playback stream closes.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_PLAYBACK, (isDownload ? 1 : 0), 1, "1"));
                break;
            case "TIME_AXIS_PLAY_CTRL"://回放控制
                // A play-control error matters only while downloading.
                if (null != mDownloadInfo) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, LiveStreamingFragment.DOWNLOAD_STATUS_ERROR, errType, Code.getCodeDescription(errType)));
                }
                break;
            case "TF_CAP"://SD卡状态改变
            case "SD_STATUS":
                // A card error is treated like the card going offline (arg1 0).
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_DEVICE_CARD_STATUS, 0, 0));
                break;
            case "FORWARD_MEDIA_FILES_LIST":
            case "BEHIND_MEDIA_FILES_LIST":
            case "VIDEO_CYC_SAVEFILE":
            case "MULTI_COVER_FIGURE":
                break;
            default:
                break;
        }
    }

    /**
     * Handle Cmd event
     *
     * @param info Notify information
     */
    private void handleCmdEvent(NotifyInfo info) {
        // Nonzero error types go to handleErrorCmd. Missing params become an empty map, so each
        // get below returns null rather than failing.
        if (null == info) return;
        String topic = info.getTopic();
        if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE"))
            return;
        int errType = info.getErrorType();
        if (errType != 0) {
            handleErrorCmd(info);
            return;
        }
        int port = 0;
        String connectIp = mClientManager.getClientConnectedIpAddress();
        DeviceSettingInfo deviceSettingInfo = mDeviceInfoManager.getDeviceSettingInfo(connectIp);
        Map<String, String> hashMap = info.getParams();
        if (null == hashMap) {
            hashMap = new HashMap<>();
        }
        switch (topic) {
            case "VIDEO_FINISH":
                String recordResult = hashMap.get("status");
                // The "status" string becomes arg1: 1 shows the recording UI, anything else hides
                // it and stops local recording.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, CommonUtil.convertToInt(recordResult), 0, errType));
                break;
            case "VIDEO_CTRL"://录像
                String videoResult = hashMap.get("status");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, CommonUtil.convertToInt(videoResult), 0, errType));
                break;
            case "PHOTO_CTRL":
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 1, 0, errType));
                break;
            case "SD_STATUS":
                String sdStatus = hashMap.get("online");
                if ("1".equals(sdStatus)) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_DEVICE_CARD_STATUS, 1, 0));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_DEVICE_CARD_STATUS, 0, 0));
                }
                break;
            case "OPEN_RT_STREAM"://打开前置实时流
                // Intentional fall-through: the front stream sets port 2224 and shares the code
                // below. The rear stream gets 2225 only when port is still 0.
                port = 2224;
            case "OPEN_PULL_RT_STREAM"://打开后置实时流
                if (port == 0) port = 2225;
                JL_Log.i(tag, "handleCmdEvent::port : " + port + ", result : " + hashMap.toString());
                // Only the first confirmation after an open command acts; the flag is cleared at
                // once.
                if (!isSentOpenRtsCmd) {
                    JL_Log.w(tag, "Please don't do it again.");
                    return;
                }
                isSentOpenRtsCmd = false;
                boolean isFrontPort = port == 2224;
                // For net type 1, or with no stream yet, a mode-1 stream is created on the
                // notified port. Otherwise the stream openRTS created on 2229 is reused. Front and
                // rear each use their own rates.
                if (mDeviceInfoManager.getDeviceNetType(connectIp) == 1 || mRealtimeStream == null) {
                    createRTStream(1, port);
                }
                if (isFrontPort) {
                    mRealtimeStream.setFrameRate(deviceSettingInfo.getFrontRate());
                    mRealtimeStream.setSampleRate(deviceSettingInfo.getFrontSampleRate());
                } else {
                    mRealtimeStream.setFrameRate(deviceSettingInfo.getRearRate());
                    mRealtimeStream.setSampleRate(deviceSettingInfo.getRearSampleRate());
                }
                initPlayer("tcp://127.0.0.1:6789", true);
                break;
            case "CLOSE_RT_STREAM"://关闭实时流
            case "CLOSE_PULL_RT_STREAM":
                boolean state = "1".equals(hashMap.get("status"));
                JL_Log.w(tag, "close rt stream result : " + state + ", receiving=" + isRTSPlaying());
                break;
            case "TIME_AXIS_PLAY"://进入&退出回放
                // In playback mode the stream starts directly. Otherwise (cut preview or download)
                // the status goes to MSG_RESULT_PLAYBACK along with whether a download owns the
                // session.
                if (mWorkMode == TimeRuler.MODE_PLAYBACK) {
                    JL_Log.w(tag, "Enter playback... ");
                    startPlaybackStream(false);
                } else {
                    String result = hashMap.get("status");
                    if (!TextUtils.isEmpty(result)) {
                        int downloadFlag = mDownloadInfo == null ? 0 : 1;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_PLAYBACK, downloadFlag, 0, result));
                    }
                }
                break;
            case "TIME_AXIS_FAST_PLAY"://快进
                int level = CommonUtil.convertToInt(hashMap.get("level"));
                // A negative level counts as failure. A valid one is confirmed through
                // MSG_RESULT_FAST_FORWARD.
                if (level > -1) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAST_FORWARD, 1, level));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAST_FORWARD, 0, 0));
                }
                break;
            case "TIME_AXIS_PLAY_CTRL"://回放控制
                int status = CommonUtil.convertToInt(hashMap.get("status"));
                if (status > -1) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAYBACK_CTRL, status, 0));
                }
                break;
            case "PULL_VIDEO_STATUS"://拉流
                break;
            default:
                break;
        }
    }

    private void startVideoCapture() {
        // The capture object is reused between photos. onCompleted clears both flags directly,
        // while onFailed posts a failure whose handling clears isTakingPhoto.
        if (null == mVideoCapture) {
            mVideoCapture = new VideoCapture();
            mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {
                @Override
                public void onCompleted() {
                    isCapturePrepared = false;
                    isTakingPhoto = false;
                }

                @Override
                public void onFailed() {
                    isCapturePrepared = false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 0, 0, getString(R.string.capture_picture_failed)));
                }
            });
        }
        isCapturePrepared = true;
    }

    private void writeCaptureData(byte[] data) {
        // Fed every live video frame. Frames are ignored until startVideoCapture arms capture.
        if (null != mVideoCapture && isCapturePrepared && null != data) {
            mVideoCapture.capture(data);
        }
    }

    private void stopVideoCapture() {
        // Dropping the object means the next photo creates a new capture.
        if (null != mVideoCapture) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        isCapturePrepared = false;
    }

    private void startLocalRecording() {
        // The download writer closes first because both recorders share isRecordPrepared. The
        // recording UI appears only when onPrepared posts MSG_RESULT_VIDEO with arg1 1.
        stopDownloadVideo();
        if (null == mRecordVideo) {
            mRecordVideo = new VideoRecord();
        }
        JL_Log.i(tag, "startLocalRecording");
        mRecordVideo.prepare(true, new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                JL_Log.i(tag, "LocalRecord: onPrepared");
                isRecordPrepared = true;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 1, 0));
            }

            @Override
            public void onCompletion(String path) {
                JL_Log.i(tag, "LocalRecord: onCompletion");
            }

            @Override
            public void onStop() {
                JL_Log.i(tag, "LocalRecord: onStop");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 0));
            }

            @Override
            public void onError(String reason) {
                JL_Log.e(tag, "Record error:" + reason);
                // arg2 1 makes the handler toast the reason, hide the recording UI and stop the
                // recorder.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1, reason));
            }
        });
    }

    private void writeRecordData(int type, byte[] data) {
        // Live audio and video frames are dropped until the recorder reports prepared.
        if (null != mRecordVideo && isRecordPrepared && null != data) {
            if (!mRecordVideo.write(type, data)) {
                JL_Log.w(tag, "Write video failed");
            }
        }
    }

    public void stopLocalRecording() {
        JL_Log.w(tag, "stopLocalRecording");
        // Public; sets isRecordPrepared false even when no recorder exists.
        if (null != mRecordVideo) {
            mRecordVideo.close();
            mRecordVideo = null;
        }
        isRecordPrepared = false;
    }

    private void initPlaybackStream() {
        // The stream object is created once and reused across modes. The mute state is read from
        // preferences on each call and the sound icon follows it.
        if (null == mPlaybackStream) {
            mPlaybackStream = new PlaybackStream();
            mPlaybackStream.setOnProgressListener(mOnProgressListener);
            mPlaybackStream.setOnBufferingListener(mOnBufferingListener);
            mPlaybackStream.setOnBufferingListener(onBufferingListener);
        }
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
        boolean isMute = sp.getBoolean("playback_mute_state", false);
        mPlaybackStream.setMute(isMute);
        if (isMute) {
            mSoundControl.setImageResource(R.mipmap.ic_sound_off_l);
        } else {
            mSoundControl.setImageResource(R.mipmap.ic_sound_on_l);
        }
    }

    private void startPlaybackStream(boolean downloadMode) {
        JL_Log.i(tag, "startPlaybackStream : isDownloadMode : " + downloadMode);
        initPlaybackStream();
        if (null != mPlaybackStream) {
            final String connectIp = mClientManager.getClientConnectedIpAddress();
            // Download mode stores the duration plus one and sends frames to mOnDownloadListener.
            // Playback mode forwards to ports 6666/1234, the RTP ports the SDP server advertises.
            if (downloadMode) {
                if (mDownloadInfo != null) {
                    mPlaybackStream.setDownloadDuration(mDownloadInfo.getDuration() + 1);
                }
                mPlaybackStream.setOnDownloadListener(mOnDownloadListener);
                mPlaybackStream.create(2223, connectIp, 3);
            } else {
                mPlaybackStream.registerPlayerListener(mOnPlaybackListener);
                mPlaybackStream.create(2223, connectIp);
                mPlaybackStream.configure(6666, 1234);
            }
        }
    }

    private void pausePlaybackStream() {
        // Pauses only a receiving stream, and the video view along with it.
        if (null != mPlaybackStream && mPlaybackStream.isStreamReceiving()) {
            mPlaybackStream.pauseStream();
            if (null != mIjkVideoView) {
                mIjkVideoView.pause();
            }
        }
    }

    private void resumePlaybackStream() {
        // Resumes only a paused stream with a file selected.
        if (null != mPlaybackStream && mPlaybackStream.isStreamPausing() && null != mPlayInfo) {
            mPlaybackStream.playStream();
            if (null != mIjkVideoView) {
                mIjkVideoView.start();
            }
        }
    }

    private void closePlaybackStream() {
        // Closes without releasing, so the same object can be recreated for the next play.
        if (null != mPlaybackStream) {
            mPlaybackStream.close();
        }
    }

    private void releasePlaybackStream() {
        JL_Log.i(tag, "-releasePlaybackStream-");
        // The play and download context is cleared before the stream is released.
        mPlayInfo = null;
        mDownloadInfo = null;
        if (null != mPlaybackStream) {
            closePlaybackStream();
            mPlaybackStream.unregisterPlayerListener(mOnPlaybackListener);
            mPlaybackStream.release();
            mPlaybackStream = null;
        }
    }

    private void startDownloadVideo(MediaInfo mediaInfo) {
        // At most one writer. When the stream gives no media info, one is built from
        // mDownloadInfo. With neither available the download fails with ERROR_PARAM. The file type
        // defaults to 1 without mDownloadInfo.
        if (null == mVideoRecord) {
            if (null == mediaInfo && (null != mDownloadInfo)) {
                mediaInfo = new MediaInfo();
                mediaInfo.setWidth(mDownloadInfo.getWidth());
                mediaInfo.setHeight(mDownloadInfo.getHeight());
                mediaInfo.setFrameRate(mDownloadInfo.getRate());
                mediaInfo.setPath(mDownloadInfo.getPath());
                mediaInfo.setDuration(mDownloadInfo.getDuration());
            }
            if (null == mediaInfo) {
                callDownloadFailed(Code.ERROR_PARAM, "param is error.");
                return;
            }
            mVideoRecord = new VideoRecord(mediaInfo);
            String outPath = DeviceFilesManager.getDownloadPath(mDownloadInfo);
            mVideoRecord.setFileType(mDownloadInfo == null ? 1 : mDownloadInfo.getType());
            mVideoRecord.prepare(false, outPath, new OnRecordStateListener() {
                @Override
                public void onPrepared() {
                    JL_Log.d(tag, "OnRecordStateListener::onPrepared ");
                    isRecordPrepared = true;
                }

                @Override
                public void onCompletion(String path) {
                    JL_Log.i(tag, "OnRecordStateListener::onCompletion >> " + path);
                }

                @Override
                public void onStop() {
                    JL_Log.i(tag, "OnRecordStateListener::onStop ");
                    stopDownloadVideo();
                }

                @Override
                public void onError(String reason) {
                    JL_Log.e(tag, "OnRecordStateListener::onError >> " + reason);
                    // The partial file is deleted before stopDownloadVideo, because the path is
                    // read from mVideoRecord, which stopDownloadVideo nulls.
                    removeDownloadFailedFile();
                    stopDownloadVideo();
                }
            });
        }
    }

    private void addDownloadData(int type, byte[] data) {
        // Frames that arrive before onPrepared, or after the writer closes, are dropped.
        if (null != mVideoRecord && isRecordPrepared && null != data) {
            if (!mVideoRecord.write(type, data)) {
                JL_Log.e(tag, "addDownloadData :: Write failed");
            }
        }
    }

    private void removeDownloadFailedFile() {
        // Deletes only an existing file; a failed delete is just logged.
        if (mVideoRecord != null) {
            String filePath = mVideoRecord.getCurrentFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && !file.delete()) {
                    JL_Log.w(tag, "Delete failed:" + file.getAbsolutePath());
                }
            }
        }
    }

    private void stopDownloadVideo() {
        // Also clears isRecordPrepared, which the local recorder shares.
        if (null != mVideoRecord) {
            mVideoRecord.close();
            mVideoRecord = null;
        }
        isRecordPrepared = false;
    }

    private void startDownloadTask(FileInfo info) {
        // A null info is ignored; an empty path fails with ERROR_PARAM.
        if (null == info) return;
        if (TextUtils.isEmpty(info.getPath())) {
            callDownloadFailed(Code.ERROR_PARAM, "file path is null.");
            return;
        }
        // With download quality 0, the path is kept. Otherwise "/2/" becomes "/1/" and the camera
        // type becomes "0", so ".../2/a.mov" is fetched as ".../1/a.mov".
        int qualityFlag = SystemHelper.getInstance().getDownloadQuality() == 0 ? 1 : 0;
        String path = info.getPath();
        if (qualityFlag == 0 && !TextUtils.isEmpty(path)) {
            info.setPath(path.replace("/2/", "/1/"));
            info.setCameraType("0");
        }
        String outPath = DeviceFilesManager.getDownloadPath(info);
        File outFile = new File(outPath);
        if (outFile.exists() && outFile.isFile()) {
            // An existing output file of 102400 bytes (100 KiB) or more stops the download as
            // already present. A smaller one is deleted and fetched again.
            if (outFile.length() >= 102400L) {
                callDownloadFailed(Code.ERROR_FILE_EXIST, "file is exist.");
                return;
            }
            FileUtil.deleteFile(outFile);
        }
        JL_Log.w(tag, "startDownloadTask >> ");
        // mDownloadInfo is set before the play command so the TIME_AXIS_PLAY reply is routed as a
        // download. The START message opens the dialog with the file name.
        mDownloadInfo = info;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, LiveStreamingFragment.DOWNLOAD_STATUS_START, 0, FileUtil.getDownloadFilename(info)));
        mClientManager.startPlayback(info.getPath(), info.getOffset(), new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (Code.SUCCESS != code) {
                    callDownloadFailed(Code.ERROR_SEND_FAILED, "send cmd failed.");
                }
            }
        });
    }

    private void stopDownloadTask() {
        // A lost connection leaves the screen. Otherwise the device gets playback state 2, and
        // mPlayInfo is cleared only when it accepts.
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        mClientManager.changePlaybackState(2, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (Code.SUCCESS == code) {
                    JL_Log.e(tag, "stopDownloadTask >> set mPlayInfo null");
                    mPlayInfo = null;
                }
            }
        });
    }

    private void callDownloadFailed(int errCode, String reason) {
        // Every failure is posted as DOWNLOAD_STATUS_ERROR, which toasts the reason, dismisses the
        // dialog and closes the writer and stream.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, LiveStreamingFragment.DOWNLOAD_STATUS_ERROR, errCode, reason));
    }

    private void startRequestVideoThumb() {
        // Only one thumbnail thread runs. onThreadStatus nulls it when it stops, so a later call
        // starts a new one.
        if (null == mRequestVideoThumb) {
            mRequestVideoThumb = new RequestVideoThumb();
            mRequestVideoThumb.setOnRequestThumbListener(mOnRequestThumbListener);
            mRequestVideoThumb.start();
        }
    }

    private void addRequestThumbTask(FileInfo info, int thumbType) {
        // A clone carries the thumb type, so the shared file entry is not altered. Without a
        // thread, one is started and the call repeats once; the thread now exists, so there is no
        // further recursion.
        if (null != mRequestVideoThumb && null != info) {
            FileInfo target = (FileInfo) info.clone();
            target.setThumbType(thumbType);
            mRequestVideoThumb.putTaskInfo(target);
        } else if (null == mRequestVideoThumb) {
            startRequestVideoThumb();
            addRequestThumbTask(info, thumbType);
        } else {
            JL_Log.e(tag, "addRequestThumbTask failed: mRequestVideoThumb=" + mRequestVideoThumb);
        }
    }

    private void stopRequestVideoThumb() {
        // Stops the thread and drops it; pending thumbnail requests are lost.
        if (null != mRequestVideoThumb) {
            mRequestVideoThumb.stopThread();
            mRequestVideoThumb = null;
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Photo and record go through handler messages, so they run in the filtered callback
            // that first checks the connection. The sound toggle flips the saved mute flag and
            // applies it to the stream.
            if (null == v) return;
            if (v == mTakePhoto) {
                mHandler.sendEmptyMessage(MSG_CONTROL_TAKE_PHOTO);
            } else if (v == mVideoControl) {
                mHandler.sendEmptyMessage(MSG_CONTROL_VIDEO);
            } else if (v == mSoundControl) {
                if (null == mPlaybackStream) return;
                SharedPreferences sp = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
                boolean mute = sp.getBoolean("playback_mute_state", false);
                if (mute) {
                    mPlaybackStream.setMute(false);
                    mSoundControl.setImageResource(R.mipmap.ic_sound_on_l);
                    PreferencesHelper.putBooleanValue(mApplication, "playback_mute_state", false);
                } else {
                    mPlaybackStream.setMute(true);
                    mSoundControl.setImageResource(R.mipmap.ic_sound_off_l);
                    PreferencesHelper.putBooleanValue(mApplication, "playback_mute_state", true);
                }
            } else if (v == mCutVideo) {
                // Only asks the ruler; the mode changes when the ruler calls
                // onRulerWorkModeChange.
                mTimeRuler.changeWorkMode(TimeRuler.MODE_CUT_VIDEO);
            } else if (v == mPreviousStep) {
                int mode = mWorkMode;
                switch (mWorkMode) {
                    case TimeRuler.MODE_PLAYBACK://浏览视频
                        // Intentional fall-through: playback resets its speed, then shares the cut
                        // case, and both return to real time.
                        if(mFastForwardLevel > 0){
                            updateSpeedLevel(0);
                        }
                    case TimeRuler.MODE_CUT_VIDEO://裁剪视频
                        mode = TimeRuler.MODE_REAL_TIME;
                        break;
                    default:
                        break;
                }
                mTimeRuler.changeWorkMode(mode);
            } else if (v == mDownloadFile) {
                downloadCutVideo();
            } else if (v == mExitFullScreen) {
                backToDeviceList();
            } else if (v == mPreviewPlay) {
                // A pending overlay toggle is cancelled. With nothing playing, playback starts.
                // Otherwise a receiving stream pauses and a paused one resumes.
                mHandler.removeMessages(MSG_UPDATE_PLAYBACK_UI);
                if (null == mPlaybackStream || null == mPlayInfo) {
                    playPreviewVideo();
                } else {
                    if (null != mPlaybackStream && mPlaybackStream.isStreamReceiving()) {
                        pausePlaybackStream();
                    } else if (mPlaybackStream.isStreamPausing() && null != mPlayInfo) {
                        resumePlaybackStream();
                    }
                }
            } else if (v == ibReplay) {
                openRTS();
            } else if (v == mPlaySpeed) {
                fastForwardDeviceVideo(mFastForwardLevel);
            }
        }
    };

    private final IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
        }
    };

    private final IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            JL_Log.e(tag, "mOnTouchListener.........onTouch");
            // Every touch on the video is passed to the detector, and its return value decides
            // whether the touch is consumed.
            if (null == gestureDetector) {
                gestureDetector = new GestureDetector(DeviceControlLandscapeActivity.this, mSimpleOnGestureListener);
            }
            return gestureDetector.onTouchEvent(event);
        }
    };

    private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            JL_Log.e(tag, "onDown.........");
            // Returning true consumes the down event so the rest of the tap reaches the detector.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            JL_Log.e(tag, "onSingleTapUp......... ");
            // Only during playback. While playing, the overlay and play button appear; while
            // paused, they hide. After 5000 ms a message with the opposite flag reverses this, so
            // a tap while playing shows the controls for 5 seconds.
            if(null != mPlayInfo && null != mPlaybackStream){
                boolean isPlaying = mPlaybackStream.isStreamReceiving();
                JL_Log.e(tag, "onSingleTapUp :: isPlaying = " + isPlaying);
                enableViewUI(mPreviewLayout, isPlaying);
                enableViewUI(mPreviewPlay, isPlaying);
                mHandler.removeMessages(MSG_UPDATE_PLAYBACK_UI);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_PLAYBACK_UI, (isPlaying ? 0 : 1), 0, mPreviewPlay), 3000 + 2000);
            }
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Returns true in every case, reporting the error as handled.
            JL_Log.e(tag, "Error: framework_err=" + what + ",impl_err=" + extra);
            if (what == -10000) {
                return true;
            }
            return true;
        }
    };

    private TimeRuler.OnTimeRulerMoveListener mOnTimeRulerMoveListener = new TimeRuler.OnTimeRulerMoveListener() {
        @Override
        public void onRulerMove(long leftTimeMs, long currentTimeMs, long rightTimeMs) {
            JL_Log.i(tag, "OnTimeRulerMoveListener :: onRulerMove >> " + TimeFormat.formatYMDHMS(currentTimeMs));
            // While dragging, only the date and time labels follow the ruler, and the clock tick
            // is held off.
            isTimeBarMoving = true;
            updateTimeRulerTime(currentTimeMs);
        }

        @Override
        public void onRulerMoveFinish(long leftTimeMs, long currentTimeMs, long rightTimeMs) {
            JL_Log.w(tag, "OnTimeRulerMoveListener :: onRulerMoveFinish >> " + TimeFormat.formatYMDHMS(currentTimeMs));
            // When the drag ends, the clock may tick again, the center thumbnail follows the new
            // time, and any playing file is stopped.
            isTimeBarMoving = false;
            updateTimeRulerTime(currentTimeMs);
            updatePreview(0, currentTimeMs);
            if(null != mPlayInfo){
                JL_Log.d(tag, "stopDownloadTask >>>> 1111");
                stopDownloadTask();
            }
        }
    };

    private TimeRuler.OnTimeRulerScaleListener mOnTimeRulerScaleListener = new TimeRuler.OnTimeRulerScaleListener() {
        @Override
        public void onRulerScale(long leftTimeMs, long currentTimeMs, long rightTimeMs) {
            JL_Log.i(tag, "OnTimeRulerScaleListener :: onRulerScale >> " + TimeFormat.formatYMDHMS(currentTimeMs));
            updateTimeRulerTime(currentTimeMs);
        }

        @Override
        public void onRulerScaleFinish(long leftTimeMs, long currentTimeMs, long rightTimeMs) {
            JL_Log.w(tag, "OnTimeRulerScaleListener :: onRulerScaleFinish >> " + TimeFormat.formatYMDHMS(currentTimeMs));
            updateTimeRulerTime(currentTimeMs);
            // A finished zoom stops any playing file, as a finished move does.
            if(null != mPlayInfo){
                JL_Log.d(tag, "stopDownloadTask >>>> 222");
                stopDownloadTask();
            }
        }

        @Override
        public void onRulerWorkModeChange(int mode) {
            // The only path from the ruler into changeWorkMode.
            changeWorkMode(mode);
        }
    };

    private TimeRuler.OnCutValueListener mOnCutValueListener = new TimeRuler.OnCutValueListener() {
        @Override
        public void onCutValueChange(long leftTimeMs, long centerTimeMs, long rightTimeMs) {
        }

        @Override
        public void onCutValueChangeFinish(long leftTimeMs, long centerTimeMs, long rightTimeMs) {
            JL_Log.w(tag, "onCutValueChangeFinish :: cutLeftTime >> " + leftTimeMs + ",cutCenterTime = " +
                    centerTimeMs + ", cutRightTime = " + rightTimeMs);
            // All three slots reset to the default picture before new thumbnails are requested, so
            // old images do not stay while requests are pending. The play button returns when the
            // center image arrives.
            enableViewUI(mPreviewPlay, false);
            enableViewUI(mLeftPreview, true);
            enableViewUI(mRightPreview, true);
            enableViewUI(mCenterPreview, true);

            mLeftPreview.setImageResource(R.drawable.bg_thumbnail_default);//清空图片缓存
            mRightPreview.setImageResource(R.drawable.bg_thumbnail_default);
            mCenterPreview.setImageResource(R.drawable.bg_thumbnail_default);

            updatePreview(1, leftTimeMs);
            updatePreview(0, centerTimeMs);
            updatePreview(2, rightTimeMs);
            // A changed cut range stops any playing file.
            if(null != mPlayInfo){
                JL_Log.d(tag, "stopDownloadTask >>>> 333");
                stopDownloadTask();
            }
        }
    };

    private OnPlaybackListener mOnPlaybackListener = new OnPlaybackListener() {
        @Override
        public void onUpdate(MediaInfo mediaInfo) {
            JL_Log.i(tag, "OnPlaybackListener:: onUpdate >> mediaInfo = " + mediaInfo);
            // When the stream moves into another file, mPlayInfo is looked up again by path, so
            // pause, resume and the position loop follow it.
            String findPath = mediaInfo.getPath();
            String currentPath = mPlayInfo == null ? "" : mPlayInfo.getPath();
            if (!currentPath.equals(findPath)) {
                mPlayInfo = DeviceFilesManager.findFindInfo(findPath);
            }
        }

        @Override
        public void onStateChanged(int state) {
            JL_Log.i(tag, "OnPlaybackListener:: onStateChanged >> state = " + state);
            // Posted so handlePlayerState runs in the handler callback.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAYBACK_STATE, state, 0));
        }

        @Override
        public void onAudio(int type, int frameType, byte[] data, long pts, long dts) {

        }

        @Override
        public void onVideo(int type, int frameType, byte[] data, long pts, long dts) {

        }

        @Override
        public void onError(int code, String msg) {
            JL_Log.e(tag, "OnPlaybackListener:: onError >> code = " + code + ", message : " + msg);
            // A stream error turns the cut-preview stop counter off.
            mDownloadDuration = 0;
            mDurationCount = 0;
        }
    };

    private OnProgressListener mOnProgressListener = new OnProgressListener() {
        @Override
        public void onStart() {
            JL_Log.i(tag, "mOnProgressListener::onStart");
            mDurationCount = 0;
        }

        @Override
        public void onProgress(int progress) {
            JL_Log.d(tag, "mOnProgressListener :: onProgress = " + progress + ", mDurationCount = " +
                    mDurationCount + ", mDownloadDuration = " + mDownloadDuration);
            // Active only for cut previews. The check comes before the increment: with a duration
            // of 30, callbacks 1–30 raise the count to 30, and the 31st stops playback and turns
            // the counter off.
            if (mDownloadDuration > 0) {
                if (mDurationCount >= mDownloadDuration) {
                    JL_Log.d(tag, "stopDownloadTask >>>> 4444");
                    stopDownloadTask();
                    mDownloadDuration = 0;
                    mDurationCount = 0;
                }
                mDurationCount++;
            }
        }

        @Override
        public void onFinish() {
            JL_Log.i(tag, "mOnProgressListener::onFinish");
        }
    };

    private OnBufferingListener mOnBufferingListener = new OnBufferingListener() {
        @Override
        public void onBuffering(int state) {

        }
    };

    private final OnBufferingListener onBufferingListener = new OnBufferingListener() {
        @Override
        public void onBuffering(int state) {
            // State 1 shows the loading spinner; any other state hides it.
            if (state == 1) {
                pbLoadingStream.setVisibility(View.VISIBLE);
            } else {
                pbLoadingStream.setVisibility(View.GONE);
            }

        }
    };

    private OnDownloadListener mOnDownloadListener = new OnDownloadListener() {
        @Override
        public void onStart() {
            // The writer is created when the download stream starts, using its media info.
            startDownloadVideo(mPlaybackStream.getCurrentMediaInfo());
        }

        @Override
        public void onProgress(float progress) {
            JL_Log.d(tag, "mOnDownloadListener:: onProgress = " + progress);
            // The fraction becomes a percent in arg2, for example 0.375 → 37.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, LiveStreamingFragment.DOWNLOAD_STATUS_PROGRESS, (int) (progress * 100)));
        }

        @Override
        public void onReceived(int frameType, byte[] data) {
            addDownloadData(frameType, data);
        }

        @Override
        public void onStop() {
            JL_Log.d(tag, "mOnDownloadListener:: onStop");
            // The stop is posted after 100 ms with the output path, or null without a download, so
            // the handler can finish the file and start conversion.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, LiveStreamingFragment.DOWNLOAD_STATUS_STOP, 1,
                    (mDownloadInfo == null ? null : DeviceFilesManager.getDownloadPath(mDownloadInfo))), 100);
        }

        @Override
        public void onError(int code, String msg) {
            callDownloadFailed(code, msg);
        }
    };

    private OnRealTimeListener mOnRealTimeListener = new OnRealTimeListener() {
        @Override
        public void onVideo(int type, int flags, byte[] data, long pts, long dts) {
            // Each live frame goes to the local recorder and to the photo capture; both ignore
            // frames until armed. Audio goes only to the recorder.
            writeRecordData(type, data);
            writeCaptureData(data);
        }

        @Override
        public void onAudio(int type, int flags, byte[] data, long pts, long dts) {
            writeRecordData(type, data);
        }

        @Override
        public void onStateChanged(int state) {
            // State 1 hides the replay button, state 5 shows it.
            if (state == 1) {
                enableViewUI(ibReplay, false);
            } else if (state == 5) {
                enableViewUI(ibReplay, true);
            }
        }

        @Override
        public void onError(int code, String msg) {
            JL_Log.e(tag, "OnRealTimeListener::onError >> code : " + code + ", message : " + msg);
            // Any stream error closes the live stream through the handler.
            mHandler.sendEmptyMessage(MSG_CONTROL_RTS_CLOSE);
        }
    };

    private HandlerManage.OnMessageCallback mOnMessageCallback = new HandlerManage.OnMessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped while finishing or disconnected; disconnection itself is
            // handled by mEventCallback.
            if (isFinishing()) {
                return;
            }
            if (msg == null) return;
            if (!mClientManager.isClientConnected()) return;
            if (msg.what == MSG_CONTROL_RTS_OPEN) {
                openRTS();
            } else if (msg.what == MSG_CONTROL_RTS_CLOSE) {
                closeRTS();
            } else if (msg.what == MSG_CONTROL_VIDEO) {
                video();
            } else if (msg.what == MSG_CONTROL_TAKE_PHOTO) {
                takePhoto();
            } else if (msg.what == MSG_UPDATE_TIME_BAR) {
                // The ruler jumps to the wall clock unless the user is dragging. Removing before
                // re-sending keeps a single tick pending.
                if (mTimeRuler != null && !isTimeBarMoving) {
                    mTimeRuler.setCurrentTimeMs(System.currentTimeMillis());
                    updateTimeRulerTime(mTimeRuler.getCurrentTimeMs());
                }
                mHandler.removeMessages(MSG_UPDATE_TIME_BAR);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME_BAR, 1000);
            } else if (msg.what == MSG_SYNC_DEVICE_STATUS) {
                syncDeviceStatus();
            } else if (msg.what == MSG_RESULT_VIDEO) {
                // Any result clears isVideoWaiting. Success shows the recording UI. Anything else
                // toasts when arg2 is 1, then hides the UI and stops local recording.
                isVideoWaiting = false;
                JL_Log.i(tag, "isVideoWaiting set false ");
                final boolean ret = msg.arg1 == 1;
                if (ret) {
                    showVideoRecordingUI();
                } else {
                    if (msg.arg2 == 1) {
                        String reason = "";
                        if (msg.obj instanceof Integer) {
                            reason = Code.getCodeDescription((int) msg.obj);
                        } else if (msg.obj instanceof String) {
                            reason = (String) msg.obj;
                        }
                        videoFailed(reason);
                    }
                    hideVideoRecordingUI();
                    stopLocalRecording();
                }
            } else if (msg.what == MSG_RESULT_TAKE_PHOTO) {
                // isTakingPhoto is cleared first so a new photo is allowed whatever the outcome.
                isTakingPhoto = false;
                if (msg.arg1 == 1) {
                    shootSound();
                } else {
                    String reason = "";
                    if (msg.obj instanceof Integer) {
                        reason = Code.getCodeDescription((int) msg.obj);
                    } else if (msg.obj instanceof String) {
                        reason = (String) msg.obj;
                    }
                    takePhotoFailed(reason);
                }
            } else if (msg.what == MSG_PLAYBACK_STATE) {
                int state = msg.arg1;
                handlePlayerState(state);
            } else if (msg.what == MSG_UPDATE_PLAYER_TIME) {
                // Reschedules itself every second while a file plays; non-positive positions are
                // skipped. The loop ends when mPlayInfo clears or state 4 or 5 removes the
                // message.
                if (null != mPlaybackStream && null != mPlayInfo) {
                    long currentTimeMs = mPlaybackStream.getCurrentPosition();
                    if (currentTimeMs > 0) {
                        mTimeRuler.setCurrentTimeMs(currentTimeMs);
                        updateTimeRulerTime(currentTimeMs);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAYER_TIME, 1000);
                }
            } else if (msg.what == MSG_DOWNLOAD_STATUS) {
                // 1: start, 2: progress, 3: stop, 4: failed
                switch (msg.arg1) {
                    case LiveStreamingFragment.DOWNLOAD_STATUS_PROGRESS:
                        int progress = msg.arg2;
                        updateDownloadProgress(progress);
                        break;
                    case LiveStreamingFragment.DOWNLOAD_STATUS_START:
                        String path = (String) msg.obj;
                        showDownloadDialog(path);
                        break;
                    case LiveStreamingFragment.DOWNLOAD_STATUS_STOP:
                        // Device playback and the writer stop first. The saved file is then
                        // scanned and converted to MP4 beside it, for example ".../a.mov" →
                        // ".../a.mp4". The dialog stays open for the conversion progress.
                        String outPath = (String) msg.obj;
                        JL_Log.d(tag, "stopDownloadTask >>>> 000, outPath : " + outPath);
                        stopDownloadTask();
                        stopDownloadVideo();
                        if (!TextUtils.isEmpty(outPath)) {
                            ScanFilesHelper.getInstance().scanFiles(outPath);
                            String mp4OutPath = outPath.substring(0, outPath.lastIndexOf(".")) + ".mp4";
                            JL_Log.d(tag, "mp4OutPath >>>> " + mp4OutPath);
                            MovConvertMp4Helper.getInstance().movConvertMp4(outPath, mDownloadInfo.getDuration(), mp4OutPath, mConvertListener);
                        } else {
                            dismissDownloadDialog();
                        }
                        closePlaybackStream();
                        break;
                    case LiveStreamingFragment.DOWNLOAD_STATUS_ERROR:
                        // The hint is toasted, then the dialog, writer and stream are all closed.
                        String hint = (String) msg.obj;
                        if (!TextUtils.isEmpty(hint)) {
                            ToastUtil.showToastShort(hint);
                        }
                        dismissDownloadDialog();
                        stopDownloadVideo();
                        closePlaybackStream();
                        break;
                }
            } else if (msg.what == MSG_RESULT_PLAYBACK) {
                // Result "0" starts the stream in download or playback mode. Result "1" fails a
                // download only when arg2 marks an error; otherwise it closes the stream.
                boolean isDownload = msg.arg1 == 1;
                String result = (String) msg.obj;
                if (TextUtils.isEmpty(result)) return;
                switch (result) {
                    case "0":
                        startPlaybackStream(isDownload);
                        break;
                    case "1":
                        if (isDownload) {
                            if (msg.arg2 == 1) {
                                callDownloadFailed(Code.ERROR_RESPONSE, "response error.");
                            }
                        } else {
                            closePlaybackStream();
                        }
                        break;
                }
            } else if (msg.what == MSG_RESULT_FAST_FORWARD) {
                // On failure the hint is the code description when arg2 is set, or "set failed:"
                // plus any text. The current level is re-applied so the icon stays as it was.
                if (msg.arg1 == 1) {
                    updateSpeedLevel(msg.arg2);
                } else {
                    int errType = msg.arg2;
                    String hint = getString(R.string.set_failed);
                    if (errType != 0) {
                        hint = Code.getCodeDescription(errType);
                    } else if (msg.obj != null && msg.obj instanceof String) {
                        hint = hint + ":" + msg.obj;
                    }
                    ToastUtil.showToastShort(hint);
                    updateSpeedLevel(mFastForwardLevel);
                }
            } else if (msg.what == MSG_PLAYBACK_CTRL) {
                switch (msg.arg1) {
                    case 2:
                        closePlaybackStream();
                        break;
                }
            } else if (msg.what == MSG_CHANGE_DEVICE_CARD_STATUS) {
                // Offline returns to real time and empties the ruler. Online stops local recording
                // if isVideoRecording reports it, then reloads the file list.
                switch (msg.arg1) {
                    case 0://下线
                        changeWorkMode(TimeRuler.MODE_REAL_TIME);
                        updateVideoFileListView(null);
                        break;
                    case 1://上线
                        if (isVideoRecording()) {
                            stopLocalRecording();
                        }
                        mDeviceFilesManager.requestDeviceFileList(mDeviceFileListCallback);
                        break;
                }
                // The buttons refresh 200 ms later, once the card state has been applied.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateFunctionView(mWorkMode);
                    }
                }, 200);
            } else if (msg.what == MSG_UPDATE_PLAYBACK_UI) {
                // Applies the delayed overlay toggle sent by a tap.
                View view = (View) msg.obj;
                if (view != null) {
                    if (view == mPreviewPlay) {
                        boolean visible = msg.arg1 == 1;
                        enableViewUI(mPreviewLayout, visible);
                        enableViewUI(mPreviewPlay, visible);
                    }
                }
            }
        }
    };

    private OnDeviceFileChangeListener mOnDeviceFileChangeListener = new OnDeviceFileChangeListener() {
        @Override
        public void onFileChange(String fileJson, int fileType, FileInfo info) {
            // A changed file list is parsed again, and the result reaches the ruler through
            // mDeviceFileListCallback.
            mDeviceFilesManager.parseFileListJson(fileJson, mDeviceFileListCallback);
        }
    };
    private DeviceFileListCallback mDeviceFileListCallback = new DeviceFileListCallback() {
        @Override
        public void onVideoFileList(List<FileInfo> data) {
            JL_Log.i(tag, "IDeviceFileListListener::onVideoFileList >> data = " + (null == data ? 0 : data.size()));
            updateVideoFileListView(data);
        }

        @Override
        public void onError(JL_Error error) {
            super.onError(error);
        }
    };

    private EventCallback mEventCallback = new EventCallback() {
        @Override
        public void onStateChanged(Integer state) {
            // Any state other than connected clears the pending flags and leaves the screen.
            if (state != ClientManager.STATE_CONNECTED) {
                isTakingPhoto = false;
                isVideoWaiting = false;
                backToDeviceList();
            }
        }

        @Override
        public void onNotify(NotifyInfo info) {
            handleCmdEvent(info);
        }
    };

    private RequestVideoThumb.OnRequestThumbListener mOnRequestThumbListener = new RequestVideoThumb.OnRequestThumbListener() {
        @Override
        public void onThumbCallback(final byte[] thumbData, final FileInfo fileInfo, MediaInfo mediaInfo) {
            // Decoding and display run on mHandler. The thumb type picks the slot; -1 matches no
            // case in updatePreview.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int type = -1;
                    if (null != fileInfo) {
                        type = fileInfo.getThumbType();
                    }
                    JL_Log.e(tag, "onThumbCallback :: type : " + type);
                    if (null == mOptions) {
                        mOptions = new BitmapFactory.Options();
                        // inSampleSize 2 halves each side, for example 640×360 → 320×180. RGB_565
                        // stores 2 bytes per pixel.
                        mOptions.inSampleSize = 2;
                        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        mOptions.inPreferQualityOverSpeed = false;
                    }
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length, mOptions);
                    if (null != bitmap) {
                        updatePreview(type, bitmap);
                    }
                }
            });
        }

        @Override
        public void onThreadStatus(int status) {
            // thread stopped
            if (status == RequestVideoThumb.STATUS_STOPPED) {
                // Dropping the stopped thread lets startRequestVideoThumb create a new one.
                mRequestVideoThumb = null;
            }
        }
    };

    private IProgressListener mConvertListener = new IProgressListener() {
        @Override
        public void onStart(String outPath) {
            updateConvertProgress(0);
        }

        @Override
        public void onProgress(float percent) {
            // The percent is capped at 100 and rounded: 99.6 → 100, 150 → 100, 42.4 → 42.
            int progress = (percent > 100.0f) ? 100 : Math.round(percent);
            updateConvertProgress(progress);
        }

        @Override
        public void onStop(String outPath) {
            // The MP4 is scanned, then the dialog closes.
            ScanFilesHelper.getInstance().scanFiles(outPath);
            dismissDownloadDialog();
        }

        @Override
        public void onError(int errorCode, final String errMsg) {
            JL_Log.e(tag, "转换视频失败 ： " + errMsg);
            // A failed conversion only closes the dialog.
            dismissDownloadDialog();
        }
    };
}
