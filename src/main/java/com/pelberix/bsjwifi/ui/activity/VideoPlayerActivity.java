/*
 * Plays a chosen local video from a filtered folder listing, stepping to the previous or next
 * entry, and offers delete, screenshot and share actions. onCreate fixes the call order: initData
 * builds the list and reads the index, initPath picks a converted MP4 if one exists or the
 * original file otherwise, initView binds controls, initVideoView wires player callbacks, and
 * startPlay hands the URI to the VideoView. Playback starts in onPrepared. Progress, control
 * hiding and encode polling run as messages on mHandler on the main thread. Sharing asks
 * EncodeAVIToMP4Service to convert the file to MP4 and then sends the MP4 to the WX API or to
 * other apps. A broadcast receiver records the playback position when the Home key is pressed so
 * onStart can seek back to it.
 */
package com.pelberix.bsjwifi.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelberix.bsjwifi.MainApplication;
import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.base.BaseActivity;
import com.pelberix.bsjwifi.data.beans.FileInfo;
import com.pelberix.bsjwifi.ui.dialog.ProgressWindow;
import com.pelberix.bsjwifi.ui.dialog.TwoDialog;
import com.pelberix.bsjwifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.bsjwifi.util.AppUtil;
import com.pelberix.bsjwifi.util.FileSizeUtil;
import com.pelberix.bsjwifi.util.IConstant;
import com.pelberix.bsjwifi.util.PreferenceUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener ,IConstant {
	/**
	 * Application id passed both to createWXAPI and to registerApp in initView.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private String tag = getClass().getSimpleName();
	/**
	 * Filtered file list that position indexes; it is rebuilt only in initData.
	 */
	private List<FileInfo> allDataInfoList = null;
	private ProgressDialog pd;
	//是否正在播放
	private boolean isPlay = true;
	/**
	 * Index of the current entry in allDataInfoList, moved by next/prev and restored in
	 * onRestoreInstanceState.
	 */
	private int position = 0;
	private String mVideoIndex,defaultPath;
	private Uri uri;
	private VideoView mVideoView = null;
	private RelativeLayout mRlVideoView,mRlDel,mRlShare,mRlPho,mRlFullScreen,mRlBack;
	private ImageView mImNext,mImPlay,mImPrev;
	private SeekBar mSeekBar;
	private TextView mTvTime1,mTvTime2;
	private RelativeLayout mRlControl,mRlTitle;
	private LinearLayout mLlShare,mLlShareWx,mLlShareOther;
	private Button mBtnCancle;
	private IWXAPI api;
	private TwoDialog twoDialog;
	private ProgressWindow progressWindow;
	/**
	 * Written nowhere in this class; both share paths use getMP4Path() instead.
	 */
	private String mSharePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.initialize(this, getResources()
				.getIdentifier("libarm", "raw", this.getPackageName()));
		// The landscape layout is a separate full-screen variant with controls that hide
		// themselves, while portrait adds the share, delete, screenshot and full-screen buttons.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			super.setTranslucen(R.color.transparent);
			//全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//定时器隐藏
			mHandler.sendEmptyMessageDelayed(HIDE_VIDEOCONTROL,3*1000);
			setContentView(R.layout.activity_video_land);
		}else{
			setContentView(R.layout.activity_video);
		}
		//加载本地视频文件列表
		initData();
		//初始化文件路径
		initPath();
		//初始化组件
		initView();
		//初始化视频播放器
		initVideoView();
		//设置视频文件；开始
		startPlay();
	}

	/**
	 * 加载本地视频文件列表，并读取传递过来的播放位置
	 */
	private void initData() {
		// Fixed folder scanned for videos; initData must run before initPath because position and
		// the list are both needed there.
		defaultPath = Environment.getExternalStorageDirectory().getPath()+"/chainway/168cardev/video";
		if(allDataInfoList != null){
			allDataInfoList.clear();
		}
		allDataInfoList = AppUtil.getLocalFileInfo(defaultPath);
		//只保留文件名长度为22且不是JPG的视频文件
		Iterator<FileInfo> it = allDataInfoList.iterator();
		while (it.hasNext()) {
			FileInfo info = it.next();
			// Keeps an entry only if its title is exactly 22 characters and characters 18–21 (its
			// last four) are not ".JPG". A 22-character name ending ".AVI" stays, while any ".JPG"
			// or any name of another length is removed.
			if (info.getTitle().length() == 22 && !info.getTitle().substring(18, 22).equals(".JPG")) {
				continue;
			}
			it.remove();
		}
		mVideoIndex = getIntent().getStringExtra("video_file");
		// The extra is read as a decimal index into the filtered list, so it has to be computed by
		// the caller against the same filter.
		position = Integer.parseInt(mVideoIndex);
	}

	/**
	 * 初始化文件地址
	 */
	private void initPath() {
		// A converted MP4 is preferred over the original file, so once encoding has produced it,
		// later plays use it automatically.
		if (FileSizeUtil.fileIs(getMP4Path())){
			uri = Uri.parse(getMP4Path());
		}else{
			uri = Uri.parse(allDataInfoList.get(position).getPath());
		}
	}

	private String getMP4Path(){
		// Builds the converted-file path from the current title by replacing everything from the
		// last dot with ".mp4" in the sibling mp4 folder, so a title ending ".AVI" maps to the
		// same base name ending ".mp4".
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/chainway/168cardev/mp4/"
				+ allDataInfoList.get(position).getTitle().substring(0, allDataInfoList.get(position).getTitle().lastIndexOf("."))
				+ ".mp4";
		return path;
	}

	@Override
	public void onBackPressed() {
		// In landscape, back only rotates to portrait and keeps the activity. It finishes only
		// from portrait.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			finish();
		}
	}

	/**
	 * 初始化各组件
	 */
	private void initView() {
		//注册HOME键及编码完成广播接收者
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Custom broadcast used to learn that background encoding finished; the same receiver also
		// watches system dialogs closing for the Home key. It is unregistered in onDestroy.
		intentFilter.addAction("action_encording_success");
		registerReceiver(mHomeKeyEventReceiver, intentFilter);

		// The true flag asks the WX API to check the signature of the target app.
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID,true);
		api.registerApp(WX_APP_ID);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mRlVideoView = (RelativeLayout) findViewById(R.id.video_activity_video_view);
		mRlVideoView.setOnClickListener(this);
		// These views exist only in the portrait layout. In landscape these fields stay null and
		// their click cases cannot fire.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//分享

			mLlShare = (LinearLayout) findViewById(R.id.video_activity_ll_share);
			mLlShareWx = (LinearLayout) findViewById(R.id.video_activity_ll_share_wx);
			mLlShareOther = (LinearLayout) findViewById(R.id.video_activity_ll_share_other);
			mBtnCancle = (Button) findViewById(R.id.video_activity_btn_cancle);
			mLlShareWx.setOnClickListener(this);
			mLlShareOther.setOnClickListener(this);
			mBtnCancle.setOnClickListener(this);

			//删除播放的文件
			mRlDel = (RelativeLayout) findViewById(R.id.video_activity_rl_del);
			mRlDel.setOnClickListener(this);
			//分享视频文件
			mRlShare = (RelativeLayout) findViewById(R.id.video_activity_rl_share);
			mRlPho = (RelativeLayout) findViewById(R.id.video_activity_rl_pho);
			mRlShare.setOnClickListener(this);
			mRlPho.setOnClickListener(this);

			//全屏播放
			mRlFullScreen = (RelativeLayout) findViewById(R.id.video_display_fullscreen);
			mRlFullScreen.setOnClickListener(this);

			// Compares the language code, so any locale whose language ends in "ru" hides the
			// share button.
			if (getResources().getConfiguration().locale.getLanguage().endsWith("ru")){
				mRlShare.setVisibility(View.GONE);
			}else{
				mRlShare.setVisibility(View.VISIBLE);
			}
		}

		// Views from here on exist in both layouts, so they are looked up regardless of
		// orientation.
		mRlBack = (RelativeLayout) findViewById(R.id.video_activity_rl_back);
		mRlBack.setOnClickListener(this);
		//下一首
		mImNext = (ImageView) findViewById(R.id.video_activity_im_next);
		//上一首
		mImPrev = (ImageView) findViewById(R.id.video_activity_im_prev);
		mImNext.setOnClickListener(this);
		mImPrev.setOnClickListener(this);
		//播放进度条
		mSeekBar = (SeekBar) findViewById(R.id.video_activity_seekbar);
		//当前播放时间
		mTvTime1 = (TextView) findViewById(R.id.video_activity_tv_time1);
		//总时间
		mTvTime2 = (TextView) findViewById(R.id.video_activity_tv_time2);
		//播放或暂停
		mImPlay = (ImageView) findViewById(R.id.video_activity_im_play);
		mImPlay.setOnClickListener(this);
		//全屏模式下的控制条
		mRlTitle = (RelativeLayout) findViewById(R.id.video_activity_rl_title);
		mRlControl = (RelativeLayout) findViewById(R.id.video_activity_rl_control);
	}

	/**
	 * 初始化播放器
	 */
	private void initVideoView() {
		mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

			}
		});
		
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Every info code, 801 included, reaches the same return true; no info event is
				// acted on.
				if (what != 801) {
					switch (what) {
					default:
						break;
					}
				}
				return true;
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. The progress loop in mHandler calls setProgress every 500
				// ms, which also lands here with fromUser false, and seeking on those calls would
				// make playback stutter.
				if (fromUser) {
					mVideoView.seekTo(progress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			protected Object clone() throws CloneNotSupportedException {
				return super.clone();
			}
			@Override
			public void onPrepared(MediaPlayer player) {
				// The seek bar max is the duration in milliseconds, so progress, seekTo and
				// calculatTime all share millisecond units.
				int time = (int) mVideoView.getDuration();
				mSeekBar.setMax(time);
				mVideoView.start();
				mTvTime2.setText(calculatTime(time));
				// SET_PAUSE_BUTTON reapplies isPlay, which startPlay set to true, so the player
				// keeps running and the stop icon shows.
				mHandler.sendEmptyMessage(SET_PAUSE_BUTTON);
				// Any pending progress message is cleared before one is posted, so switching
				// videos never runs two 500 ms loops at once.
				mHandler.removeMessages(PROGRESS_CHANGED);
				mHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Forces the bar and clock to the full duration before rewinding, so the finished
				// state reads e.g. 00:02:05 / 00:02:05 instead of the last sampled value.
				mSeekBar.setProgress((int) mVideoView.getDuration());
				mTvTime1.setText(calculatTime((int) mVideoView.getDuration()));
				mHandler.removeMessages(PROGRESS_CHANGED);
				isPlay = false;
				mVideoView.seekTo(0);
				mImPlay.setImageResource(R.mipmap.icon_video_play);
				mRlTitle.setVisibility(View.VISIBLE);
				mRlControl.setVisibility(View.VISIBLE);
				// Cancels a pending auto-hide so the controls stay visible after the video ends in
				// landscape.
				mHandler.removeMessages(HIDE_VIDEOCONTROL);
			}
		});
		// Needed by the screenshot action, which reads getDrawingCache from this view.
		mVideoView.setDrawingCacheEnabled(true);
	}

	/**
	 * VideoView 设置视频，播放视频
	 */
	private void startPlay(){
		// Only queues the source; the actual start happens in onPrepared once the player is ready.
		if(uri != null && mVideoView != null){
			mVideoView.setVideoURI(uri);
			mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_LOW);
			isPlay = true;
			mImPlay.setImageResource(R.mipmap.icon_video_stop);
		}
	}

	/*
	 	*删除当前文件
	 */
	public void deleteFile() {
		// Deletes the entry at the current position; a directory has its direct children deleted
		// first because File.delete only removes empty directories.
		File file = new File(allDataInfoList.get(position).getPath());
		// 文件不存在则直接返回
		if (!file.exists()){
			return;
		}
		 if (file.isDirectory()) {
			 String[] childFilePaths = file.list();
			 for (int i = 0; i < childFilePaths.length; i++) {
				 File childFile = new File(file, childFilePaths[i]);
				 childFile.delete();
			 }
		 }
		 file.delete();
	}

	/*
	 	*删除指定路径的文件
	 */
	public void deleteFilePho(String path) {
		// Same as deleteFile but for any path; the delete handlers use it for the sibling JPG and
		// the converted MP4.
		File file = new File(path);
		// 文件不存在则直接返回
		if (!file.exists()){
			return;
		}
		if (file.isDirectory()) {
			String[] childFilePaths = file.list();
			for (int i = 0; i < childFilePaths.length; i++) {
				File childFile = new File(file, childFilePaths[i]);
				childFile.delete();
			}
		}
		file.delete();
	}

	/**
	 * 播放地址切换 1
	 */
	private void playNextVideo(){
		//设置数组没有越界
		if(allDataInfoList.size() - position > 1) {
			// Moves forward only when at least one entry follows: with 5 entries, position 3 gives
			// 5−3=2>1 and moves to 4, while position 4 gives 1 and shows the last-one toast.
			++position;
			initPath();
			startPlay();
		}else{
			showToastLong(getString(R.string.video_last_one));
		}
	}

	/**
	 * 播放地址切换-1
	 */
	private void playPrevVideo(){
		// Index 0 is the first entry, so going back from it is refused with a toast.
		if(position == 0){
			showToastLong(getString(R.string.video_first_one));
		}else {
			position--;
			initPath();
			startPlay();
		}
	}

	/**
	 * Handed to ProgressWindow as its click listener; its body is empty, so clicks passed to it do
	 * nothing.
	 */
	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 *
	 * View.OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.video_activity_video_view:
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// If either bar is visible the tap hides now, dropping any pending timed hide
					// first. Otherwise both bars are shown and a new 3 s hide is scheduled.
					if (mRlTitle.getVisibility() == View.VISIBLE || mRlControl.getVisibility() ==View.VISIBLE){
						mHandler.removeMessages(HIDE_VIDEOCONTROL);
						mHandler.sendEmptyMessage(HIDE_VIDEOCONTROL);
					}else{
						mRlTitle.setVisibility(View.VISIBLE);
						mRlControl.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(HIDE_VIDEOCONTROL,3*1000);
					}
				}
				break;
			case R.id.video_activity_rl_back:
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else{
					finish();
				}
				break;
			case R.id.video_activity_rl_del://删除当前播放的文件
				showDele();
				break;
			case R.id.video_display_fullscreen://全屏播放
				videoFullScreen();
				break;
			case R.id.video_activity_im_next://下一首
				playNextVideo();
				break;
			case R.id.video_activity_im_prev:
				playPrevVideo();
				break;
			case R.id.video_activity_im_play://播放或暂停
				// Pausing stops the progress loop. Resuming removes any pending loop message
				// before posting one, so only one loop runs.
				if(isPlay){
					mVideoView.pause();
					mHandler.removeMessages(PROGRESS_CHANGED);
					isPlay = false;
					mImPlay.setImageResource(R.mipmap.icon_video_play);
				}else{
					mVideoView.start();
					mHandler.removeMessages(PROGRESS_CHANGED);
					mHandler.sendEmptyMessage(PROGRESS_CHANGED);
					isPlay = true;
					mImPlay.setImageResource(R.mipmap.icon_video_stop);
				}
				break;
			case R.id.video_activity_rl_share://分享
				// Before the share panel opens, the app is switched to offline mode through these
				// application setters. The switch happens only when offline mode is not already
				// set.
				if (!mApplication.getIsOffLineMode()){
					disconnectDevice();
					mApplication.setIsOffLineMode(true);
					mApplication.setRealCamera(false);
					mApplication.setIsNeedReconnect(true);
				}
				mLlShare.setVisibility(View.VISIBLE);
				break;
			case R.id.video_activity_ll_share_wx:
				// A size of 0 is taken to mean no converted MP4 yet. Any size below 10240 in the
				// units of this call is sent to the WX API, and larger files only get a toast.
				int size = (int) FileSizeUtil.getFileOrFilesSize(getMP4Path(),2);
				if(size == 0){
					if (EncodeAVIToMP4Service.getIsEncoding()) {
						// Progress is estimated from time elapsed since the saved
						// "time_updata_sucess" stamp, one point per 600 ms: 30,000 ms elapsed
						// shows 50.
						int progress = (int) ((System.currentTimeMillis() - PreferenceUtils.getLong(getApplication(), "time_updata_sucess", 0))/600);
						showProgressWindow(progress);
					} else {
						showShare();
					}

					return;
				}else if(size<10240){
					shareWX(VideoPlayerActivity.WXSceneSession,getMP4Path());
				}else{
					showToastLong(getString(R.string.video_wjgd));
				}
				break;
			case R.id.video_activity_ll_share_other:
				// Other apps get the converted MP4 only; without it the user is asked to convert.
				if (!FileSizeUtil.fileIs(getMP4Path())) {
					showShare();
					return;
				}
				// A content URI from FileProvider plus the read grant lets the receiving app open
				// the MP4. The authority string must match a FileProvider declared for the app.
				Intent intent=new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.pelberix.wifi_ddh.fileProvider", new File(getMP4Path())));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent,""));
				break;
			case R.id.video_activity_btn_cancle:
				mLlShare.setVisibility(View.GONE);
				break;
			case R.id.video_activity_rl_pho://截图
				// The screenshot folder is created first because saveMyBitmap opens the file
				// directly and returns on FileNotFoundException.
				new File(Environment.getExternalStorageDirectory().getPath() + "/" + mApplication.getAppName() + "/photo").mkdirs();
				saveMyBitmap(mVideoView.getDrawingCache(), String.valueOf(System.currentTimeMillis()));
				break;
			default:
				break;
		}
	}

	private void showProgressWindow(int progress) {
		// The first poll is delayed 1 s; after that PROGRESS_SUCESS keeps polling every 500 ms
		// while encoding runs and the window shows.
		progressWindow = new ProgressWindow(this, playListener);
		progressWindow.setOutsideTouchable(false);
		progressWindow.showPopupWindow(mVideoView);
		progressWindow.setProgress(progress);
		mHandler.sendEmptyMessageDelayed(PROGRESS_SUCESS, 1000);
	}

	public void saveMyBitmap(Bitmap mBitmap,String bitName){
		// getDrawingCache can yield null, in which case nothing is written.
		if(mBitmap == null){
			return;
		}
		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + mApplication.getAppName() + "/photo/" + bitName + ".JPG");
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Quality 100 is the highest JPEG setting; the file name is the timestamp passed in, with
		// ".JPG" appended.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void shareWX(int scene,String path) {
		// Wraps the file path in a WXFileObject inside a WXMediaMessage titled with the app name,
		// then sends it to the given scene through the registered api.
		WXFileObject fileObject = new WXFileObject();
		//本地Video文件路径
		fileObject.setFilePath(path);
		//用WXMediaMessage把文件对象包装起来，同时设置多媒体对象、标题
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = fileObject;
		message.title = getString(R.string.app_name);
		//用于向微信发送请求的类SendMessageToWX.Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		//使用buildTransaction方法生成transaction变量的唯一值
		req.transaction = buildTransaction("file");
		req.message = message;
		req.scene = scene;
		api.sendReq(req);

	}
	private String buildTransaction(final String type) {
		// Prefixes the current milliseconds with the type, e.g. "file" followed by the time, so
		// each request gets a distinct transaction id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void showShareDialog(){
		// AlertDialog form of the convert prompt; its OK path performs the same steps as
		// shareListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_btn2, null);
		TextView tvInfo = (TextView) view.findViewById(R.id.dialog_btn2_tv_info);
		RelativeLayout lCanale = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
		RelativeLayout lOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
		tvInfo.setText(getString(R.string.video_should_zm));
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		lOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The current original file is queued for conversion before the service starts, so
				// the service finds it when it runs.
				EncodeAVIToMP4Service.addEncodeAVI(allDataInfoList.get(position).getPath());
				startService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
				// This progress dialog stays up until the "action_encording_success" broadcast
				// reaches mHomeKeyEventReceiver.
				pd = ProgressDialog.show(VideoPlayerActivity.this, getString(R.string.dialog_tip),
						getString(R.string.video_zzbm));
			}
		});
		lCanale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		// Made non-cancelable after show, so back and outside taps do not close it; only the two
		// buttons do.
		dialog.setCancelable(false);
	}

	private void showShare(){
		// Asks whether to convert to MP4; shareListener handles the answer.
		twoDialog = new TwoDialog(this,getString(R.string.dialog_tip),
				getString(R.string.video_should_zm),shareListener);
		twoDialog.show();
	}

	private void showDele(){
		twoDialog = new TwoDialog(this,getString(R.string.dialog_tip),
				getString(R.string.video_del),deleFileListener);
		twoDialog.show();
	}

	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.dialog_btn2_rl_canale:
				twoDialog.dismiss();
				break;
			case R.id.dialog_btn2_rl_ok:
				twoDialog.dismiss();
				// Queues the current original, starts the encoder service and shows a blocking
				// progress dialog that the success broadcast dismisses.
				EncodeAVIToMP4Service.addEncodeAVI(allDataInfoList.get(position).getPath());
				startService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
				pd = ProgressDialog.show(VideoPlayerActivity.this, getString(R.string.dialog_tip),
						getString(R.string.video_zzbm));
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener deleFileListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.dialog_btn2_rl_canale:
				twoDialog.dismiss();
				break;
			case R.id.dialog_btn2_rl_ok:
				twoDialog.dismiss();
				// Playback is stopped before deleting so the player no longer reads the files
				// being removed.
				mVideoView.stopPlayback();
				// Deletion runs off the main thread while the activity finishes at once. It
				// removes the JPG with the same base name, then the original, then the converted
				// MP4.
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteFilePho(allDataInfoList.get(position).getPath()
								.substring(0,
										allDataInfoList.get(position).getPath().lastIndexOf(".")) + ".JPG");
						deleteFile();
						deleteFilePho(getMP4Path());
					}
				}).start();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示带两个按钮的删除确认dialog
	 */
	private void showTwoDialog() {
		// Same delete flow as deleFileListener, built on an AlertDialog with the dialog_btn2
		// layout.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_btn2, null);
		TextView tvInfo = (TextView) view.findViewById(R.id.dialog_btn2_tv_info);
		RelativeLayout lCanale = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
		RelativeLayout lOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		lOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mVideoView.stopPlayback();
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteFilePho(allDataInfoList.get(position).getPath()
								.substring(0,
										allDataInfoList.get(position).getPath().lastIndexOf(".")) + ".JPG");
						deleteFile();
						deleteFilePho(getMP4Path());
					}
				}).start();
				finish();
			}
		});
		lCanale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * 视频全屏控制
	 */
	private void videoFullScreen(){
		// Only a portrait-to-landscape request is made; in landscape the button does not exist.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Seeks back to the position captured by the Home-key receiver. Both fields are reset
		// afterwards so an ordinary restart does not seek.
		if(isPressHome) {
			mVideoView.seekTo(videoPlayingPosition);
			mSeekBar.setProgress(videoPlayingPosition);
			isPressHome = false;
			videoPlayingPosition = 0;
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys match onSaveInstanceState. The saved index is reapplied, the source reloaded and
		// playback moved to the saved millisecond.
		position = savedInstanceState.getInt("video_position");
		initPath();
		startPlay();
		mVideoView.seekTo(savedInstanceState.getInt("videoPlayingPosition"));
		mSeekBar.setProgress(savedInstanceState.getInt("videoPlayingPosition"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current time in milliseconds and the list index so a recreated activity can
		// resume the same file at the same place.
		outState.putInt("videoPlayingPosition", (int) mVideoView.getCurrentPosition());
		outState.putInt("video_position", position);
	}

	@Override
	protected void onDestroy() {
		// Pending loop messages are removed so the handler does not update views after
		// destruction. The receiver registered in initView is released here.
		mVideoView.stopPlayback();
		mHandler.removeMessages(PROGRESS_CHANGED);
		mHandler.removeMessages(PROGRESS_SUCESS);
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Self-scheduling loop: each run samples the player and posts itself again after
				// 500 ms until removeMessages stops it.
				case PROGRESS_CHANGED:// 进度条更新
					if(mVideoView == null){
						return;
					}
					mSeekBar.setProgress((int) mVideoView.getCurrentPosition());
					mTvTime1.setText(calculatTime((int) mVideoView.getCurrentPosition()));
					// 进度展示也依靠延迟来循环调用
					mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
					break;
				case SET_PAUSE_BUTTON:
					// Applies isPlay to both the player and the play/stop icon.
					if (isPlay) {
						mVideoView.start();
						mImPlay.setImageResource(R.mipmap.icon_video_stop);
					} else {
						mVideoView.pause();
						mImPlay.setImageResource(R.mipmap.icon_video_play);
					}
					break;
				case PAUSE:// 暂停
					if (mVideoView != null) {
						mVideoView.pause();
					}
					break;
				case HIDE_VIDEOCONTROL:
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// Hides only when both bars are visible, so a tap that already hid them is
						// not undone.
						if (mRlTitle.getVisibility() == View.VISIBLE && mRlControl.getVisibility() == View.VISIBLE){
							mRlTitle.setVisibility(View.INVISIBLE);
							mRlControl.setVisibility(View.INVISIBLE);
						}
					}
					break;
				case PROGRESS_SUCESS:
					// While encoding runs and the window is up, progress is refreshed and polling
					// continues. Once encoding ends, the window is filled to 100 and dismissed,
					// and a done toast is shown. If the window was closed while encoding, polling
					// stops.
					if (EncodeAVIToMP4Service.getIsEncoding()){
						if (progressWindow.isShowing()){
							int progress = (int) ((System.currentTimeMillis() - PreferenceUtils.getLong(getApplication(), "time_updata_sucess", 0))/600);
							progressWindow.setProgress(progress);
							removeMessages(PROGRESS_SUCESS);
							sendEmptyMessageDelayed(PROGRESS_SUCESS,500);
						}
					}else{
						if (progressWindow.isShowing()){
							progressWindow.setProgress(100.0F);
							progressWindow.dismiss();
						}
						showToastLong(getString(R.string.video_bmwc));
					}
					break;
				case FFMPEG_CODE_SUCCESS:
					showToast(getString(R.string.video_sucess));
					break;
				case FFMPEG_CODE_FAILED:
					showToast(getString(R.string.video_err));
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 将时间转换为String类型
	 * @param time
	 * @return
	 */
	private String calculatTime(int time) {
		// Converts milliseconds to HH:MM:SS with each field padded to two digits: 3,725,000 ms
		// gives hour 1, minute (3,725,000−3,600,000)/60,000=2, second (125,000−120,000)/1,000=5,
		// so "01:02:05". Hours of 100 or more print all their digits.
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		hour = time / 3600000;
		minute = (time - hour * 60 * 60 * 1000) / 60000;
		second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
		if (second >= 60) {
			second = second % 60;
			minute += second / 60;
		}
		if (minute >= 60) {
			minute = minute % 60;
			hour += minute / 60;
		}
		if (hour < 10) {
			timeStr = "0" + String.valueOf(hour);
		} else {
			timeStr = String.valueOf(hour);
		}

		if (minute < 10) {
			timeStr = timeStr + ":" + "0" + String.valueOf(minute);
		} else {
			timeStr = timeStr + ":" + String.valueOf(minute);
		}
		if (second < 10) {
			timeStr = timeStr + ":" + "0" + String.valueOf(second);
		} else {
			timeStr = timeStr + ":" + String.valueOf(second);
		}
		return timeStr;
	}

	/**
	 * Static, so the values are shared by every instance of this activity and survive its
	 * recreation while the process lives.
	 */
	private static boolean isPressHome = false;
	private static int videoPlayingPosition = 0;
	private final BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_DIALOG_REASON_KEY = "reason";
		String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		String SYSTEM_DIALOG_REASON_LOCK = "lock";
		String SYSTEM_DIALOG_REASON_ASSIST = "assist";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra; only the
			// Home-key reason records the playback position for onStart.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					// 短按Home键
					isPressHome = true;
					videoPlayingPosition = (int) mVideoView.getCurrentPosition();
				}
			}else if (action.equals("action_encording_success")) {
				// pd is set only once a conversion has been requested, so the null check covers
				// broadcasts that arrive before that.
				if (pd != null) {
					pd.dismiss();
				}
				showToast(getString(R.string.video_bmwc));
			}
		}
	};

	//--------------------------------------------------------------------------------
	private static final int PROGRESS_CHANGED = 0;
	/**
	 * Message codes for mHandler's msg.what; a code has an effect only if handleMessage has a case
	 * for it.
	 */
	private static final int PROGRESS_SUCESS = 1000;
	private static final int CHANGED_RXBYTES = 15;
	private static final int HIDE_CONTROLER = 1;
	private static final int HIDE_VIDEOCONTROL = 16;
	private static final int EXIT = 8;
	private static final int EXIT_TEXT = 5;
	private static final int BUFFER = 6;
	private static final int BUFFERING_TAG = 7;
	private static final int PAUSE = 3;
	private static final int FFMPEG_CODE_SUCCESS = 1500;
	private static final int FFMPEG_CODE_FAILED = 1501;
	private static final int TIME = 6868;
	private static final int SET_PAUSE_BUTTON = 9;
	private static final int IS_PAUSE_BUTTON = 10;
	private static final int SEEK_BACKWARD = 11;
	private static final int SEEK_FORWARD = 12;
	private static final int REPLAY = 13;
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	/**
	 * Scene value passed to shareWX by the WX share button.
	 */
	public static int WXSceneSession = 0;
}
