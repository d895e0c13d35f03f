/*
 * Runs a device camera screen with three work modes: a live view from the device, playback of
 * recordings on the device card, and a cut mode where a left and right edge on a time ruler mark a
 * clip to preview or download. Device commands go out through the client manager with SendResponse
 * callbacks, and device notifications arrive in handleCmdEvent. Most outcomes are posted as
 * message codes to a shared main-thread Handler, and mOnMessageCallback applies the UI changes.
 * Live frames from RealtimeStream feed local recording and photo capture. Playback frames from
 * PlaybackStream are played in IjkVideoView through a local SDP server, or written to a file and
 * converted to MP4 when downloading. onResume opens the live stream in real-time mode, onStop
 * closes it and stops device playback, and onDetach unregisters listeners and releases the
 * playback stream.
 */
package com.jieli.camera168.ui.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.camera168.MainApplication;
import com.jieli.camera168.R;
import com.jieli.camera168.model.CommonItem;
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
import com.jieli.camera168.ui.DeviceControlLandscapeActivity;
import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.base.BaseFragment;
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
import java.text.ParseException;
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
 * The current mode is held in mWorkMode as MODE_REAL_TIME, MODE_PLAYBACK or MODE_CUT_VIDEO,
 * declared at the end of the class. Most helpers here, such as updateFunctionView, updatePreview
 * and enableViewUI, branch on it, so mWorkMode must already hold the new mode before they are
 * called.
 */
public class LiveStreamingFragment extends BaseFragment {
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;
    /**
     * These values travel in arg1 of MSG_DOWNLOAD_STATUS. START carries the file title in obj,
     * PROGRESS carries a percentage in arg2, STOP carries the output path (or null) in obj, and
     * ERROR carries an error code in arg2 and a message in obj.
     */
    public static final int DOWNLOAD_STATUS_START = 1;//下载开始
    public static final int DOWNLOAD_STATUS_PROGRESS = 2;//下载进度
    public static final int DOWNLOAD_STATUS_STOP = 3;//下载停止
    public static final int DOWNLOAD_STATUS_ERROR = 4;//下载出错
    /**
     * onActivityResult restores the saved mode only when the request code, the result code and a
     * non-null Intent all match, so the landscape screen must finish with RESULT_CODE and put a
     * UserOpConfigure under KEY_USER_OP_CONFIG.
     */
    public static final int REQUEST_CODE = 1122;//to横屏页面请求码
    public static final int RESULT_CODE = 3344;//to横屏页面返回码
    public static final String KEY_USER_OP_CONFIG = "user_op_config";//to横屏页面返回用户数据的key
    /**
     * 60 * 60 * 1000 ms is one hour. The wake lock taken while recording is acquired with this
     * timeout, so the screen lock ends by itself after an hour even if hideVideoRecordingUI is
     * never reached.
     */
    public static final long WEAK_LOCK_TIMEOUT = 60 * 60 * 1000;
    /**
     * Base delay in milliseconds: onResume opens the live stream after DELAY_TIME * 3 (300 ms), a
     * card status change rebuilds the function strip after DELAY_TIME * 2 (200 ms), and switching
     * back to real time opens the stream after DELAY_TIME (100 ms).
     */
    public static final int DELAY_TIME = 100;

    /**
     * Tab ids passed to updateTabStatus and showFragment. mTable starts at TABLE_PICTURE, so
     * initView shows the photo list first.
     */
    private static final int TABLE_VIDEO = 1;//视频页面
    private static final int TABLE_PICTURE = 2;//图片页面
    /**
     * True while the user drags the ruler. The one-second MSG_UPDATE_TIME_BAR tick skips moving
     * the ruler to the wall clock during a drag, so the ruler does not jump away under the finger.
     */
    private boolean isTimeBarMoving = false;
    /**
     * Codes are taken from HandlerManage when the class loads so they do not clash with other
     * users of the shared main handler. Each code must also be added to the filter in initHandler,
     * or mOnMessageCallback never sees it.
     */
    private static final int MSG_CONTROL_RTS_OPEN = HandlerManage.getFreeMessageCode();
    private static final int MSG_CONTROL_RTS_CLOSE = HandlerManage.getFreeMessageCode();
    private static final int MSG_CONTROL_VIDEO = HandlerManage.getFreeMessageCode();
    private static final int MSG_CONTROL_TAKE_PHOTO = HandlerManage.getFreeMessageCode();
    private static final int MSG_UPDATE_TIME_BAR = HandlerManage.getFreeMessageCode();
    private static final int MSG_SYNC_DEVICE_STATUS = HandlerManage.getFreeMessageCode();

    private static final int MSG_PLAYBACK_STATE = HandlerManage.getFreeMessageCode();
    private static final int MSG_UPDATE_PLAYER_TIME = HandlerManage.getFreeMessageCode();
    private static final int MSG_DOWNLOAD_STATUS = HandlerManage.getFreeMessageCode();

    private static final int MSG_PLAYBACK_CTRL = HandlerManage.getFreeMessageCode();
    private static final int MSG_UPDATE_PLAYBACK_UI = HandlerManage.getFreeMessageCode();

    private static final int MSG_RESULT_VIDEO = HandlerManage.getFreeMessageCode();
    private static final int MSG_RESULT_TAKE_PHOTO = HandlerManage.getFreeMessageCode();
    private static final int MSG_RESULT_PLAYBACK = HandlerManage.getFreeMessageCode();
    private static final int MSG_RESULT_FAST_FORWARD = HandlerManage.getFreeMessageCode();
    /**
     * Set to true only after the open-stream command was sent with success. handleCmdEvent ignores
     * OPEN_RT_STREAM and OPEN_PULL_RT_STREAM notifications unless this is set and then clears it,
     * so a repeated notification does not build the stream and player a second time.
     */
    private boolean isSentOpenRtsCmd = false;
    private MainActivity mActivity;
    private Handler mHandler;
    private HandlerManage.HandlerFilter mHandlerFilter;
    /**
     * Null until createRTStream builds it; closeRTStream closes it and sets it back to null, so a
     * null value means no live stream object exists.
     */
    private RealtimeStream mRealtimeStream;
    /**
     * Created on demand by initPlaybackStream and reused for playback and download;
     * closePlaybackStream keeps the object, while releasePlaybackStream releases it and sets it to
     * null.
     */
    private PlaybackStream mPlaybackStream;
    private IjkVideoView mIjkVideoView;
    private SDPServer mServer;
    private TextView mTopbarTitle;
    private TimeRuler mTimeRuler;
    private RecyclerView mFunctionView;
    private TextView mTimeRulerDateTv;
    private TextView mTimeRulerTimeTv;
    private ProgressBar pbLoadingStream;
    private ImageButton ibReplay;
    private ImageView mRecordFlagIcon;
    private DeviceControlAdapter mAdapter;
    private ImageView mVoiceControlBtn;
    private ImageView mPlayControlBtn;
    private ImageView mPlaySpeedBtn;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private ProgressBar mProgressBar;

    private RelativeLayout mPreviewLayout;
    private ImageView mCenterPreview;
    private ImageView mLeftPreview;
    private ImageView mRightPreview;
    private ImageView mPreviewPlay;

    /**
     * mVideoCapture grabs one live frame for a photo when the device has no card, mRecordVideo
     * records the live stream on the phone, and mVideoRecord writes downloaded playback data. Both
     * VideoRecord writers share the isRecordPrepared flag, which is why starting one stops the
     * other.
     */
    private VideoCapture mVideoCapture;
    private VideoRecord mRecordVideo;
    private VideoRecord mVideoRecord;
    private SystemHelper mSystemHelper;

    private SimpleDateFormat mDateFormat;
    /**
     * Marks that the IJK native libraries were loaded and profiling was begun; releasePlayer ends
     * profiling and clears it, so begin and end stay paired across repeated opens.
     */
    private volatile boolean isIJKPlayerOpen = false;
    /**
     * Blocks a second photo request until the first ends. It is cleared by MSG_RESULT_TAKE_PHOTO,
     * by the capture completion callback and by a lost connection.
     */
    private volatile boolean isTakingPhoto = false;
    /**
     * Set after a record command to the device is accepted and cleared when MSG_RESULT_VIDEO
     * arrives or the connection drops; while set, videoWithCard refuses new record commands.
     */
    private boolean isVideoWaiting = false;
    /**
     * Shared by local recording and download writing: data is written only while it is true. When
     * the device has no card, isVideoRecording also reports this flag as the recording state.
     */
    public boolean isRecordPrepared = false;
    private boolean isCapturePrepared = false;
    private RequestVideoThumb mRequestVideoThumb;
    private int mWorkMode = MODE_REAL_TIME;
    private BitmapFactory.Options mOptions;
    /**
     * The file being played or downloaded from the device. A non-null value means a playback
     * session exists, so mode changes, ruler moves and leaving the screen send the stop command
     * through stopDownloadTask.
     */
    private FileInfo mPlayInfo;
    /**
     * The file being downloaded. While it is non-null, TIME_AXIS_PLAY results are posted with arg1
     * 1 and handled as a download instead of playback.
     */
    private FileInfo mDownloadInfo;
    /**
     * Speed icons for levels 0 to 4; mFastForwardLevel indexes this array, and
     * fastForwardDeviceVideo cycles levels modulo its length.
     */
    private int[] mFastForwardRes = {
            R.mipmap.ic_fast_forward_1, R.mipmap.ic_fast_forward_2, R.mipmap.ic_fast_forward_4,
            R.mipmap.ic_fast_forward_8, R.mipmap.ic_fast_forward_16
    };
    private int mFastForwardLevel = 0;
    private DownloadDialog mDownloadDialog;
    private PowerManager.WakeLock wakeLock;
    private DeviceFilesManager mDeviceFilesManager;

    /**
     * Snapshot taken by setChangedFromDevicePageState when the screen leaves a non-real-time mode;
     * onResume restores it once and clears isChangedFromDevicePage.
     */
    private UserOpConfigure mLastUserOpConfigure;
    private boolean isChangedFromDevicePage = false;//是否从设备页面过来
    /**
     * Last file entered from the device list; entering the same file again while already in cut
     * mode is ignored by enterWorkModeFromDeviceFile.
     */
    private FileInfo mLastFileInfo;

    private TextView mVideoTab;
    private TextView mPictureTab;
    private int mTable = TABLE_PICTURE;
    private DevicePhotoFragment mDevicePhotoFragment;
    private DeviceVideoFragment mDeviceVideoFragment;

    public static LiveStreamingFragment newInstance() {
        return new LiveStreamingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; the cast throws ClassCastException otherwise.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getActivity when onCreate runs without onAttach having set the field.
        if (mActivity == null) {
            mActivity = (MainActivity) getActivity();
        }
        mSystemHelper = SystemHelper.getInstance();
        // The wake lock needs getActivity, which is available here because the fragment is already
        // attached.
        initWakeLock();
        mDeviceFilesManager = DeviceFilesManager.getInstance();
        // Registered here and unregistered in onDetach, so device file changes are parsed for the
        // whole time the fragment is attached.
        mDeviceFilesManager.registerOnDeviceFileChangeListener(mOnDeviceFileChangeListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_streaming, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after initView has wired mOnCutValueListener, so a cut-edge callback that
        // arrived before this point would find mDateFormat null; enterWorkModeFromDeviceFile also
        // depends on it.
        mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    }

    @Override
    public void onResume() {
        super.onResume();
        JL_Log.d(tag, "==onResume==");
        // Forces portrait again, for example after returning from the landscape activity.
        setScreenOrientationPortrait();
        // isEnableCallback and the enable and disable calls come from the base class; onStop and
        // the full-screen action disable callbacks, and this re-enables them.
        if (!isEnableCallback)
            enableClientCallback();
        // In real-time mode the ruler width is reset, the one-second clock tick starts, and the
        // live stream opens after 300 ms; pending opens are removed first so repeated resumes
        // leave one open request queued.
        if (mWorkMode == MODE_REAL_TIME) {
            mTimeRuler.resetToStandardWidth();
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME_BAR);
            mHandler.removeMessages(MSG_CONTROL_RTS_OPEN);
            mHandler.sendEmptyMessageDelayed(MSG_CONTROL_RTS_OPEN, DELAY_TIME * 3);
        }
        // The device status is synced in every mode, not just real time.
        mHandler.sendEmptyMessage(MSG_SYNC_DEVICE_STATUS);
        // The flag is cleared before restoring so the snapshot is applied once. The restore runs
        // changeWorkMode, which removes the MSG_CONTROL_RTS_OPEN queued just above when the
        // restored mode is playback or cut.
        if (isChangedFromDevicePage) {
            isChangedFromDevicePage = false;
            restoreLastWorkerMode(mLastUserOpConfigure);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        JL_Log.d(tag, "==onStop==");
        // closeRTS also releases the IJK player and SDP server, so it runs in every mode,
        // including playback.
        closeRTS();
        // A playback session on the device is told to stop through changePlaybackState(2) when the
        // screen goes to the background.
        if (mPlayInfo != null && mPlaybackStream != null) {//如果从播放或下载页面退出，则停止下载
            JL_Log.d(tag, "stopDownloadTask >>>> 7777");
            stopDownloadTask();
        }
        // Device callbacks stay off until onResume turns them on again.
        disabledClientCallback();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Teardown mirrors onCreate and initHandler: file listener, handler filter, thumbnail
        // thread, then the playback stream.
        mDeviceFilesManager.unregisterOnDeviceFileChangeListener(mOnDeviceFileChangeListener);
        if (mHandlerFilter != null) {
            mHandlerManage.unregisterHandlerFilter(mHandlerFilter);
            mHandlerFilter = null;
        }
        stopRequestVideoThumb();
        releasePlaybackStream();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JL_Log.w(tag, "onActivityResult::requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + data);
        // Any other request, a missing Intent or another result code is ignored, and the current
        // mode stays as it is.
        if (requestCode != REQUEST_CODE || data == null || resultCode != RESULT_CODE) {
            return;
        }
        // The landscape screen hands back the snapshot it was started with, possibly updated
        // there.
        UserOpConfigure object = (UserOpConfigure) data.getSerializableExtra(KEY_USER_OP_CONFIG);
        if (object != null) {
            restoreLastWorkerMode(object);//恢复之前的模式
        }
    }

    /**
     * 恢复之前的工作模式
     *
     * @param configure 用户之前的设置信息
     */
    private void restoreLastWorkerMode(UserOpConfigure configure) {
        if (configure == null) {
            JL_Log.e(tag, "configure is null");
            return;
        }
        int timeMode = configure.getTimerMode();
        JL_Log.w(tag, "restoreLastWorkerMode: timerMode : " + timeMode + ", mWorkMode=" + mWorkMode);
        // For playback or cut mode, the ruler time is set before the mode changes so the ruler
        // opens at the saved time. If the ruler reports the change back through
        // onRulerWorkModeChange, changeWorkMode returns at once because mWorkMode already equals
        // the mode.
        if (timeMode != MODE_REAL_TIME) {
            long currentTimeMs = configure.getCurrentTimeMs();
            mTimeRuler.setCurrentTimeMs(currentTimeMs);
            changeWorkMode(timeMode);
            mTimeRuler.changeWorkMode(timeMode);
            // Cut mode: after the saved edges are applied, thumbnails are requested with slot 0
            // for the center, 1 for the left edge and 2 for the right edge, reading the times back
            // from the ruler.
            if (timeMode == MODE_CUT_VIDEO) {
                mTimeRuler.updateCutVideoRange(configure.getCutLeftTimeMs(), configure.getCutCenterTimeMS(), configure.getCutRightTimeMs());
                updatePreview(0, mTimeRuler.getCutCenterTimeMs());
                updatePreview(1, mTimeRuler.getCutLeftTimeMs());
                updatePreview(2, mTimeRuler.getCutRightTimeMs());
            } else {
                updatePreview(0, currentTimeMs);
            }
        } else {
            // Real-time mode clears the ruler's file list.
            mTimeRuler.setFileInfoList(null, true);
        }
    }

    @Override
    public void initView(View view) {
        // Without an activity no view is bound, and nothing else in initView runs.
        if (getActivity() == null) {
            return;
        }
        mIjkVideoView = (IjkVideoView) view.findViewById(R.id.live_view);
        mTimeRuler = (TimeRuler) view.findViewById(R.id.live_time_ruler);
        mFunctionView = (RecyclerView) view.findViewById(R.id.live_control_view);
        mRecordFlagIcon = (ImageView) view.findViewById(R.id.record_flag);
        mTimeRulerDateTv = (TextView) view.findViewById(R.id.time_ruler_date);
        mTimeRulerTimeTv = (TextView) view.findViewById(R.id.time_ruler_time);

        mPlayerControllerLayout = (RelativeLayout) view.findViewById(R.id.player_controller_layout);
        mVoiceControlBtn = (ImageView) view.findViewById(R.id.player_controller_voice);
        mPlayControlBtn = (ImageView) view.findViewById(R.id.player_controller_play);
        mPlaySpeedBtn = (ImageView) view.findViewById(R.id.player_controller_speed);
        mStartTimeTv = (TextView) view.findViewById(R.id.player_controller_start_time);
        mEndTimeTv = (TextView) view.findViewById(R.id.player_controller_end_time);
        mProgressBar = (ProgressBar) view.findViewById(R.id.player_controller_progress_bar);
        // The player progress bar works in percent, so handlePlayerState can set 100 when playback
        // ends.
        mProgressBar.setMax(100);
        ibReplay = (ImageButton) view.findViewById(R.id.rts_play_ibtn);
        pbLoadingStream = (ProgressBar) view.findViewById(R.id.rts_loading_pbar);

        mPreviewLayout = (RelativeLayout) view.findViewById(R.id.preview_view_layout);
        mCenterPreview = (ImageView) view.findViewById(R.id.preview_center_thumb);
        mLeftPreview = (ImageView) view.findViewById(R.id.preview_left_thumb);
        mRightPreview = (ImageView) view.findViewById(R.id.preview_right_thumb);
        mPreviewPlay = (ImageView) view.findViewById(R.id.preview_play);
        mVideoTab = (TextView) view.findViewById(R.id.device_video_txt);
        mPictureTab = (TextView) view.findViewById(R.id.device_picture_txt);
        // updateTabStatus commits the first child list fragment through showFragment.
        updateTabStatus(mTable);
        initHandler();
        initIjkPlayerView();
        // The ruler range is built around the current wall-clock time; see initTimeBar.
        initTimeBar(System.currentTimeMillis());
        // Horizontal strip for the function buttons; its contents are rebuilt by
        // updateFunctionView.
        mFunctionView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mFunctionView.setHasFixedSize(true);
        initListener();
        updateFunctionView();
    }

    @Override
    public void updateTopBar() {
        if (mActivity != null) {
            // The title view is kept so updateTopBarTitle can rename it when the mode changes.
            mTopbarTitle = (TextView) mActivity.findViewById(R.id.top_bar_center_tv);
            mActivity.updateTopBar(getString(R.string.live_streaming), -1, null,
                    R.mipmap.ic_add_dev, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActivity != null) {
                                mActivity.toDeviceList();
                            }
                        }
                    }, SystemHelper.getInstance().getDeviceSearchModeName(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }

    @Override
    public void initHandler() {
        // Runs once per filter: the shared main handler is taken from HandlerManage and the filter
        // routes the listed codes to mOnMessageCallback until onDetach unregisters it.
        if (mHandlerFilter == null) {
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
            mHandlerFilter.addMessageCode(MSG_UPDATE_PLAYBACK_UI);
            mHandlerFilter.setOnMessageCallback(mOnMessageCallback);
            mHandlerManage.registerHandlerFilter(mHandlerFilter);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initIjkPlayerView() {
        mIjkVideoView.setAspectRatio(3);//设置默认比例为屏幕比例。
        // Prepared and completion listeners are empty, the error listener consumes every error,
        // and the touch listener toggles the playback overlay.
        mIjkVideoView.setOnPreparedListener(onPreparedListener);
        mIjkVideoView.setOnErrorListener(mOnErrorListener);
        mIjkVideoView.setOnCompletionListener(onCompletionListener);
        mIjkVideoView.setOnTouchListener(mOnTouchListener);
    }

    private void initTimeBar(long timeMs) {
        // The range ends 10800000 ms (three hours) after timeMs and starts 604800000 ms (seven
        // days) before that end. For timeMs = 0, the end is 10800000 and the start is 10800000 -
        // 604800000 = -594000000, with the cursor at 0.
        long startTimeMs = (timeMs + 10800000L) - 604800000L;
        mTimeRuler.initTimeRulerRange(startTimeMs, timeMs + 10800000L, timeMs);
        mTimeRuler.setOnTimeRulerMoveListener(mOnTimeRulerMoveListener);
        mTimeRuler.setOnTimeRulerScaleListener(mOnTimeRulerScaleListener);
        mTimeRuler.setOnCutValueListener(mOnCutValueListener);
        updateTimeRulerTime(timeMs);
    }

    /**
     * One shared listener serves all these views; its onClick returns early for the voice, play
     * and speed buttons.
     */
    private void initListener() {
        mVoiceControlBtn.setOnClickListener(mOnClickListener);
        mPlayControlBtn.setOnClickListener(mOnClickListener);
        mPlaySpeedBtn.setOnClickListener(mOnClickListener);
        mPreviewPlay.setOnClickListener(mOnClickListener);
        ibReplay.setOnClickListener(mOnClickListener);
        mVideoTab.setOnClickListener(mOnClickListener);
        mPictureTab.setOnClickListener(mOnClickListener);
    }

    /**
     * 更新设备连接状态
     *
     * @param title 设备连接状态信息
     */
    private void updateTopBarTitle(String title) {
        if (mTopbarTitle != null) {
            mTopbarTitle.setText(title);
        }
    }

    /**
     * 更新设备录像列表
     *
     * @param fileInfos 录像文件列表
     */
    private void updateVideoFileListView(List<FileInfo> fileInfos) {
        // A null list becomes an empty list with the real-time flag true; otherwise the flag
        // follows the current mode.
        if (fileInfos != null) {
            boolean isRealTime = mWorkMode == MODE_REAL_TIME;
            mTimeRuler.setFileInfoList(fileInfos, isRealTime);
        } else {
            mTimeRuler.setFileInfoList(new ArrayList<FileInfo>(), true);
        }
    }

    /**
     * 更新选择的时间和日期
     *
     * @param timestampMs 时间基数
     */
    private void updateTimeRulerTime(long timestampMs) {
        if (mTimeRulerDateTv != null) {
            mTimeRulerDateTv.setText(TimeFormat.formatYMD(timestampMs));
        }
        if (mTimeRulerTimeTv != null) {
            mTimeRulerTimeTv.setText(TimeFormat.formatHMS(timestampMs));
        }
    }

    /**
     * 重新设置功能布局
     */
    private void updateFunctionView() {
        // Rebuilds the strip from R.array.device_control_list on each call. Take photo shows in
        // real time, the mute toggle and speed show in playback, cut shows outside cut mode while
        // the card is online, back shows outside real time, download shows in cut mode, and full
        // screen shows in every mode. A name matching none of the checks stays visible with no
        // value set.
        if (getActivity() == null) {
            return;
        }
        String[] array = getResources().getStringArray(R.array.device_control_list);
        List<CommonItem> controlList = new ArrayList<>();
        for (String str : array) {
            CommonItem commonItem = new CommonItem();
            commonItem.setName(str);
            boolean isVisible = true;
            if (getString(R.string.take_photo).equals(str)) {
                if (mWorkMode == MODE_REAL_TIME) {
                    commonItem.setValue(R.mipmap.ic_take_photo);
                } else {
                    isVisible = false;
                }
            } else if (getString(R.string.record_sound).equals(str)) {
                if (mWorkMode == MODE_PLAYBACK) {
                    // The mute icon reads the same "playback_mute_state" preference that the click
                    // handler flips and startPlaybackStream applies.
                    if (PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean("playback_mute_state", false)) {
                        commonItem.setValue(R.mipmap.ic_sound_off);
                    } else {
                        commonItem.setValue(R.mipmap.ic_sound_on);
                    }
                } else {
                    isVisible = false;
                }
            } else if (getString(R.string.cut_out_video).equals(str)) {
                if (mWorkMode != MODE_CUT_VIDEO) {
                    String connectDev = mClientManager.getClientConnectedIpAddress();
                    if (mDeviceInfoManager.isCardOnLine(connectDev)) {
                        commonItem.setValue(R.mipmap.ic_cut_out_video);
                    } else {
                        isVisible = false;
                    }
                } else {
                    isVisible = false;
                }
            } else if (getString(R.string.op_back).equals(str)) {
                if (mWorkMode != MODE_REAL_TIME) {
                    commonItem.setValue(R.mipmap.ic_preivous_step);
                } else {
                    isVisible = false;
                }
            } else if (getString(R.string.download_file).equals(str)) {
                if (mWorkMode == MODE_CUT_VIDEO) {
                    commonItem.setValue(R.mipmap.ic_download);
                } else {
                    isVisible = false;
                }
            } else if (getString(R.string.play_speed).equals(str)) {
                if (mWorkMode == MODE_PLAYBACK) {
                    // The modulo keeps the index inside the five icons; for example a level of 5
                    // would show index 0.
                    int index = mFastForwardLevel % mFastForwardRes.length;
                    commonItem.setValue(mFastForwardRes[index]);
                } else {
                    isVisible = false;
                }
            } else if (getString(R.string.full_screen).equals(str)) {
                commonItem.setValue(R.mipmap.ic_full_screen);
            }
            if (isVisible) controlList.add(commonItem);
        }
        // The adapter is created once with the click listener; later calls replace its data, and
        // setAdapter runs on every call.
        if (mAdapter == null) {
            mAdapter = new DeviceControlAdapter(controlList);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        } else {
            mAdapter.setNewData(controlList);
        }
        mFunctionView.setAdapter(mAdapter);
    }

    private void initWakeLock() {
        if (getActivity() != null) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while recording.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
            }
            // Not reference-counted, so one release frees the lock however many times it was
            // acquired.
            wakeLock.setReferenceCounted(false);
        }
    }

    private void startWakeLock(long timeout) {
        // Acquires only when not held, so a repeated showVideoRecordingUI does not restart the
        // one-hour timeout.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire(timeout);
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 显示视频的UI
     */
    private void showVideoRecordingUI() {
        startWakeLock(WEAK_LOCK_TIMEOUT);
        mRecordFlagIcon.setVisibility(View.VISIBLE);
        // Alpha goes from 1 to 0 in 500 ms and back in reverse, repeating without end, so the
        // record dot blinks once per second until clearAnimation.
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(500);//设置动画显示时间
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mRecordFlagIcon.startAnimation(anim);
        updateFunctionView();
    }

    /**
     * 隐藏视频的UI
     */
    private void hideVideoRecordingUI() {
        releaseWakeLock();
        mRecordFlagIcon.clearAnimation();
        mRecordFlagIcon.setVisibility(View.GONE);
        updateFunctionView();
    }


    private void syncDeviceStatus() {
        // A lost connection sends the user back instead of syncing.
        if (!mClientManager.isClientConnected()) {
            backToDeviceList();
            return;
        }
        String connectDev = mClientManager.getClientConnectedIpAddress();
        //同步录像状态
        if (isVideoRecording()) {
            showVideoRecordingUI();
        } else {
            hideVideoRecordingUI();
        }
        //解析设备录像列表信息
        if (mDeviceInfoManager.isCardOnLine(connectDev)) {
            mDeviceFilesManager.requestDeviceFileList(mDeviceFileListCallback);
        }
    }

    private void backToDeviceList() {
        // Acts only when disconnected: a toast, then MainActivity.toDeviceConnect; while connected
        // it does nothing.
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_disconnected));
            if (mActivity != null) {
                mActivity.toDeviceConnect();
            }
        }
    }

    /**
     * 设备连接回调
     *
     * @param status 连接状态
     */
    @Override
    protected void onConnectState(int status) {
        // Any state other than connected clears the pending photo and record flags so those
        // actions are not blocked after a reconnect.
        if (status != ClientManager.STATE_CONNECTED) {
            isTakingPhoto = false;
            isVideoWaiting = false;
            backToDeviceList();
        }
    }

    /**
     * 设备命令回调 , 包括正常命令和错误的命令回调
     *
     * @param deviceInfo 设备命令
     */
    @Override
    protected void onCmdCallback(NotifyInfo deviceInfo) {
        handleCmdEvent(deviceInfo);
    }

    /**
     * 卡状态的回调
     *
     * @param status 卡状态
     */
    @Override
    protected void onCardStatusChange(int status) {
        // Status 1 stops local recording if recording is reported and requests the file list;
        // status 0 clears the ruler list and forces real-time mode; other values change neither.
        // In each case the function strip is rebuilt after 200 ms so visibility tracks the new
        // card state.
        if (status == 1) {
            if (isVideoRecording()) {
                stopLocalRecording();
            }
            mDeviceFilesManager.requestDeviceFileList(mDeviceFileListCallback);
        } else {
            if (status == 0) {
                updateVideoFileListView(null);
                changeWorkMode(MODE_REAL_TIME);
            }
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFunctionView();
            }
        }, DELAY_TIME * 2);
    }

    private boolean isRTSPlaying() {
        // In RTSP mode the IJK view's playing state counts; otherwise the RealtimeStream's
        // receiving state does.
        if (mSystemHelper.isOpenRTSP()) {
            return mIjkVideoView != null && mIjkVideoView.isPlaying();
        } else {
            return mRealtimeStream != null && mRealtimeStream.isReceiving();
        }
    }

    private void startSdpServer(MediaInfo mediaInfo) {
        // Used for playback only. The server is built once per play: port 5678, the device RTS
        // type, frame and sample rate from the stream's media info when given or from device
        // defaults, and RTP ports 6666 and 1234, the same pair passed to PlaybackStream.configure.
        if (!mClientManager.isClientConnected()) {
            JL_Log.i(tag, "startSdpServer:: device not connect.");
            return;
        }
        if (mServer == null) {
            JL_Log.w(tag, "=========initSdpServer=========");
            String connectDev = mClientManager.getClientConnectedIpAddress();
            mServer = new SDPServer(5678, mDeviceInfoManager.getRtsType(connectDev));
            if (mediaInfo != null) {
                mServer.setFrameRate(mediaInfo.getFrameRate());
                mServer.setSampleRate(mediaInfo.getSampleRate());
            } else {
                mServer.setFrameRate(DeviceUtil.getDeviceFrameRate(connectDev));
                mServer.setSampleRate(DeviceUtil.getDeviceSimpleRate(connectDev));
            }
            mServer.setRtpVideoPort(6666);
            mServer.setRtpAudioPort(1234);
            mServer.start();
        }
    }

    /**
     * 停止Sdp服务
     */
    private void stopSdpServer() {
        // stopRunning and a null field make the next startSdpServer build a fresh server with
        // current rates.
        if (mServer != null) {
            JL_Log.w(tag, "=========stopSdpServer=========");
            mServer.stopRunning();
            mServer = null;
        }
    }

    /**
     * 初始化Ijk播放器
     *
     * @param url        播放地址
     * @param isRealTime 是否是实时
     */
    private void initPlayer(String url, boolean isRealTime) {
        // An empty URL or missing view leaves the player untouched.
        if (mIjkVideoView == null || TextUtils.isEmpty(url)) {
            JL_Log.e(tag, "init player failed");
            return;
        }
        mIjkVideoView.setVisibility(View.VISIBLE);
        JL_Log.i(tag, "Init Player. url=" + url + ", isIJKPlayerOpen = " + isIJKPlayerOpen
                + ", isRealTime : " + isRealTime);
        Uri uri = Uri.parse(url);
        // init player
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        // Playback needs the SDP server before the player connects to it; the live path plays its
        // own URL and skips the server.
        if (!isRealTime && mPlaybackStream != null) startSdpServer(mPlaybackStream.getCurrentMediaInfo());
        mIjkVideoView.setRealtime(isRealTime);
        mIjkVideoView.setVideoURI(uri);
        mIjkVideoView.start();
    }

    /**
     * 释放IJK播放其的资源
     */
    private void releasePlayer() {
        // Stops and releases the view, hides it, stops the SDP server, then ends native profiling;
        // initPlayer makes the view visible again.
        JL_Log.w(tag, "releasePlayer");
        if (mIjkVideoView != null) {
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

    /**
     * 创建实时流
     *
     * @param netMode   网络传输模式：0 或 1
     * @param videoMode 数据流端口
     */
    private void createRTStream(int netMode, int videoMode) {
        // Only net modes 0 and 1 are accepted. Mode 0 binds to the device's IP and mode 1 does
        // not; an existing stream object is reused, and one that is already receiving is not
        // reconfigured.
        JL_Log.i(tag, "createRTStream==========mode=" + netMode);
        if (netMode != 0 && netMode != 1) {
            JL_Log.e(tag, "Create stream failed!!!");
            return;
        }
        if (mRealtimeStream == null) {
            mRealtimeStream = new RealtimeStream(netMode);
            mRealtimeStream.registerStreamListener(mOnRealTimeListener);
        }
        if (!mRealtimeStream.isReceiving()) {
            if (netMode == 0) {
                mRealtimeStream.create(videoMode, mClientManager.getClientConnectedIpAddress());
            } else {
                mRealtimeStream.create(videoMode);
            }
            // Frames carry the device's timestamps.
            mRealtimeStream.useDeviceTimestamp(true);//使用设备的时间戳
            //设置视频端口
            mRealtimeStream.configure(6666, 1234);
            // Socket timeout of 5000 ms.
            mRealtimeStream.setSoTimeout(5000);
        } else {
            JL_Log.w(tag, "stream not receiving");
        }
    }

    /**
     * 关闭实时流
     */
    private void closeRTStream() {
        if (mRealtimeStream != null) {
            // The listener is removed before close so no frames or errors reach this fragment
            // after the stream is gone.
            mRealtimeStream.unregisterStreamListener(mOnRealTimeListener);
            mRealtimeStream.close();
            mRealtimeStream = null;
        }
    }

    /**
     * 打开实时流
     */
    private void openRTS() {
        // Without a connection the user is sent back. In RTSP mode the IJK player plays the RTSP
        // URL directly. Otherwise a device description is required, and without one the service is
        // asked for it and the call stops. The open command carries the camera, RTS type, the two
        // values from getRtsResolution for the chosen level, and the camera frame rate.
        if (!mClientManager.isClientConnected()) {
            JL_Log.e(tag, "Device is disconnected.");
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        // Opening while receiving or playing is refused, so repeated replay clicks do not start a
        // second stream.
        if (isRTSPlaying()) {//播放中，不允许操作
            JL_Log.e(tag, "It is playing, please stop it first.");
            return;
        }
        mIjkVideoView.setVisibility(View.VISIBLE);
        final String connectIp = mClientManager.getClientConnectedIpAddress();
        if (mSystemHelper.isOpenRTSP()) {//RTSP模式播放
            initPlayer(CommonUtil.getRtspUrl(mApplication, connectIp), true);
            return;
        }
        final DeviceDesc deviceDesc = mDeviceInfoManager.getDeviceDesc(connectIp);
        if (deviceDesc == null) {
            CommunicationService.sendServiceCmd(mApplication, CommunicationService.CMD_REQUEST_DESC, null, 0);
            backToDeviceList();
            return;
        }
        int type = CommonUtil.convertToInt(deviceDesc.getRts_type());
        int camera = mDeviceInfoManager.getCameraType(connectIp);
        int level = CommonUtil.getStreamResolutionLevel(mApplication, connectIp);
        int[] configure = CommonUtil.getRtsResolution(level);
        JL_Log.i(tag, "open rts........... front=" + (camera == 1) + ", h264 " + (type == 1));
        mClientManager.openRTStream(camera, type, configure[0], configure[1],
                CommonUtil.getVideoRate(connectIp, camera), new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != Code.SUCCESS) {
                            JL_Log.e(tag, "Send failed!!!");
                            return;
                        }
                        // The flag lets handleCmdEvent accept the next open-stream notification.
                        isSentOpenRtsCmd = true;
                        DeviceDesc deviceDesc = mDeviceInfoManager.getDeviceDesc(connectIp);
                        if (deviceDesc == null) {
                            JL_Log.e(tag, "deviceDesc is lose.");
                            isSentOpenRtsCmd = false;
                            return;
                        }

                        int mode = Integer.valueOf(deviceDesc.getNet_type());
                        JL_Log.i(tag, "open rts mode " + mode);
                        // With net type 0 the stream is created here on port 2229; with other net
                        // types it is created when the OPEN_RT_STREAM notification arrives in
                        // handleCmdEvent.
                        if (mode == 0) {
                            createRTStream(0, 2229);
                        }
                    }
                });
    }

    /**
     * 关闭实时流
     */
    private void closeRTS() {
        JL_Log.i(tag, "close rts................");
        // The close command goes to the device only outside RTSP mode and while a stream is
        // playing; local teardown follows in every case.
        if (!mSystemHelper.isOpenRTSP() && isRTSPlaying()) {
            final String connectIp = mClientManager.getClientConnectedIpAddress();
            int camera = mDeviceInfoManager.getCameraType(connectIp);
            JL_Log.i(tag, "cameraType = " + camera);
            mClientManager.closeRTStream(camera, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != Code.SUCCESS) {
                        JL_Log.e(tag, "Send failed!!!");
                    }
                }
            });
        }
        releasePlayer();
        closeRTStream();
        stopVideoCapture();
        // arg1 0 and arg2 0 make MSG_RESULT_VIDEO hide the recording UI and stop local recording
        // without a failure toast.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 0));
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        String connectDev = mClientManager.getClientConnectedIpAddress();
        // With a card online the device takes the photo; without one a frame is grabbed from the
        // live stream.
        if (mDeviceInfoManager.isCardOnLine(connectDev)) {
            takePhotoWithCard();
        } else {
            takePhotoWithoutCard();
        }
    }

    /**
     * 设备有SD卡，拍照
     */
    private void takePhotoWithCard() {
        // With a card the outcome arrives later as a PHOTO_CTRL notification; only a failed send
        // posts a failure here.
        if (isTakingPhoto) {
            JL_Log.i(tag, "Please wait until the photo is finished.");
            return;
        }
        isTakingPhoto = true;
        mClientManager.takePhoto(new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != Code.SUCCESS) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO,
                            0, 0, getString(R.string.send_cmd_failed)));
                }
            }
        });
    }

    /**
     * 设备无SD卡，拍照
     */
    private void takePhotoWithoutCard() {
        // Without a card the live stream must be playing and not in RTSP mode. startVideoCapture
        // arms the capturer so writeCaptureData passes it the next video frame, and the shutter
        // sound plays at once.
        if (isTakingPhoto) {
            JL_Log.i(tag, "Please wait until the photo is finished.");
            return;
        }
        if (isRTSPlaying()) {
            if (mSystemHelper.isOpenRTSP()) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 0, 0, getString(R.string.not_supported_in_rtsp_mode)));
                return;
            }
            isTakingPhoto = true;
            startVideoCapture();
            shootSound();
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 0, 0, getString(R.string.rts_not_open)));
        }
    }

    /**
     * 拍照音效
     */
    private void shootSound() {
        if (getActivity() == null) {
            return;
        }
        // The click sound plays only when the alarm stream volume is not zero; the MediaPlayer
        // stops and releases itself on completion.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volume = 0;
        if (audioManager != null) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        }
        JL_Log.i(tag, "volume=:" + volume);
        if (volume != 0) {
            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.camera_click);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                    }
                }
            });
            mediaPlayer.start();
        }
    }

    /**
     * 拍照失败显示UI
     */
    private void takePhotoFailed(String result) {
        JL_Log.d(tag, "take photo failed.");
        // Clearing the flag lets the next photo request through.
        isTakingPhoto = false;
        ToastUtil.showToastShort(String.format(getString(R.string.photo_failed), result));
    }

    /**
     * 录像判断
     */
    private boolean isVideoRecording() {
        // Also has side effects: when disconnected it shows a toast and leaves the screen. With a
        // card, device record status 1 means recording; without one, the local recorder's flag
        // decides.
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return false;
        }
        String connectDev = mClientManager.getClientConnectedIpAddress();
        boolean isRecording = false;
        if (mDeviceInfoManager.isCardOnLine(connectDev)) {
            int recordStats = mDeviceInfoManager.getRecordStatus(connectDev);
            JL_Log.d(tag, "isVideoRecording :: recordStats = " + recordStats);
            isRecording = recordStats == 1;
        } else {
            isRecording = isRecordPrepared;
        }
        return isRecording;
    }

    /**
     * 录像，判断是否有SD卡，分别进行录像
     */
    private void video() {
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        String connectDev = mClientManager.getClientConnectedIpAddress();
        // Record status 1 from the device means recording, so the next command stops it; any other
        // value starts it.
        if (mDeviceInfoManager.isCardOnLine(connectDev)) {
            int recordStats = mDeviceInfoManager.getRecordStatus(connectDev);
            videoWithCard(recordStats == 1);
        } else {
            videoWithoutCard(isRecordPrepared);
        }
    }

    /**
     * 录像，设备有SD卡
     */
    private void videoWithCard(boolean isRecording) {
        if (isVideoWaiting) {
            JL_Log.i(tag, "Please wait a moment.");
            return;
        }
        // Sends start when not recording and stop when recording. A successful send sets
        // isVideoWaiting, and the outcome arrives as a VIDEO_CTRL notification that posts
        // MSG_RESULT_VIDEO.
        mClientManager.recordVideo(!isRecording, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != Code.SUCCESS) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO,
                            0, 1, getString(R.string.send_cmd_failed)));
                } else {
                    isVideoWaiting = true;
                    JL_Log.i(tag, "isVideoWaiting set ok ");
                }
            }
        });
    }

    /**
     * 录像，设备无SD卡
     */
    private void videoWithoutCard(boolean isRecording) {
        // Without a card, recording happens on the phone from live frames, so the stream must be
        // playing and not in RTSP mode.
        if (isRTSPlaying()) {
            if (mSystemHelper.isOpenRTSP()) {//RTSP播放模式，不允许拍照和录像的操作
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1, getString(R.string.not_supported_in_rtsp_mode)));
                return;
            }
            if (isRecording) {
                stopLocalRecording();
            } else {
                startLocalRecording();
            }
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1, getString(R.string.rts_not_open)));
        }
    }

    /**
     * 录像失败显示UI
     */
    private void videoFailed(String operate) {
        JL_Log.d(tag, "video failed.");
        isVideoWaiting = false;
        ToastUtil.showToastShort(String.format(getString(R.string.video_failed), operate));
    }

    /**
     * 发送命令错误
     *
     * @param info 错误命令信息
     */
    private void handleErrorCmd(NotifyInfo info) {
        if (info == null) {
            return;
        }
        // Errors are mapped by topic to result messages. Video errors pass the code with arg2 1 so
        // a toast shows, photo errors pass the code, TIME_AXIS_PLAY posts status "1" with arg2 1
        // and arg1 1 while downloading, play-control errors matter only while downloading, and
        // speed errors pass the code in arg2.
        String topic = info.getTopic();
        if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
            return;
        }
        int errCode = info.getErrorType();
        JL_Log.e(tag, "handleErrorCmd=\n" + info);
        switch (topic) {
            case "VIDEO_CTRL":
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1, errCode));
                break;
            case "PHOTO_CTRL":
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 0, 0, errCode));
                break;
            case "TIME_AXIS_PLAY":
                int type = 0;
                if (mDownloadInfo != null) type = 1;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_PLAYBACK, type, 1, "1"));
                break;
            case "TIME_AXIS_PLAY_CTRL":
                if (mDownloadInfo != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, DOWNLOAD_STATUS_ERROR, errCode, Code.getCodeDescription(errCode)));
                }
                break;
            case "TIME_AXIS_FAST_PLAY":
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAST_FORWARD, 0, errCode));
                break;
            case "MULTI_COVER_FIGURE":
                break;
            default:
                break;
        }
    }

    /**
     * 发送命令回调
     *
     * @param info 回调命令信息
     */
    private void handleCmdEvent(NotifyInfo info) {
        // Empty topics and keep-alives are ignored; a non-zero error type goes to handleErrorCmd
        // instead.
        if (info == null) return;
        String topic = info.getTopic();
        if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
            return;
        }
        int errCode = info.getErrorType();
        if (errCode != 0) {//错误命令
            handleErrorCmd(info);
            return;
        }
        final String connectDev = mClientManager.getClientConnectedIpAddress();
        //不同命令，不同处理
        int port = -1;
        DeviceSettingInfo settingInfo = mDeviceInfoManager.getDeviceSettingInfo(connectDev);
        Map<String, String> result = info.getParams();
        // A null params map is replaced with an empty one, so the result.get calls below return
        // null instead of throwing.
        if (result == null) {
            result = new HashMap<>();
        }
        String value;
        switch (topic) {
            // Falls through on purpose: the pull notification sets port 2225 and continues into
            // the next case, where port stays 2225; OPEN_RT_STREAM alone leaves -1 and becomes
            // 2224. isFront is true only for 2224.
            case "OPEN_PULL_RT_STREAM"://后摄：2225
                port = 2225;
            case "OPEN_RT_STREAM"://前摄：2224
                if (port == -1) port = 2224;

                JL_Log.i(tag, "handleCmdEvent::port : " + port + ", result : " + result.toString());
                if (!isSentOpenRtsCmd) {
                    JL_Log.w(tag, "Please don't do it again.");
                    return;
                }
                isSentOpenRtsCmd = false;
                boolean isFront = (port == 2224);
                int netType = mDeviceInfoManager.getDeviceNetType(connectDev);
                // Net type 1 or a missing stream creates a mode 1 stream on the notified port;
                // with net type 0 openRTS already created it.
                if (netType == 1 || mRealtimeStream == null) {
                    createRTStream(1, port);
                }
                // Frame and sample rates come from the setting info for the camera that was
                // opened.
                if (isFront) {
                    mRealtimeStream.setFrameRate(settingInfo.getFrontRate());
                    mRealtimeStream.setSampleRate(settingInfo.getFrontSampleRate());
                } else {
                    mRealtimeStream.setFrameRate(settingInfo.getRearRate());
                    mRealtimeStream.setSampleRate(settingInfo.getRearSampleRate());
                }
                //初始化播放器
                initPlayer("tcp://127.0.0.1:6789", true);
                break;
            case "CLOSE_RT_STREAM":
            case "CLOSE_PULL_RT_STREAM":
                // The close result is only logged.
                value = result.get("status");
                boolean isCameraSuccess = "1".equals(value);
                JL_Log.w(tag, "close rt stream result : " + isCameraSuccess + ", receiving=" + isRTSPlaying());
                break;
            case "PHOTO_CTRL"://拍照
                // arg1 1 marks success, so the handler plays the shutter sound.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO, 1, 0, errCode));
                break;
            case "VIDEO_CTRL"://视频控制
                value = result.get("status");
                // The device status becomes arg1: 1 shows the recording UI and any other value
                // hides it. arg2 0 means no failure toast.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, CommonUtil.convertToInt(value), 0, errCode));
                break;
            case "VIDEO_FINISH":
                value = result.get("status");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, CommonUtil.convertToInt(value), 0, errCode));
                break;
            case "PULL_VIDEO_STATUS":
                break;
            case "TIME_AXIS_PLAY":
                value = result.get("status");
                // In playback mode the stream starts at once. In other modes a non-empty status is
                // relayed, with arg1 1 while downloading.
                if (mWorkMode == MODE_PLAYBACK) {
                    JL_Log.w(tag, "Enter playback... ");
                    startPlaybackStream(false);
                } else if (!TextUtils.isEmpty(value)) {
                    int type = 0;
                    if (mDownloadInfo != null) type = 1;
                    JL_Log.w(tag, "Clipping playback... funcType=" + type);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_PLAYBACK, type, 0, value));
                }
                break;
            case "TIME_AXIS_FAST_PLAY":
                value = result.get("level");
                int level = CommonUtil.convertToInt(value);
                // A level of 0 or more is a success carrying the new level; a missing or negative
                // level posts failure with arg2 0, which shows the generic "set failed" text.
                if (level > -1) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAST_FORWARD, 1, level));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAST_FORWARD, 0, 0));
                }
                break;
            case "TIME_AXIS_PLAY_CTRL"://下载的回调
                value = result.get("status");
                int state = CommonUtil.convertToInt(value);
                // Non-negative states go to MSG_PLAYBACK_CTRL, where state 2 closes the playback
                // stream.
                if (state > -1) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAYBACK_CTRL, state, 0));
                }
                break;
            default:
                break;
        }
    }

    //----------------------------------------------视频录制 ----------------------------------------------
    private void startVideoCapture() {
        // The capturer is built once. onCompleted disarms it and clears isTakingPhoto; onFailed
        // disarms it and posts a failure, whose handler clears isTakingPhoto.
        if (mVideoCapture == null) {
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
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_TAKE_PHOTO,
                            0, 0, getString(R.string.capture_picture_failed)));
                }
            });
        }
        // Arming lets writeCaptureData pass frames on until the capturer reports completion or
        // failure.
        isCapturePrepared = true;
    }

    private void writeCaptureData(byte[] arrays) {
        if (mVideoCapture != null && arrays != null && isCapturePrepared) {
            mVideoCapture.capture(arrays);
        }
    }

    /**
     * closeRTS destroys the capturer, so a photo pending when the stream closes is dropped.
     */
    private void stopVideoCapture() {
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        isCapturePrepared = false;
    }

    private void startLocalRecording() {
        // Any download writer is closed first because both writers share isRecordPrepared.
        stopDownloadVideo();
        if (mRecordVideo == null) {
            mRecordVideo = new VideoRecord();
        }
        JL_Log.i(tag, "startLocalRecording");
        mRecordVideo.prepare(true, new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                JL_Log.i(tag, "LocalRecord: onPrepared");
                // Setting the flag lets writeRecordData accept frames; the posted result shows the
                // recording UI.
                isRecordPrepared = true;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 1, 0));
            }

            @Override
            public void onCompletion(String fileName) {
                JL_Log.i(tag, "LocalRecord: onCompletion");
            }

            @Override
            public void onStop() {
                JL_Log.i(tag, "LocalRecord: onStop");
                // A stop posts arg1 0 with arg2 0: the UI hides without a toast.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 0));
            }

            @Override
            public void onError(String errString) {
                JL_Log.e(tag, "Record error:" + errString);
                // An error posts arg2 1 so the handler shows the error text.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_VIDEO, 0, 1, errString));
            }
        });
    }

    private void writeRecordData(int type, byte[] arrays) {
        // Frames arriving before prepare completes are dropped.
        if (mRecordVideo != null && isRecordPrepared && arrays != null) {
            if (!mRecordVideo.write(type, arrays)) {
                JL_Log.w(tag, "Write video failed");
            }
        }
    }

    public void stopLocalRecording() {
        JL_Log.w(tag, "stopLocalRecording");
        if (mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }
        // Clearing the flag stops writes from both writers, since it is shared with download
        // writing.
        isRecordPrepared = false;
    }
    //--------------------------回放、下载----------------------------

    private void initPlaybackStream() {
        // Built once; the listeners are set on creation only.
        if (mPlaybackStream == null) {
            mPlaybackStream = new PlaybackStream();
            mPlaybackStream.setOnProgressListener(mOnProgressListener);
            mPlaybackStream.setOnBufferingListener(mOnBufferingListener);
            mPlaybackStream.setOnBufferingListener(onBufferingListener);
        }
    }

    private void startPlaybackStream(boolean isDownloadMode) {
        JL_Log.i(tag, "startPlaybackStream : isDownloadMode : " + isDownloadMode);
        initPlaybackStream();
        if (mPlaybackStream == null) {
            return;
        }
        // Port 2223 is used for both download and playback streams.
        int streamPort = 2223;
        String connectIp = mClientManager.getClientConnectedIpAddress();
        // Download mode passes the clip duration, attaches the download listener and creates the
        // stream with a third argument of 3. Play mode attaches the player listener, sets RTP
        // ports 6666 and 1234 to match the SDP server, and applies the saved mute state.
        if (isDownloadMode) {//下载模式
            if (mDownloadInfo != null) {
                mPlaybackStream.setDownloadDuration(mDownloadInfo.getDuration());
            }
            mPlaybackStream.setOnDownloadListener(mOnDownloadListener);
            mPlaybackStream.create(streamPort, connectIp, 3);
        } else {//播放模式
            mPlaybackStream.registerPlayerListener(mOnPlaybackListener);
            mPlaybackStream.create(streamPort, connectIp);
            mPlaybackStream.configure(6666, 1234);
            boolean isStateOn = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean("playback_mute_state", false);
            mPlaybackStream.setMute(isStateOn);
        }
    }

    private void pausePlaybackStream() {
        // Stream and player pause together, and only while data is arriving.
        if (mPlaybackStream != null && mPlaybackStream.isStreamReceiving()) {
            mPlaybackStream.pauseStream();
            if (mIjkVideoView != null) {
                mIjkVideoView.pause();
            }

        }
    }

    /**
     * 恢复播放数据流
     */
    private void resumePlaybackStream() {
        // Resumes only a paused stream with a known file, so a closed session is not restarted
        // here.
        if (mPlaybackStream != null && mPlaybackStream.isStreamPausing() && mPlayInfo != null) {
            mPlaybackStream.playStream();
            if (mIjkVideoView != null) {
                mIjkVideoView.start();
            }
        }
    }

    /**
     * 关闭回放数据流
     */
    private void closePlaybackStream() {
        // Closes the stream but keeps the object for reuse; releasePlaybackStream drops it.
        if (mPlaybackStream != null) {
            mPlaybackStream.close();
        }
    }

    private void releasePlaybackStream() {
        JL_Log.i(tag, "-releasePlaybackStream-");
        // Play and download info are cleared before the stream is released so no later handler
        // sees a session for a gone stream.
        mPlayInfo = null;
        mDownloadInfo = null;
        if (mPlaybackStream != null) {
            closePlaybackStream();
            mPlaybackStream.unregisterPlayerListener(mOnPlaybackListener);
            mPlaybackStream.release();
            mPlaybackStream = null;
        }
    }


    private void startDownloadVideo(MediaInfo info) {
        JL_Log.i(tag, "startDownloadVideo");
        // One download writer at a time; a second start returns.
        if (mVideoRecord != null) {
            return;
        }
        // Without media info from the stream, it is rebuilt from mDownloadInfo's width, height,
        // rate, path and duration.
        if (info == null && mDownloadInfo != null) {
            info = new MediaInfo();
            info.setWidth(mDownloadInfo.getWidth());
            info.setHeight(mDownloadInfo.getHeight());
            info.setFrameRate(mDownloadInfo.getRate());
            info.setPath(mDownloadInfo.getPath());
            info.setDuration(mDownloadInfo.getDuration());
        }
        if (info == null) {//info还是等于空，则说明传进来的参数有问题
            callDownloadFailed(Code.ERROR_PARAM, "param is error.");
            return;
        }
        mVideoRecord = new VideoRecord(info);
        String outputPath = DeviceFilesManager.getDownloadPath(mDownloadInfo);
        // The file type comes from the download file, or 1 when none is set.
        mVideoRecord.setFileType(mDownloadInfo == null ? 1 : mDownloadInfo.getType());
        mVideoRecord.prepare(false, outputPath, new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                JL_Log.d(tag, "OnRecordStateListener::onPrepared ");
                isRecordPrepared = true;
            }

            @Override
            public void onCompletion(String outputPath) {
                JL_Log.i(tag, "OnRecordStateListener::onCompletion >> " + outputPath);
            }

            @Override
            public void onStop() {
                JL_Log.i(tag, "OnRecordStateListener::onStop ");
                stopDownloadVideo();
            }

            @Override
            public void onError(String error) {
                JL_Log.e(tag, "OnRecordStateListener::onError >> " + error);
                // The partial file is deleted before stopDownloadVideo, because the path is read
                // from mVideoRecord, which stopDownloadVideo sets to null.
                removeDownloadFailedFile();
                stopDownloadVideo();
            }
        });
    }

    private void addDownloadData(int type, byte[] arrays) {
        // Chunks arriving before prepare completes are dropped.
        if (mVideoRecord != null && isRecordPrepared && arrays != null) {
            if (!mVideoRecord.write(type, arrays)) {
                JL_Log.e(tag, "addDownloadData :: Write failed");
            }
        }
    }

    private void removeDownloadFailedFile() {
        if (mVideoRecord != null) {
            String filePath = mVideoRecord.getCurrentFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    if (!file.delete()) {
                        JL_Log.w(tag, "Delete failed:" + file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Closing the writer finishes the file and clears the shared prepared flag.
     */
    private void stopDownloadVideo() {
        JL_Log.i(tag, "stopDownloadVideo");
        if (mVideoRecord != null) {
            mVideoRecord.close();
            mVideoRecord = null;
        }
        isRecordPrepared = false;
    }

    private void startDownloadTask(FileInfo info) {
        if (info != null) {
            if (TextUtils.isEmpty(info.getPath())) {
                callDownloadFailed(Code.ERROR_PARAM, "file path is null.");
                return;
            }
            // A download quality other than 0 rewrites the path, replacing "/2/" with "/1/" and
            // setting camera type "0" on the passed FileInfo itself; for example "a/2/b" becomes
            // "a/1/b". With quality 0 the path stays.
            boolean isClearVersion = SystemHelper.getInstance().getDownloadQuality() == 0;
            isClearVersion = !isClearVersion;
            String filePath = info.getPath();
            if (isClearVersion && !TextUtils.isEmpty(filePath)) {
                filePath = filePath.replace("/2/", "/1/");
                info.setPath(filePath);
                info.setCameraType("0");
            }
            String outputPath = DeviceFilesManager.getDownloadPath(info);
            JL_Log.w(tag, "saveFilePath=" + outputPath);
            File file = new File(outputPath);
            // An existing file of at least 100 * 1024 = 102400 bytes fails with ERROR_FILE_EXIST;
            // a smaller one is deleted and downloaded again.
            if (file.exists() && file.isFile()) {
                if (file.length() >= 100 * 1024) {
                    callDownloadFailed(Code.ERROR_FILE_EXIST, "file is exist.");
                    return;
                }
                FileUtil.deleteFile(file);
            }
            JL_Log.w(tag, "startDownloadTask >> " + FileUtil.getDownloadFilename(info));
            // mDownloadInfo is set before sending so the TIME_AXIS_PLAY answer is treated as a
            // download; the START message opens the dialog with the file name.
            this.mDownloadInfo = info;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, DOWNLOAD_STATUS_START, 0, FileUtil.getDownloadFilename(mDownloadInfo)));
            mClientManager.startPlayback(info.getPath(), info.getOffset(), new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != Code.SUCCESS) {
                        callDownloadFailed(Code.ERROR_SEND_FAILED, "send cmd failed.");
                    }
                }
            });
        } else {
            JL_Log.e(tag, "下载视频失败");
        }
    }

    private void stopDownloadTask() {
        // Without a connection the stop command is not sent.
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        // State 2 is sent to the device; mPlayInfo is cleared only when the send succeeds.
        mClientManager.changePlaybackState(2, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code == Code.SUCCESS) {
                    mPlayInfo = null;
                }
            }
        });
    }

    /**
     * Download failures funnel into DOWNLOAD_STATUS_ERROR, whose handler shows the message,
     * dismisses the dialog, closes the writer and closes the stream.
     */
    private void callDownloadFailed(int code, String message) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, DOWNLOAD_STATUS_ERROR, code, message));
    }

    private void handlePlayerState(int state) {
        JL_Log.i(tag, "handlePlayerState=" + state);
        // State 1 starts IJK on the SDP server's local port. State 2 shows pause icons, hides the
        // preview overlay and starts the one-second time tick in playback. State 4 shows play
        // icons and stops the tick. State 5 resets counters and mPlayInfo, tears down stream and
        // player, shows the cut thumbnails again, fills the bar to 100 and drops to speed level 0.
        switch (state) {
            case 1:
                initPlayer("tcp://127.0.0.1:5678", false);
                break;
            case 2:
                mPlayControlBtn.setImageResource(R.mipmap.ic_player_pause);
                mPreviewPlay.setImageResource(R.mipmap.ic_pause_big);
                enableViewUI(mPreviewPlay, false);
                enableViewUI(mPreviewLayout, false);
                if (mWorkMode == MODE_PLAYBACK) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_PLAYER_TIME);
                }
                break;
            case 4:
                mPlayControlBtn.setImageResource(R.mipmap.ic_player_play);
                mPreviewPlay.setImageResource(R.mipmap.ic_play_big);
                mHandler.removeMessages(MSG_UPDATE_PLAYER_TIME);
                break;
            case 5:
                mDownloadDuration = 0;
                mDurationCount = 0;
                mPlayInfo = null;
                closePlaybackStream();
                releasePlayer();
                changePreviewLayout(true);
                updatePreview(0, mTimeRuler.getCutCenterTimeMs());
                updatePreview(1, mTimeRuler.getCutLeftTimeMs());
                updatePreview(2, mTimeRuler.getCutRightTimeMs());
                mProgressBar.setProgress(100);
                mPlayControlBtn.setImageResource(R.mipmap.ic_player_play);
                mPreviewPlay.setImageResource(R.mipmap.ic_play_big);
                // updateSpeedLevel changes the level only in playback mode.
                updateSpeedLevel(0);
                mHandler.removeMessages(MSG_UPDATE_PLAYER_TIME);
                break;
            default:
                break;
        }
    }

    private void updateStartTime(int value) {
        mStartTimeTv.setText(TimeFormat.getTimeFormatValue(value));
    }

    private void updateEndTime(int time) {
        mEndTimeTv.setText(TimeFormat.getTimeFormatValue(time));
    }

    private void updatePlayMediaInfo(FileInfo info) {
        // A null file leaves the labels untouched; otherwise start shows 0 and end shows the file
        // duration.
        if (info != null) {
            updateStartTime(0);
            updateEndTime(info.getDuration());
            mPlayControlBtn.setImageResource(R.mipmap.ic_player_pause);
        }
    }

    private void showDownloadDialog(String fileTitle) {
        if (getActivity() == null) {
            return;
        }
        // The dialog is made once and reused; the title updates each call and it is shown only
        // when not showing and not detached.
        if (mDownloadDialog == null) {
            mDownloadDialog = new DownloadDialog();
            mDownloadDialog.resetDownloadUI();
            mDownloadDialog.setLayoutEnable(true, false);
        }
        mDownloadDialog.updateFileName(fileTitle);
        if (!mDownloadDialog.isShow() && !isDetached()) {
            mDownloadDialog.show(getFragmentManager(), "download_Dialog");
        }
    }

    private void updateDownloadProgress(int progress) {
        if (mDownloadDialog != null && mDownloadDialog.isShow()) {
            mDownloadDialog.updateDownloadProgress(progress);
        }
    }

    private void updateConvertProgress(int progress) {
        if (mDownloadDialog != null && mDownloadDialog.isShow()) {
            mDownloadDialog.updateConvertProgress(progress);
        }
    }

    private void dismissDownloadDialog() {
        // mDownloadInfo is cleared even when no dialog is shown; the dialog object is dropped only
        // after it is dismissed.
        mDownloadInfo = null;
        if (mDownloadDialog != null && mDownloadDialog.isShow()) {
            mDownloadDialog.dismiss();
            mDownloadDialog = null;
        }
    }

    private void changeWorkMode(int mode) {
        // Same mode returns at once. Without a card online the mode becomes real time whatever was
        // asked. The clock tick stops and any playback session gets the stop command.
        if (mWorkMode == mode) {
            return;
        }
        String connectDev = mClientManager.getClientConnectedIpAddress();
        mWorkMode = mDeviceInfoManager.isCardOnLine(connectDev) ? mode : MODE_REAL_TIME;
        mHandler.removeMessages(MSG_UPDATE_TIME_BAR);
        if (mPlayInfo != null) {//下载过程中，切换模式，则停止下载
            JL_Log.d(tag, "stopDownloadTask >>>> 6666");
            stopDownloadTask();
        }
        switch (mWorkMode) {
            // Real time: stop thumbnail requests, hide previews, rebuild the strip and title, hide
            // the loading spinner, restart the clock and status sync, and open the live stream
            // after 100 ms.
            case MODE_REAL_TIME:
                stopRequestVideoThumb();
                changePreviewLayout(false);
                updateFunctionView();
                updateTopBarTitle(getString(R.string.live_streaming));
                if (pbLoadingStream.getVisibility() != View.GONE)
                    pbLoadingStream.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(MSG_UPDATE_TIME_BAR);
                mHandler.sendEmptyMessage(MSG_SYNC_DEVICE_STATUS);
                mHandler.sendEmptyMessageDelayed(MSG_CONTROL_RTS_OPEN, DELAY_TIME);
                break;
            // Playback and cut share the same steps: cancel a pending open, close the live stream
            // through the handler, start the thumbnail thread, prepare the playback stream, then
            // rebuild the title, strip and previews.
            case MODE_PLAYBACK:
                mHandler.removeMessages(MSG_CONTROL_RTS_OPEN);
                mHandler.sendEmptyMessage(MSG_CONTROL_RTS_CLOSE);
                startRequestVideoThumb();
                initPlaybackStream();
                updateTopBarTitle(getString(R.string.playback));
                updateFunctionView();
                changePreviewLayout(true);
                break;
            case MODE_CUT_VIDEO:
                mHandler.removeMessages(MSG_CONTROL_RTS_OPEN);
                mHandler.sendEmptyMessage(MSG_CONTROL_RTS_CLOSE);
                startRequestVideoThumb();
                initPlaybackStream();
                updateTopBarTitle(getString(R.string.cut_video));
                updateFunctionView();
                changePreviewLayout(true);
                break;
        }
    }

    private void startRequestVideoThumb() {
        // The thread is created once and set to null on stop or when it reports STATUS_STOPPED.
        if (mRequestVideoThumb == null) {
            mRequestVideoThumb = new RequestVideoThumb();
            mRequestVideoThumb.setOnRequestThumbListener(mOnRequestThumbListener);
            mRequestVideoThumb.start();
        }
    }

    private void addRequestThumbTask(FileInfo info, int thumbType) {
        if (mRequestVideoThumb != null && info != null) {
            // A clone carries the thumb type, so the shared FileInfo is not changed.
            FileInfo copy = (FileInfo) info.clone();
            copy.setThumbType(thumbType);
            mRequestVideoThumb.putTaskInfo(copy);
        } else {
            // Without a thread one is started and the call is retried once; the retry finds the
            // thread, so the recursion ends.
            if (mRequestVideoThumb == null) {
                startRequestVideoThumb();
                addRequestThumbTask(info, thumbType);
            } else {
                JL_Log.e(tag, "addRequestThumbTask failed: mRequestVideoThumb=" + mRequestVideoThumb);
            }
        }
    }

    private void stopRequestVideoThumb() {
        if (mRequestVideoThumb != null) {
            mRequestVideoThumb.stopThread();
            mRequestVideoThumb = null;
        }
    }

    /**
     * 更新裁剪或回放的缩略图
     *
     * @param thumbType 缩略图类型
     * @param timestamp 时间基数
     */
    private void updatePreview(int thumbType, long timestamp) {
        // A cached bitmap for the formatted timestamp is shown at once. Otherwise the file
        // covering that time is queued for a thumbnail, which returns through
        // mOnRequestThumbListener. Without a file the play button hides and the slot is cleared.
        Bitmap cacheBitmap = ThumbLoader.getInstance().getCacheBitmap(ThumbLoader.formatTimestamp(timestamp));
        if (cacheBitmap != null) {
            updatePreview(thumbType, cacheBitmap);
        } else {
            FileInfo info = DeviceFilesManager.findSelectedFile(timestamp);
            if (info != null) {
                addRequestThumbTask(info, thumbType);
            } else {
                JL_Log.e(tag, "cut time can not find file. thumbType : " + thumbType + ", timestamp : " + timestamp);
                enableViewUI(mPreviewPlay, false);
                updatePreview(thumbType, null);
            }
        }
    }

    private void changePreviewLayout(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        // Visibility changes only when it differs. The replay button takes the opposite state.
        // Hiding clears all three slots and restores default side images; showing hides every
        // child until thumbnails arrive.
        if (mPreviewLayout != null && mPreviewLayout.getVisibility() != visibility) {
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
        // In playback mode the side slots are cleared and hidden on each call. Passing null
        // selects the Bitmap overload, since null cannot convert to long.
        if (isShow && mWorkMode == MODE_PLAYBACK) {
            updatePreview(1, null);
            updatePreview(2, null);
            mLeftPreview.setVisibility(View.GONE);
            mRightPreview.setVisibility(View.GONE);
        }
    }

    private void updatePreview(int type, Bitmap bitmap) {
        switch (type) {
            // Slot 0 is the center: in real-time mode the whole preview layout hides instead. A
            // null bitmap hides the center view; a real bitmap shows it and reveals the play
            // button.
            case 0:
                if (mCenterPreview != null) {
                    if (mWorkMode == MODE_REAL_TIME) {
                        mPreviewLayout.setVisibility(View.GONE);
                        break;
                    }
                    if (mCenterPreview.getVisibility() != View.VISIBLE) {
                        mCenterPreview.setVisibility(View.VISIBLE);
                    }
                    // Any drawing cache bitmap is recycled before the new image is set.
                    Bitmap drawingCache = mCenterPreview.getDrawingCache();
                    if (drawingCache != null && !drawingCache.isRecycled()) {
                        drawingCache.recycle();
                    }
                    if (bitmap == null)
                        mCenterPreview.setVisibility(View.GONE);
                    else
                        mCenterPreview.setImageBitmap(bitmap);
                    if (bitmap != null) {
                        enableViewUI(mPreviewPlay, true);
                    }
                }
                break;
            case 1:
                if (mLeftPreview != null) {
                    // The side slots react only in cut mode; a null bitmap restores the default
                    // image.
                    if (mWorkMode != MODE_CUT_VIDEO) {
                        break;
                    }
                    if (mLeftPreview.getVisibility() != View.VISIBLE) {
                        mLeftPreview.setVisibility(View.VISIBLE);
                    }
                    Bitmap drawingCache = mLeftPreview.getDrawingCache();
                    if (drawingCache != null && !drawingCache.isRecycled()) {
                        drawingCache.recycle();
                    }
                    if (bitmap == null)
                        mLeftPreview.setImageResource(R.mipmap.bg_thumbnail_default);
                    else
                        mLeftPreview.setImageBitmap(bitmap);
                }
                break;
            case 2:
                if (mRightPreview != null) {
                    if (mWorkMode != MODE_CUT_VIDEO) {
                        break;
                    }
                    if (mRightPreview.getVisibility() != View.VISIBLE) {
                        mRightPreview.setVisibility(View.VISIBLE);
                    }
                    Bitmap drawingCache = mRightPreview.getDrawingCache();
                    if (drawingCache != null && !drawingCache.isRecycled()) {
                        drawingCache.recycle();
                    }
                    if (bitmap == null)
                        mRightPreview.setImageResource(R.mipmap.bg_thumbnail_default);
                    else
                        mRightPreview.setImageBitmap(bitmap);
                }
                break;
        }
    }

    /**
     * Clears all three slots with null bitmaps.
     */
    private void releasePreview() {
        updatePreview(0, null);
        updatePreview(1, null);
        updatePreview(2, null);
    }

    private void updateSpeedLevel(int level) {
        // Accepts levels 0 to 4 in playback mode; anything else is ignored and the strip is not
        // rebuilt.
        if (level > -1 && level < mFastForwardRes.length && mWorkMode == MODE_PLAYBACK) {
            mFastForwardLevel = level;
            updateFunctionView();
        }
    }

    /**
     * 播放裁剪视频或录像
     *
     * @param fileInfo 裁剪或录像文件信息
     */
    private void startPlayClipVideo(final FileInfo fileInfo) {
        if (!mClientManager.isClientConnected()) {
            ToastUtil.showToastShort(getString(R.string.device_not_connect));
            backToDeviceList();
            return;
        }
        if (fileInfo != null) {
            JL_Log.d(tag, "startPlayVideo :: info = " + fileInfo);
            // mPlayInfo is set only after the send succeeds, and cleared on failure.
            mClientManager.startPlayback(fileInfo.getPath(), fileInfo.getOffset(), new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != Code.SUCCESS) { //发送失败
                        JL_Log.e(tag, "startPlayClipVideo failed.");
                        mPlayInfo = null;
                    } else {
                        mPlayInfo = fileInfo;
                        if (fileInfo.getDuration() > 0) {
                            mPlayInfo.setDuration(fileInfo.getDuration());
                        }
                    }
                }
            });
        } else {
            JL_Log.w(tag, "startPlayVideo :: file info is null,");
        }
    }

    /**
     * 播放裁剪视频或录像
     */
    private void playPreviewClipVideo() {
        JL_Log.i(tag, "playPreviewClipVideo: mWorkMode=" + mWorkMode);
        // Real-time mode has nothing to play. Otherwise the previews hide and queued thumbnail
        // requests are dropped before playback starts.
        if (mWorkMode == MODE_REAL_TIME) {
            JL_Log.e(tag, "playPreviewClipVideo: MODE_REAL_TIME");
            return;
        }
        changePreviewLayout(false);
        if (mRequestVideoThumb != null) {
            mRequestVideoThumb.clearTask();
        }
        if (mWorkMode == MODE_CUT_VIDEO) {//起始时间的获取（起动片段的开始时间和结束时间之间找）
            long curLeftTimeMs = mTimeRuler.getCutLeftTimeMs();
            long curRightTimeMs = mTimeRuler.getCutRightTimeMs();
            long curCenterTimeMs = mTimeRuler.getCutCenterTimeMs();
            JL_Log.w(tag, "mCutLeftTimeMs=" + TimeFormat.formatYMDHMS(curLeftTimeMs) +
                    ", mCutRightTimeMs=" + TimeFormat.formatYMDHMS(curRightTimeMs) +
                    ", mCutCenterTimeMs=" + TimeFormat.formatYMDHMS(curCenterTimeMs));
            // The cut range must have three positive times with left before right; for example
            // left 5000 and right 5000 return without playing.
            if (curLeftTimeMs <= 0 || curRightTimeMs <= 0 || curCenterTimeMs <= 0 || curLeftTimeMs >= curRightTimeMs) {
                return;
            }
            FileInfo info = VideoManager.getDownloadFileInfo(curLeftTimeMs, curRightTimeMs);
            if (info == null) {
                JL_Log.e(tag, "Can not find the file!");
                return;
            }
            JL_Log.e(tag, "OK : start name=" + info.getName() + ", offset=" + info.getOffset() + ", d=" + info.getDuration());
            // The clip duration arms mOnProgressListener to send stop after that many progress
            // callbacks.
            mDownloadDuration = info.getDuration();
            mDurationCount = 0;
            startPlayClipVideo(info);
        } else if (mWorkMode == MODE_PLAYBACK) {
            // Playback picks the recording at the ruler cursor; mPlayInfo is filled later by
            // mOnPlaybackListener.onUpdate. The zeroed duration turns off the progress stop.
            long currentTimeMs = mTimeRuler.getCurrentTimeMs();
            JL_Log.w(tag, "currentTimeMs=" + TimeFormat.formatYMDHMS(currentTimeMs) + ", mCutCenterTimeMs=" + TimeFormat.formatYMDHMS(mTimeRuler.getCutCenterTimeMs()));
            FileInfo tmpInfo = VideoManager.getSelectedMedia(currentTimeMs);
            if (tmpInfo != null) {
                mClientManager.startPlayback(tmpInfo.getPath(), tmpInfo.getOffset(), new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != Code.SUCCESS) {
                            callDownloadFailed(Code.ERROR_SEND_FAILED, "send cmd failed.");
                        }
                    }
                });
                mDownloadDuration = 0;
                mDurationCount = 0;
            }
        }
    }

    private void downloadCutVideo() {
        // Only cut mode downloads. A running session is stopped first, and the range checks match
        // playPreviewClipVideo.
        if (mWorkMode == MODE_CUT_VIDEO) {
            if (mPlayInfo != null) {
                JL_Log.d(tag, "stopDownloadTask >>>> 5555");
                stopDownloadTask();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            long curLeftTimeMs = mTimeRuler.getCutLeftTimeMs();
            long curRightTimeMs = mTimeRuler.getCutRightTimeMs();
            long curCenterTimeMs = mTimeRuler.getCutCenterTimeMs();
            JL_Log.w(tag, "mCutLeftTimeMs=" + TimeFormat.formatYMDHMS(curLeftTimeMs) +
                    ", mCutRightTimeMs=" + TimeFormat.formatYMDHMS(curRightTimeMs) +
                    ", mCutCenterTimeMs=" + TimeFormat.formatYMDHMS(curCenterTimeMs));
            if (curLeftTimeMs <= 0 || curRightTimeMs <= 0 || curCenterTimeMs <= 0 || curLeftTimeMs >= curRightTimeMs) {
                return;
            }
            FileInfo info = VideoManager.getDownloadFileInfo(curLeftTimeMs, curRightTimeMs);
            if (info == null) {
                JL_Log.e(tag, "Can not find the file!");
                return;
            }
            JL_Log.e(tag, "start name=" + info.getName() + ", CreateTime=" + info.getCreateTime() + ", offset=" + info.getOffset() + ", d=" + info.getDuration());
            // The create time is rewritten to the left edge in yyyyMMddHHmmss form before the
            // download starts.
            info.setCreateTime(dateFormat.format(new Date(curLeftTimeMs)));
            info.setDuration(info.getDuration());
            startDownloadTask(info);
        }
    }

    private HandlerManage.OnMessageCallback mOnMessageCallback = new HandlerManage.OnMessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped when detached, null or disconnected; self-rescheduling ticks
            // such as MSG_UPDATE_TIME_BAR then stop until something posts them again.
            if (isDetached() || msg == null)
                return;
            if (!mClientManager.isClientConnected()) {
                return;
            }
            final String connectDev = mClientManager.getClientConnectedIpAddress();
            DeviceSettingInfo settingInfo = mDeviceInfoManager.getDeviceSettingInfo(connectDev);
            if (msg.what == MSG_CONTROL_RTS_OPEN) {
                openRTS();
            } else if (msg.what == MSG_CONTROL_RTS_CLOSE) {
                closeRTS();
            } else if (msg.what == MSG_CONTROL_VIDEO) {
                video();
            } else if (msg.what == MSG_CONTROL_TAKE_PHOTO) {
                takePhoto();
            } else if (msg.what == MSG_UPDATE_TIME_BAR) {
                // The ruler follows the wall clock unless being dragged; pending ticks are removed
                // before rescheduling so one tick per second stays queued.
                if (mTimeRuler != null && !isTimeBarMoving) {
                    mTimeRuler.setCurrentTimeMs(System.currentTimeMillis());
                    updateTimeRulerTime(mTimeRuler.getCurrentTimeMs());
                }
                mHandler.removeMessages(MSG_UPDATE_TIME_BAR);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME_BAR, 1000);
            } else if (msg.what == MSG_SYNC_DEVICE_STATUS) {
                syncDeviceStatus();
            } else if (msg.what == MSG_RESULT_VIDEO) {
                // arg1 1 means recording started. A failure toast is shown only when arg2 is 1,
                // which every failure sender sets. obj may be a device error code or a ready text.
                isVideoWaiting = false;
                JL_Log.i(tag, "isVideoWaiting set false ");
                boolean result = msg.arg1 == 1;
                if (result) {
                    showVideoRecordingUI();
                } else {
                    if (msg.arg2 == 1) {
                        String des = "";
                        if (msg.obj instanceof Integer) {
                            des = Code.getCodeDescription((Integer) msg.obj);
                        } else if (msg.obj instanceof String) {
                            des = (String) msg.obj;
                        }
                        videoFailed(des);
                    }
                    // On any non-start result the recording UI hides and local recording stops,
                    // whether or not a toast was shown.
                    hideVideoRecordingUI();
                    stopLocalRecording();
                }
            } else if (msg.what == MSG_RESULT_TAKE_PHOTO) {
                // The flag clears on every result. Success plays the shutter sound; failure shows
                // the code's description when obj is an Integer, or obj itself when it is a
                // String.
                isTakingPhoto = false;
                boolean result = msg.arg1 == 1;
                if (result) {
                    shootSound();
                } else {//failed
                    String des = "";
                    if (msg.obj instanceof Integer) {
                        des = Code.getCodeDescription((Integer) msg.obj);
                    } else if (msg.obj instanceof String) {
                        des = (String) msg.obj;
                    }
                    takePhotoFailed(des);
                }
            } else if (msg.what == MSG_PLAYBACK_STATE) {
                int state = msg.arg1;
                handlePlayerState(state);
            } else if (msg.what == MSG_UPDATE_PLAYER_TIME) {//播放的过程中的时间进度
                // Without a stream or file the tick is not rescheduled, so the time updates end
                // with the session; positions above 0 move the ruler.
                if (mPlaybackStream == null || mPlayInfo == null) {
                    return;
                }
                long curTimeMs = mPlaybackStream.getCurrentPosition();
                if (curTimeMs > 0) {
                    mTimeRuler.setCurrentTimeMs(curTimeMs);
                    updateTimeRulerTime(curTimeMs);
                }
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAYER_TIME, 1000);
            } else if (msg.what == MSG_DOWNLOAD_STATUS) {
                int downloadStatus = msg.arg1;
                JL_Log.i(tag, "downloadStatus : " + downloadStatus);
                switch (downloadStatus) {
                    case DOWNLOAD_STATUS_START: {//下载开始
                        String fileTitle = (String) msg.obj;
                        showDownloadDialog(fileTitle);
                        break;
                    }
                    case DOWNLOAD_STATUS_PROGRESS: {//下载过程
                        int progress = msg.arg2;
                        updateDownloadProgress(progress);
                        break;
                    }
                    // Stop: device playback is stopped and the writer closed. A path is scanned
                    // and converted to MP4 beside it, so "a/b.mov" becomes "a/b.mp4", and the
                    // dialog stays for conversion progress. An empty path dismisses the dialog.
                    case DOWNLOAD_STATUS_STOP: { // 下载完成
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
                    }
                    case DOWNLOAD_STATUS_ERROR: {
                        String message = (String) msg.obj;
                        if (!TextUtils.isEmpty(message)) {
                            JL_Log.e(tag, "DOWNLOAD_STATUS_ERROR:" + message);
                            ToastUtil.showToastShort(message);
                        }
                        dismissDownloadDialog();
                        stopDownloadVideo();
                        closePlaybackStream();
                        break;
                    }
                    default:
                        break;
                }
            } else if (msg.what == MSG_RESULT_PLAYBACK) {//播放
                // arg1 1 means download mode. Status "0" starts the stream; status "1" shows a
                // failure in download mode only when arg2 is 1, and closes the stream in playback.
                boolean isDownloadMode = msg.arg1 == 1;
                String status = (String) msg.obj;
                if (TextUtils.isEmpty(status)) {
                    return;
                }
                JL_Log.w(tag, "msg isDownloadMode=" + isDownloadMode + ", status=" + status + ", arg1=" + msg.arg1 + ", " + msg.arg2);
                switch (status) {
                    case "0": //success
                        startPlaybackStream(isDownloadMode);
                        if (!isDownloadMode) {
                            updatePlayMediaInfo(mPlayInfo);
                        }
                        break;
                    case "1": //failed
                        if (isDownloadMode) {
                            if (msg.arg2 == 1) {
                                callDownloadFailed(Code.ERROR_RESPONSE, "response error.");
                            }
                        } else {
                            closePlaybackStream();
                        }
                        break;
                }
            } else if (msg.what == MSG_RESULT_FAST_FORWARD) {//回放播放器倍速
                // Success applies the level in arg2. Failure shows the code description when arg2
                // is non-zero, else "set failed" plus any text in obj, and redraws the strip at
                // the current level.
                boolean result = (msg.arg1 == 1);
                if (result) {
                    updateSpeedLevel(msg.arg2);
                } else {
                    String des = getString(R.string.set_failed);
                    if (msg.arg2 != 0) {
                        des = Code.getCodeDescription(msg.arg2);
                    } else if (msg.obj != null && msg.obj instanceof String) {
                        des += (":" + msg.obj);
                    }
                    ToastUtil.showToastShort(des);
                    updateSpeedLevel(mFastForwardLevel);
                }
            } else if (msg.what == MSG_PLAYBACK_CTRL) {// 播放
                int playbackCtrl = msg.arg1;
                switch (playbackCtrl) {
                    case 2:
                        closePlaybackStream();
                        break;
                    default:
                        break;
                }
            } else if (msg.what == MSG_UPDATE_PLAYBACK_UI) {
                View view = (View) msg.obj;
                // Only the delayed hide posted for mPreviewPlay is honoured; arg1 0 hides the
                // overlay.
                if (view != null && view == mPreviewPlay) {
                    boolean value = msg.arg1 == 1;
                    enableViewUI(mPreviewLayout, value);
                    enableViewUI(mPreviewPlay, value);
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These three buttons have no action here.
            if (v == null || v == mVoiceControlBtn || v == mPlayControlBtn || v == mPlaySpeedBtn) {
                return;
            }
            // A pending auto-hide is dropped. No session starts playback, a receiving stream
            // pauses and a paused one resumes.
            if (v == mPreviewPlay) {
                mHandler.removeMessages(MSG_UPDATE_PLAYBACK_UI);
                if (mPlaybackStream == null || mPlayInfo == null) {
                    playPreviewClipVideo();
                } else if (mPlaybackStream != null && mPlaybackStream.isStreamReceiving()) {
                    pausePlaybackStream();
                } else if (mPlaybackStream.isStreamPausing() && mPlayInfo != null) {
                    resumePlaybackStream();
                } else {
                    JL_Log.e(tag, "Cannot preview clip view");
                }
            } else if (v == ibReplay) {
                // The replay button reopens the live stream.
                openRTS();
            } else if (v == mVideoTab) {
                updateTabStatus(TABLE_VIDEO);
            } else if (v == mPictureTab) {
                updateTabStatus(TABLE_PICTURE);
            }
        }
    };

    private TimeRuler.OnTimeRulerMoveListener mOnTimeRulerMoveListener = new TimeRuler.OnTimeRulerMoveListener() {
        @Override
        public void onRulerMove(long startTimeMs, long timeMs, long endTimeMs) {
            JL_Log.i(tag, "OnTimeRulerMoveListener :: onRulerMove >> " + TimeFormat.formatYMDHMS(timeMs));
            // The flag freezes the clock tick during the drag; the finish handler clears it,
            // requests the center thumbnail for the new time and stops any session.
            isTimeBarMoving = true;
            updateTimeRulerTime(timeMs);
        }

        @Override
        public void onRulerMoveFinish(long startTimeMs, long timeMs, long endTimeMs) {
            JL_Log.w(tag, "OnTimeRulerMoveListener :: onRulerMoveFinish >> " + TimeFormat.formatYMDHMS(timeMs));
            isTimeBarMoving = false;
            updateTimeRulerTime(timeMs);
            updatePreview(0, timeMs);
            if (mPlayInfo != null) {
                JL_Log.d(tag, "stopDownloadTask >>>> 1111");
                stopDownloadTask();
            }
        }
    };

    private TimeRuler.OnTimeRulerScaleListener mOnTimeRulerScaleListener = new TimeRuler.OnTimeRulerScaleListener() {
        @Override
        public void onRulerScale(long startTimeMs, long timeMs, long endTimeMs) {
            JL_Log.i(tag, "OnTimeRulerScaleListener :: onRulerScale >> " + TimeFormat.formatYMDHMS(timeMs));
            updateTimeRulerTime(timeMs);
        }

        @Override
        public void onRulerScaleFinish(long startTimeMs, long timeMs, long endTimeMs) {
            JL_Log.w(tag, "OnTimeRulerScaleListener :: onRulerScaleFinish >> " + TimeFormat.formatYMDHMS(timeMs));
            updateTimeRulerTime(timeMs);
            // Zooming the ruler ends a running session.
            if (mPlayInfo != null) {
                JL_Log.d(tag, "stopDownloadTask >>>> 222");
                stopDownloadTask();
            }
        }

        @Override
        public void onRulerWorkModeChange(int workMode) {
            JL_Log.i(tag, "onRulerWorkModeChange " + workMode);
            // Mode changes requested by the ruler drive the fragment's mode.
            changeWorkMode(workMode);
        }
    };

    private TimeRuler.OnCutValueListener mOnCutValueListener = new TimeRuler.OnCutValueListener() {
        @Override
        public void onCutValueChange(long cutLeftTime, long cutCenterTime, long cutRightTime) {
        }

        @Override
        public void onCutValueChangeFinish(long cutLeftTime, long cutCenterTime, long cutRightTime) {
            JL_Log.w(tag, "onCutValueChangeFinish :: cutLeftTime >> " + mDateFormat.format(cutLeftTime) +
                    ", cutCenterTime=" + mDateFormat.format(cutCenterTime) +
                    ", cutRightTime=" + mDateFormat.format(cutRightTime));
            // The play button hides until a center thumbnail arrives; all three slots show
            // defaults while thumbnails for the new edges are requested, and any session is
            // stopped.
            enableViewUI(mPreviewPlay, false);
            enableViewUI(mLeftPreview, true);
            enableViewUI(mRightPreview, true);
            enableViewUI(mCenterPreview, true);
            mLeftPreview.setImageResource(R.drawable.bg_thumbnail_default);
            mRightPreview.setImageResource(R.drawable.bg_thumbnail_default);
            mCenterPreview.setImageResource(R.drawable.bg_thumbnail_default);
            updatePreview(1, cutLeftTime);
            updatePreview(0, cutCenterTime);
            updatePreview(2, cutRightTime);
            if (mPlayInfo != null) {
                JL_Log.d(tag, "stopDownloadTask >>>> 333");
                stopDownloadTask();
            }
        }
    };

    private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
        }
    };

    private IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // The detector is made on the first touch, when getActivity is available.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getActivity(), mSimpleOnGestureListener);
            }
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector gestureDetector = null;

    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            JL_Log.d(tag, "onDown.........");
            // Returning true from onDown lets GestureDetector go on to report the single tap.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            JL_Log.d(tag, "onSingleTapUp......... ");
            // Taps toggle the overlay only during active playback. Showing it queues a hide after
            // 3000 ms through MSG_UPDATE_PLAYBACK_UI.
            if (mPlayInfo == null || mPlaybackStream == null || !mPlaybackStream.isStreamReceiving()) {
                return true;
            }
            boolean isShow = !(mPreviewLayout != null && mPreviewLayout.getVisibility() == View.VISIBLE);
            JL_Log.d(tag, "onSingleTapUp :: isShow = " + isShow);
            enableViewUI(mPreviewLayout, isShow);
            enableViewUI(mPreviewPlay, isShow);
            if (isShow) {
                mHandler.removeMessages(MSG_UPDATE_PLAYBACK_UI);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_PLAYBACK_UI, 0, 0, mPreviewPlay), 3000);
            }
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Both branches return true, marking the error as handled by this listener.
            JL_Log.e(tag, "Error: framework_err=" + what + ",impl_err=" + extra);
            if (what == -10000) {
                return true;
            }
            return true;
        }
    };

    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (mAdapter == null) {
                return;
            }
            // Items are told apart by their display names.
            CommonItem item = mAdapter.getItem(position);
            if (item != null) {
                String name = item.getName();
                if (getString(R.string.take_photo).equals(name)) {
                    mHandler.sendEmptyMessage(MSG_CONTROL_TAKE_PHOTO);
                } else if (getString(R.string.record_sound).equals(name)) {
                    if (mPlaybackStream == null) {
                        return;
                    }
                    // The mute toggle flips the saved preference and the stream together, then
                    // redraws the strip icon.
                    boolean isStateOn = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean("playback_mute_state", false);
                    if (isStateOn) {
                        mPlaybackStream.setMute(false);
                        PreferencesHelper.putBooleanValue(mApplication, "playback_mute_state", false);
                    } else {
                        PreferencesHelper.putBooleanValue(mApplication, "playback_mute_state", true);
                        mPlaybackStream.setMute(true);
                    }
                    updateFunctionView();
                } else if (getString(R.string.video).equals(name) || getString(R.string.pause_recording).equals(name)) {
                    mHandler.sendEmptyMessage(MSG_CONTROL_VIDEO);
                } else if (getString(R.string.cut_out_video).equals(name)) {
                    mTimeRuler.changeWorkMode(MODE_CUT_VIDEO);
                } else if (getString(R.string.op_back).equals(name)) {
                    // Back from playback drops the speed to 0 first; back from cut clears the list
                    // selection. Both ask the ruler for real time.
                    int workMode = mWorkMode;
                    switch (mWorkMode) {
                        case MODE_PLAYBACK:
                            if (mFastForwardLevel > 0) {
                                updateSpeedLevel(0);
                            }
                            workMode = MODE_REAL_TIME;
                            break;
                        case MODE_CUT_VIDEO:
                            workMode = MODE_REAL_TIME;
                            cleanDeviceSelectState();
                            break;
                    }
                    mTimeRuler.changeWorkMode(workMode);
                } else if (getString(R.string.download_file).equals(name)) {
                    downloadCutVideo();
                } else if (getString(R.string.play_speed).equals(name)) {
                    fastForwardDeviceVideo(mFastForwardLevel);
                } else if (getString(R.string.full_screen).equals(name)) {
                    // Live and playback streams are torn down and device callbacks switched off
                    // before the landscape screen starts; onResume switches callbacks on again.
                    closeRTS();
                    closePlaybackStream();
                    releasePlaybackStream();
                    disabledClientCallback();
                    toDeviceLandscapeActivity();
                }
            }
        }
    };

    private OnRealTimeListener mOnRealTimeListener = new OnRealTimeListener() {
        @Override
        public void onVideo(int type, int frameType, byte[] arrays, long timestamp, long sequence) {
            // Video frames feed both the local recorder and the photo capturer; audio frames feed
            // only the recorder.
            writeRecordData(type, arrays);
            writeCaptureData(arrays);
        }

        @Override
        public void onAudio(int type, int frameType, byte[] arrays, long timestamp, long sequence) {
            writeRecordData(type, arrays);
        }

        @Override
        public void onStateChanged(int state) {
            JL_Log.i(tag, "mWorkMode=" + mWorkMode + ", state=" + state);
            // State 1 hides the replay button and state 5 shows it; other states leave it.
            switch (state) {
                case 1:
                    enableViewUI(ibReplay, false);
                    break;
                case 5:
                    enableViewUI(ibReplay, true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int code, String errMsg) {
            JL_Log.e(tag, "OnRealTimeListener::onError >> code : " + code + ", message : " + errMsg);
            // A stream error closes the live stream through the handler so the close runs on the
            // main thread.
            mHandler.sendEmptyMessage(MSG_CONTROL_RTS_CLOSE);
        }
    };

    private OnDeviceFileChangeListener mOnDeviceFileChangeListener = new OnDeviceFileChangeListener() {
        @Override
        public void onFileChange(String fileJson, int fileType, FileInfo info) {
            // An empty JSON is logged and ignored; otherwise it is parsed into
            // mDeviceFileListCallback like a fresh list.
            if (TextUtils.isEmpty(fileJson)) {
                JL_Log.e(tag, "onFileChange: json is null. " + fileType);
                return;
            }
            mDeviceFilesManager.parseFileListJson(fileJson, mDeviceFileListCallback);
        }
    };

    private DeviceFileListCallback mDeviceFileListCallback = new DeviceFileListCallback() {
        @Override
        public void onVideoFileList(List<FileInfo> fileInfos) {
            JL_Log.i(tag, "IDeviceFileListListener::onVideoFileList >> data = " + (fileInfos == null ? 0 : fileInfos.size()));
            // The ruler gets the new video list before the child tabs refresh.
            updateVideoFileListView(fileInfos);
            // The tab that shows lists the new files; a hidden one lists them when shown again.
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof DeviceFileFragment && !fragment.isHidden()) ((DeviceFileFragment) fragment).prepare();
            }
        }

        @Override
        public void onFirstUpdate() {
            JL_Log.w(tag, "IDeviceFileListListener::onFirstUpdate ");
            // On the first update the photo tab is prepared, found by its class-name tag.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(DevicePhotoFragment.class.getSimpleName());
            if (fragment instanceof DevicePhotoFragment) {
                ((DevicePhotoFragment) fragment).prepare();
            }
        }

        @Override
        public void onError(JL_Error error) {
            super.onError(error);
        }
    };

    private OnPlaybackListener mOnPlaybackListener = new OnPlaybackListener() {
        @Override
        public void onUpdate(MediaInfo mediaInfo) {
            // A new path looks up its FileInfo; when found, the bar resets and labels refresh on
            // the main thread.
            String path = mediaInfo.getPath();
            String oldPath = mPlayInfo == null ? "" : mPlayInfo.getPath();
            if (!oldPath.equals(path)) {
                mPlayInfo = DeviceFilesManager.findFindInfo(path);
                if (mPlayInfo != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setProgress(0);
                            updatePlayMediaInfo(mPlayInfo);
                        }
                    });
                }
            }
        }

        @Override
        public void onStateChanged(int state) {
            JL_Log.i(tag, "OnPlaybackListener:: onStateChanged >> state = " + state);
            // States go to the handler, which calls handlePlayerState.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAYBACK_STATE, state, 0));
        }

        @Override
        public void onError(int code, String errMsg) {
            JL_Log.e(tag, "OnPlaybackListener:: onError >> code = " + code + ", message : " + errMsg);
            // An error turns off the progress stop counter.
            mDownloadDuration = 0;
            mDurationCount = 0;
        }

        @Override
        public void onAudio(int type, int frameType, byte[] arrays, long timestamp, long sequence) {
        }

        @Override
        public void onVideo(int type, int frameType, byte[] arrays, long timestamp, long sequence) {
        }
    };

    /**
     * With mDownloadDuration 3: callbacks one to three raise mDurationCount to 3. The fourth finds
     * 3 >= 3, sends stop and resets both to 0, then still increments the count to 1. Later
     * callbacks skip because the duration is 0.
     */
    private int mDownloadDuration = 0;
    private int mDurationCount = 0;
    private OnProgressListener mOnProgressListener = new OnProgressListener() {
        @Override
        public void onStart() {
            JL_Log.i(tag, "mOnProgressListener::onStart");
            // Each stream start resets the count.
            mDurationCount = 0;
        }

        @Override
        public void onProgress(int value) {
            JL_Log.d(tag, "mOnProgressListener :: onProgress = " + value + ", mDurationCount = " + mDurationCount + ", mDownloadDuration = " + mDownloadDuration);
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
        public void onBuffering(int percent) {
        }
    };

    private OnDownloadListener mOnDownloadListener = new OnDownloadListener() {
        @Override
        public void onStart() {
            JL_Log.d(tag, "mOnDownloadListener:: onStart");
            // The writer is built from the stream's current media info, or from mDownloadInfo when
            // that is null.
            startDownloadVideo(mPlaybackStream.getCurrentMediaInfo());
        }

        @Override
        public void onProgress(float progress) {
            JL_Log.d(tag, "mOnDownloadListener:: onProgress = " + progress);
            //下载进度
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, DOWNLOAD_STATUS_PROGRESS, (int) (progress * 100)));
        }

        @Override
        public void onReceived(int type, byte[] arrays) {
            addDownloadData(type, arrays);
        }

        @Override
        public void onStop() {
            JL_Log.d(tag, "mOnDownloadListener:: onStop");
            //下载完成
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DOWNLOAD_STATUS, DOWNLOAD_STATUS_STOP, 1, mDownloadInfo == null ? null : DeviceFilesManager.getDownloadPath(mDownloadInfo)), 100);
        }

        @Override
        public void onError(int errorCode, String des) {
            callDownloadFailed(errorCode, des);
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

    private RequestVideoThumb.OnRequestThumbListener mOnRequestThumbListener = new RequestVideoThumb.OnRequestThumbListener() {
        @Override
        public void onThumbCallback(final byte[] array, final FileInfo fileInfo, MediaInfo mediaInfo) {
            // Decoding and display run on the main thread. A missing FileInfo gives type -1, which
            // matches no slot.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int type = fileInfo != null ? fileInfo.getThumbType() : -1;
                    JL_Log.e(tag, "onThumbCallback :: type : " + type);
                    // Options are made once: inSampleSize 2 halves each side, and RGB_565 uses 2
                    // bytes per pixel.
                    if (mOptions == null) {
                        mOptions = new BitmapFactory.Options();
                        mOptions.inSampleSize = 2; // It will make it set as 1/2 bitmap.
                        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        mOptions.inPreferQualityOverSpeed = false;
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, mOptions);
                    if (bitmap != null) {
                        updatePreview(type, bitmap);
                    }
                }
            });
        }

        @Override
        public void onThreadStatus(int status) {
            // A stopped thread clears the field so startRequestVideoThumb can make a new one.
            if (status == RequestVideoThumb.STATUS_STOPPED) {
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
        public void onProgress(final float progress) {
            // Values above 100 are capped, others rounded: 42.4 gives 42.
            int value = progress > 100 ? 100 : Math.round(progress);
            updateConvertProgress(value);
        }

        @Override
        public void onStop(String outPath) {
            // The MP4 is scanned, the dialog closes and the app moves to the record fragment.
            ScanFilesHelper.getInstance().scanFiles(outPath);
            dismissDownloadDialog();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).toRecordFragment();
            }
        }

        @Override
        public void onError(int errorCode, final String errorMessage) {
            JL_Log.e(tag, "转换视频失败 ： " + errorMessage);
            dismissDownloadDialog();
        }
    };

    private void fastForwardDeviceVideo(int level) {
        // Works only during active playback. The level advances modulo five, so 4 wraps to 0;
        // buffering is on at level 0 and off at higher levels. Success arrives as a
        // TIME_AXIS_FAST_PLAY notification.
        if (mPlaybackStream != null && mPlaybackStream.isStreamReceiving() && mPlayInfo != null) {
            level = (level + 1) % mFastForwardRes.length;
            if (level == 0) {
                mPlaybackStream.toggleBuffering(true);
            } else {
                mPlaybackStream.toggleBuffering(false);
            }
            mClientManager.fastForward(level, new SendResponse() {
                @Override
                public void onResponse(Integer resultCode) {
                    if (Code.SUCCESS != resultCode) { // is error
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RESULT_FAST_FORWARD, 0, 0, getString(R.string.send_cmd_failed)));
                    }
                }
            });
        } else {
            ToastUtil.showToastShort(getString(R.string.need_to_play_first));
        }
    }

    private UserOpConfigure saveUserOpConfigure() {
        // Returns null without a ruler; otherwise captures the mode, cursor and the three cut
        // times.
        UserOpConfigure op = null;
        if (mTimeRuler != null) {
            op = new UserOpConfigure();
            op.setTimerMode(mWorkMode);
            op.setCurrentTimeMs(mTimeRuler.getCurrentTimeMs());
            op.setCutLeftTimeMs(mTimeRuler.getCutLeftTimeMs());
            op.setCutRightTimeMs(mTimeRuler.getCutRightTimeMs());
            op.setCutCenterTimeMS(mTimeRuler.getCutCenterTimeMs());
        }
        return op;
    }

    private void toDeviceLandscapeActivity() {
        if (getContext() != null) {
            // The snapshot goes to the landscape screen, and onActivityResult restores what it
            // returns.
            UserOpConfigure op = saveUserOpConfigure();
            Intent intent = new Intent(getContext(), DeviceControlLandscapeActivity.class);
            if (op != null) {
                intent.putExtra(KEY_USER_OP_CONFIG, op);
            }
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void setScreenOrientationPortrait() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 设置fragment状态
     */
    public void setChangedFromDevicePageState() {
        JL_Log.i(tag, " setChangedFromDevicePageState ");
        // A snapshot is taken only outside real-time mode. mWorkMode is set straight to real time
        // without the changeWorkMode teardown, so the next onResume queues the stream open and
        // then restores the snapshot, which cancels that open again.
        if (mWorkMode != MODE_REAL_TIME) {
            isChangedFromDevicePage = true;
            mLastUserOpConfigure = saveUserOpConfigure();
        }
        mWorkMode = MODE_REAL_TIME;
    }

    /**
     * 照片以及视频的tab切换
     *
     * @param table 需要切换的Tab
     */
    private void updateTabStatus(int table) {
        // An unknown tab returns before any fragment change, though mTable is already updated.
        mTable = table;
        switch (table) {
            case TABLE_PICTURE:
                mVideoTab.setBackground(null);
                mVideoTab.setTextColor(getResources().getColor(R.color.text_white));
                mPictureTab.setBackgroundResource(R.drawable.bg_orange_oval);
                mPictureTab.setTextColor(getResources().getColor(R.color.text_orange));
                break;
            case TABLE_VIDEO:
                mVideoTab.setBackgroundResource(R.drawable.bg_orange_oval);
                mVideoTab.setTextColor(getResources().getColor(R.color.text_orange));
                mPictureTab.setBackground(null);
                mPictureTab.setTextColor(getResources().getColor(R.color.text_white));
                break;
            default:
                return;
        }
        showFragment(table);
    }

    public void showFragment(int table) {
        // Both lists hide, then the chosen one is shown or added under its simple class name, the
        // tag that findFragmentByTag uses elsewhere. commitAllowingStateLoss lets this run after
        // the state is saved.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        //隐藏之前选择的界面
        if (mDeviceVideoFragment != null) {
            transaction.hide(mDeviceVideoFragment);
        }
        if (mDevicePhotoFragment != null) {
            transaction.hide(mDevicePhotoFragment);
        }
        switch (table) {
            case TABLE_VIDEO:
                if (mDeviceVideoFragment == null) {
                    mDeviceVideoFragment = DeviceVideoFragment.newInstance();
                    transaction.add(R.id.list_container, mDeviceVideoFragment, mDeviceVideoFragment.getClass().getSimpleName());
                } else {
                    transaction.show(mDeviceVideoFragment);
                }
                break;
            case TABLE_PICTURE:
                if (mDevicePhotoFragment == null) {
                    mDevicePhotoFragment = DevicePhotoFragment.newInstance();
                    transaction.add(R.id.list_container, mDevicePhotoFragment, mDevicePhotoFragment.getClass().getSimpleName());
                } else {
                    transaction.show(mDevicePhotoFragment);
                }
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Device页面进入回放和裁剪页面
     *
     * @param info 设备回放文件信息
     */
    public void enterWorkModeFromDeviceFile(FileInfo info) {
        if (info != null) {
            // The same file again in cut mode is ignored. mLastFileInfo updates before the checks,
            // so a failed entry still counts as the last file.
            if (mWorkMode == MODE_CUT_VIDEO && mLastFileInfo != null && mLastFileInfo.equals(info)) {
                JL_Log.e(tag, "Current 'FileInfo' as same as the last");
                return;
            }
            mLastFileInfo = info;
            String dateStr = info.getCreateTime();
            JL_Log.i(tag, "enterWorkMode: time =" + dateStr);
            Date date = null;
            try {
                // A parse failure leaves date null, and the mode is not changed.
                mDateFormat.applyLocalizedPattern("yyyyMMddHHmmss");
                date = mDateFormat.parse(info.getCreateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (mTimeRuler != null && date != null) {
                // No file at that time shows a toast and clears list selections; otherwise the
                // ruler enters cut mode at that time and reports the change back to
                // changeWorkMode.
                FileInfo fileInfo = mTimeRuler.findSelectedFile(date.getTime());
                if (fileInfo == null) {
                    JL_Log.w(tag, "Cannot find out the file in " + dateStr);
                    ToastUtil.showToastLong(getString(R.string.not_found_file_at_specified_time));
                    cleanDeviceSelectState();
                    return;
                }
                mTimeRuler.changeWorkMode(MODE_CUT_VIDEO, date.getTime());
            }
        } else {
            JL_Log.e(tag, "enterWorkMode: info is null");
        }
    }

    private void enableViewUI(View view, boolean enable) {
        int visibility = enable ? View.VISIBLE : View.GONE;
        if (view != null) {
            // Outside real-time mode the replay button's visibility is left as it is; other views
            // change only when the visibility differs.
            if (view == ibReplay && mWorkMode != MODE_REAL_TIME)
                return;
            if (view.getVisibility() != visibility)
                view.setVisibility(visibility);
        }
    }

    private void cleanDeviceSelectState() {
        // Clears the selection in both child lists, found by their tags.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(DevicePhotoFragment.class.getSimpleName());
        if (fragment instanceof DevicePhotoFragment) {
            ((DevicePhotoFragment) fragment).setSelectState(-1);
        }
        fragment = getChildFragmentManager().findFragmentByTag(DeviceVideoFragment.class.getSimpleName());
        if (fragment instanceof DeviceVideoFragment) {
            ((DeviceVideoFragment) fragment).setSelectState(-1);
        }
    }

    /**
     * These values are also passed to TimeRuler.changeWorkMode and come back through
     * onRulerWorkModeChange, so both sides must use the same numbers.
     */
    private static final int MODE_REAL_TIME = 0;
    private static final int MODE_PLAYBACK = 1;
    private static final int MODE_CUT_VIDEO = 2;

    private RelativeLayout mPlayerControllerLayout;
}
