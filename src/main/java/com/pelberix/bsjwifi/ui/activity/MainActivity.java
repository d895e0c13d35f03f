/*
 * Hosts the app's two-page main screen, a live device view and a downloaded-files list, which the
 * bottom tabs switch between, plus two drawers that open only from the title bar. onCreate builds
 * the views, drawer events and pager, then starts a server login whose reply in refresh leads to
 * record upload, version queries and, if newer firmware exists, a download prompt. A downloaded
 * firmware file is later pushed to the device over FTP on a worker thread, after which device
 * commands are sent and the device link is dropped. A repeating status poll runs on the main
 * Handler from displayVideo until Wi-Fi state 2 or destruction.
 */
package com.pelberix.bsjwifi.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.pelberix.bsjwifi.MainApplication;
import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.base.BaseActivity;
import com.pelberix.bsjwifi.base.baseinterface.IBaseActivity;
import com.pelberix.bsjwifi.manager.ControlManager;
import com.pelberix.bsjwifi.prapi.ProjectAPI;
import com.pelberix.bsjwifi.tool.DeviceUuidFactory;
import com.pelberix.bsjwifi.ui.dialog.OneDialog;
import com.pelberix.bsjwifi.ui.fragment.FileFragment;
import com.pelberix.bsjwifi.ui.fragment.IndexFragment;
import com.pelberix.bsjwifi.ui.fragment.LeftFragment;
import com.pelberix.bsjwifi.ui.service.CommunicationService;
import com.pelberix.bsjwifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.bsjwifi.ui.view.CustomViewPager;
import com.pelberix.bsjwifi.update.UpDateTool;
import com.pelberix.bsjwifi.update.UpdateChecker;
import com.pelberix.bsjwifi.util.Dbug;
import com.pelberix.bsjwifi.util.PreferencesHelper;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.nineoldandroids.view.ViewHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面
 */

public class MainActivity extends BaseActivity implements UpdateChecker.IUpdateCheckerListener, IBaseActivity, OnItemClickListener, ICommon,View.OnClickListener {

	/**
	 * Static flags shared with other screens; onCreate always resets CLEAN_SOS to false, and
	 * nothing here reads either flag.
	 */
	public static boolean CLEAN_ALL;
	public static boolean CLEAN_SOS;
	/* LOG标签 */
	private final String tag = getClass().getSimpleName();
	/* drawerLayout */
	private DrawerLayout mDrawerLayout;
	/**
	 * Drawer panels; the listener tells them apart by the tag "LEFT" on the view it receives.
	 */
	private View mLeft_View;
	private View mRight_View;
	/* actionBar */
	private TextView mTitle;
	private ImageView mLeftImage;
	private ImageView mRightImage;
	private ImageView mLeftMSMMark;
	/* 底部布局文件 */
	private TextView mTvFile, mTvIndex,mTvSelect;
	private ImageView mImFile, mImIndex;
	private RelativeLayout mRlFile, mRlIndex;
	/* ViewPager */
	private CustomViewPager mViewPager;
	/**
	 * Built in initData, so initData must run before the pager's setAdapter call in onCreate.
	 */
	private FragmentPagerAdapter mAdapter;
	/**
	 * Index 0 holds the IndexFragment and index 1 the FileFragment; every tab, drawer and SD-card
	 * handler reaches its fragment by these fixed indexes.
	 */
	private List<Fragment> mTabs = new ArrayList<>();
	//悬浮窗
	private TextView mZoomOut_fill_view;
	private TextView mZoomIn_fill_view;
	private RelativeLayout mDrag_fill_rl;
	//悬浮窗控制组件
	private RelativeLayout mDrag_fill;
	private RelativeLayout mZoonIn_fill;
	private RelativeLayout mZoomOut_fill;
	private LinearLayout mLaunch_linearbottom;
	//首页小存窗口
	private RelativeLayout mRlTile;
	/** 是否可以滑动 **/
	private boolean mIsCanGo = true;

	/**
	 * Server API client created in onCreate; its replies come back through refresh with the
	 * request code in param[0].
	 */
	ProjectAPI api;
	private AlertDialog installDialog;
	private AlertView mAlertView;
	/**
	 * Read by other code to learn whether a page switch is allowed; it turns false while the index
	 * page is encoding or recording, and is only updated from drawer events.
	 */
	public boolean getIsCanGo() {
		return mIsCanGo;
	}
	/** 服务器登录令牌 */
	private String mToken = "";
	/** 是否更新固件 */
	private boolean mNeedUpdateFireware = false;
	/** 网络请求码 */
	private final int CODE_OAUTH = 1, CODE_USERINFO = 2, CODE_SOFT_VERSIONINFO = 3, CODE_APP_VERSIONINFO = 4,CODE_PENGCIINFO =5;
	/*加载进度*/
	private ProgressDialog mProgressDialog;
	/*固件更新提示框*/
	private OneDialog oneDialog, updateDialog;
	/*主线程发消息*/
	private Handler mHandler;
	/**
	 * Status poll: sends the "0600" status request, then reposts itself one minute later, so a
	 * single post keeps it running until removeCallbacks is called.
	 */
	private Runnable msRunnable = new Runnable() {       //定时查询设备状态

		@Override
		public void run() {              //每隔1分钟执行一次
			CommandHub.getInstance().requestStatus("2", "0600");
			Dbug.i(tag, "-------已发送命令：0600");
			mHandler.postDelayed(msRunnable, 60 * 1000);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The Handler is created on the main thread, so runnables posted from the FTP worker
		// thread still run on the UI thread.
		setContentView(R.layout.activity_launcher_168);
		mHandler =  new Handler();
		// Registered here and unregistered in onDestroy; each matching broadcast refreshes the
		// unread-message count through setViewByPushMSM.
		mPushMSMReceiver = new MainActivityPushMSMReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelberix.wifi.receive.pushmsm");
		registerReceiver(mPushMSMReceiver, filter);

		MainActivity.CLEAN_SOS = false;
		// Views must be found before initEvents attaches the drawer listener and before initData
		// wires the tab layouts.
		intiView();
		initEvents();
		initData();
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mViewPager.setAdapter(mAdapter);
		// With two pages and a limit of one, both fragments stay alive, so the fixed-index casts
		// on mTabs always hit live fragments.
		mViewPager.setOffscreenPageLimit(1);// 设置左右的界面加载，到最大只能1
		// Page changes happen only through setCurrentItem in onClick and in the recording-confirm
		// dialog.
		mViewPager.setNoScroll(true);// 设置viewpager禁止滑动

		//服务器登陆、获取最新固件信息
		api = new ProjectAPI();
		// The device UUID identifies this phone to the server; the oauth reply is handled in
		// refresh under CODE_OAUTH.
		String device_uuid = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
		api.getOauth(this,device_uuid,CODE_OAUTH);
		new UpdateChecker(this, this).check();
		// The extra query is sent only after a non-empty device_id has been stored in preferences.
		if (!PreferencesHelper.getSharedPreferences(getApplication()).getString("device_id", "").equals("")) {
		api.getPengciInfo(this,CODE_USERINFO,PreferencesHelper.getSharedPreferences(getApplication()).getString("device_id", ""),CODE_PENGCIINFO);
		}
		//启动服务。
		startService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));

	}

	/**
	 * Finds and wires every view; the drag and zoom overlays are sized first so later lookups see
	 * the final layout.
	 */
	private void intiView() {
		mZoomOut_fill_view = (TextView) findViewById(R.id.zoomout_fill_view);
		mZoomIn_fill_view = (TextView) findViewById(R.id.zoomin_fill_view);
		mDrag_fill_rl = (RelativeLayout) findViewById(R.id.drag_fill_rl);
		initDragAndZoom();
		mRlTile = (RelativeLayout) findViewById(R.id.index_rl_win);
		mDrag_fill = (RelativeLayout) findViewById(R.id.drag_fill);
		mZoonIn_fill = (RelativeLayout) findViewById(R.id.zoomin_fill);
		mZoomOut_fill = (RelativeLayout) findViewById(R.id.zoomout_fill);
		mLaunch_linearbottom = (LinearLayout) findViewById(R.id.launch_linearbottom);
		mTitle = (TextView) findViewById(R.id.titile_text);
		mLeftImage = (ImageView) findViewById(R.id.left_imageview);
		mRightImage = (ImageView) findViewById(R.id.right_imageview);
		mLeftMSMMark = (ImageView) findViewById(R.id.left_pushmsm_mark);
		mTvFile = (TextView) findViewById(R.id.launch_tv_file);
		mTvIndex = (TextView) findViewById(R.id.launch_tv_index);
		mTvSelect = (TextView) findViewById(R.id.launch_tv_select);
		mImFile = (ImageView) findViewById(R.id.launch_im_file);
		mImIndex = (ImageView) findViewById(R.id.launch_im_index);
		mRlFile = (RelativeLayout) findViewById(R.id.launch_rl_file);
		mRlIndex = (RelativeLayout) findViewById(R.id.launch_rl_index);
		mViewPager = (CustomViewPager) findViewById(R.id.launch_viewpager);
		mDrag_fill.setOnClickListener(this);
		mZoonIn_fill.setOnClickListener(this);
		mZoomOut_fill.setOnClickListener(this);
		mLeftImage.setOnClickListener(this);
		mRightImage.setOnClickListener(this);
		mTvSelect.setOnClickListener(this);
		// 设置抽屉参数，默认锁定关闭
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		// Locked closed by default; only the right title button unlocks it, and onDrawerClosed
		// locks it again, so swipes never open a drawer.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mLeft_View = findViewById(R.id.left_drawer);
		mRight_View = findViewById(R.id.right_drawer);
		//判断是否显示车队推送消息的“新消息”标志提示
		if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
			mLeftMSMMark.setVisibility(View.GONE);
		}else{
			mLeftMSMMark.setVisibility(View.GONE);

		}

	}
	@Override
	public void onItemClick(Object o, int position) {
		super.onItemClick(o, position);

	}
	//根据屏幕宽度设置悬浮窗大小
	private void initDragAndZoom() {
		// Sizes the three overlay views to full screen width with a 4:3 frame; a 1080-pixel-wide
		// screen gives 1080 by 810.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		System.out.print(screenWidth + "----" + screenHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = (screenWidth * 3) / 4;
		params.width = screenWidth;
		mZoomOut_fill_view.setLayoutParams(params);
		mZoomIn_fill_view.setLayoutParams(params);
		mDrag_fill_rl.setLayoutParams(params);

	}

	/**
	 * Builds the two pages in the fixed order the rest of the class relies on and an adapter that
	 * returns the same instances from mTabs instead of creating new ones.
	 */
	private void initData() {
		IndexFragment fragment = new IndexFragment();
		Bundle args = new Bundle();
		args.putString("title", "First Fragment!");
		fragment.setArguments(args);

		FileFragment fragment2 = new FileFragment();
		Bundle args2 = new Bundle();
		args2.putString("title", "First2 Fragment!");
		fragment2.setArguments(args2);

		mTabs.add(fragment);
		mTabs.add(fragment2);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{

			@Override
			public int getCount()
			{
				return mTabs.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return super.instantiateItem(container, position);
			}

			@Override
			public Fragment getItem(int position)
			{
				return mTabs.get(position);
			}
		};

		mRlIndex.setOnClickListener(this);
		mRlFile.setOnClickListener(this);
	}

	/*
	* 全选改为全不选
	 */
	public void selectAllT(){
		// Called by the file page to switch the header text between its two select labels; these
		// setters only change the text, never the selection itself.
		mTvSelect.setText(R.string.operation_choice);
	}
	/*
	*全不选改为全选
	 */
	public void selectAllF(){
		mTvSelect.setText(R.string.operation_cancel);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the bottom tab bar, the small index window and the file tab so the live
		// view can fill the screen; portrait brings all three back.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLaunch_linearbottom.setVisibility(View.GONE);
			mRlTile.setVisibility(View.GONE);
			mRlFile.setVisibility(View.GONE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLaunch_linearbottom.setVisibility(View.VISIBLE);
			mRlTile.setVisibility(View.VISIBLE);
			mRlFile.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Select-all is forwarded to the file page; this header button is visible only while
			// that page is shown.
			case R.id.launch_tv_select:
				if (mTabs.get(1) instanceof FileFragment)
					((FileFragment) mTabs.get(1)).selectAll();

				break;
			// Overlay controls advance one step per tap: drag shows zoom-out and opens the index
			// page's scale panel, zoom-out gives way to zoom-in, and zoom-in hides itself.
			case R.id.drag_fill:
				mDrag_fill.setVisibility(View.GONE);
				mZoomOut_fill.setVisibility(View.VISIBLE);
				if (mTabs.get(0) instanceof IndexFragment)
					((IndexFragment) mTabs.get(0)).displayScalePanel();
				break;
			case R.id.zoomout_fill:
				mZoomOut_fill.setVisibility(View.GONE);
				mZoonIn_fill.setVisibility(View.VISIBLE);
				break;
			case R.id.zoomin_fill:
				mZoonIn_fill.setVisibility(View.GONE);
				break;
			case R.id.launch_rl_index:
				// Tapping the tab of the page already shown does nothing.
				if (mViewPager.getCurrentItem() == 0) {
					return;
				}
				//根据断开Wifi的状态，判断是否需要重新连接
				if (mApplication.getIsOffLineMode() && mApplication.getIsNeedReconnect()) {
					connectDevice(mConnectingSSID, mPassWord);
				}
				mTvIndex.setTextColor(getResources().getColor(R.color.index_text_select));
				mTvFile.setTextColor(getResources().getColor(R.color.index_text_normal));
				mImIndex.setImageResource(R.mipmap.icon_home_selected);
				mImFile.setImageResource(R.mipmap.icon_load_normal);
				mViewPager.setCurrentItem(0, false);
				mTitle.setText(R.string.app_title);
				mLeftImage.setVisibility(View.VISIBLE);
				mRightImage.setVisibility(View.VISIBLE);
				mTvSelect.setVisibility(View.GONE);
				//判断是否显示车队推送消息的“新消息”标志提示
				if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
					mLeftMSMMark.setVisibility(View.GONE);
				}else{
					mLeftMSMMark.setVisibility(View.GONE);

				}
				break;

			case R.id.launch_rl_file:
				if (mViewPager.getCurrentItem() == 1) {
					return;
				}
				//正在进行录屏和录像动作的情况下不切换
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment indexFragment = (IndexFragment) mTabs.get(0);
					if(indexFragment.getIsEncording()||indexFragment.getIsRecording()){
						showVideoCloseDialog(1);
						return;
					}
				}
				mLeftMSMMark.setVisibility(View.GONE);
				mTvIndex.setTextColor(getResources().getColor(R.color.index_text_normal));
				mTvFile.setTextColor(getResources().getColor(R.color.index_text_select));
				mImIndex.setImageResource(R.mipmap.icon_home_normal2);
				mImFile.setImageResource(R.mipmap.icon_load_selected);
				mViewPager.setCurrentItem(1, false);
				mTitle.setText(R.string.app_downLoaded);
				mLeftImage.setVisibility(View.GONE);
				mRightImage.setVisibility(View.GONE);
				mTvSelect.setVisibility(View.VISIBLE);
				//默认更新全选checkbox的状态
				mTvSelect.setText(R.string.operation_choice);
				if (mTabs.get(1) instanceof FileFragment){
					((FileFragment) mTabs.get(1)).initSelectAllCheckBox();
				}

				break;
			case R.id.left_imageview:
				finish();
				break;
			case R.id.right_imageview:

				// The right drawer is also guarded by recording state and uses confirm case 3;
				// unlocking lets the drawer be closed by swipe until onDrawerClosed relocks it.
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment indexFragment = (IndexFragment) mTabs.get(0);
					if(indexFragment.getIsEncording()||indexFragment.getIsRecording()){
						showVideoCloseDialog(3);
						return;
					}
				}
				if (mDrawerLayout.isDrawerOpen(mRight_View)) {
					mDrawerLayout.closeDrawer(mRight_View);
				} else {
					mDrawerLayout.openDrawer(mRight_View);
				}
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				break;
		}
	}

	@Override
	public void onWiFiState(boolean connected, int state) {
		// Connection state 2 stops the status poll so no requests go out on a dropped link.
		if (state == 2) {
			mHandler.removeCallbacks(msRunnable);
		}
	}

	@Override
	public void displayVideo() {
		if(mTabs.get(0)instanceof IndexFragment){
			((IndexFragment) mTabs.get(0)).displayVideo();
		}
		// Removing before posting keeps a single poll chain even if displayVideo is called many
		// times.
		mHandler.removeCallbacks(msRunnable);
		mHandler.post(msRunnable);
	}

	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			// Recomputes mIsCanGo on every drawer state change from the index page's encoding and
			// recording flags.
			public void onDrawerStateChanged(int newState) {
				//正在进行动作，则不容许切换界面
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment indexFragment = (IndexFragment) mTabs.get(0);
					if (indexFragment.getIsEncording()
							|| indexFragment.getIsRecording()) {
						mIsCanGo = false;
					} else {
						mIsCanGo = true;
					}
				}
				Dbug.i(tag, "-----------onDrawerStateChanged----------------"+newState);
			}

			public void onDrawerSlide(View drawerView, float slideOffset) {
				Dbug.i(tag, "-----------onDrawerSlide----------------"+slideOffset);
				//正在进行动作，则强制关闭抽屉界面
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment indexFragment = (IndexFragment) mTabs.get(0);
					if (indexFragment.getIsEncording()
							|| indexFragment.getIsRecording()) {
						// Recording or encoding forces both drawers shut even mid-slide.
						mDrawerLayout.closeDrawer(mLeft_View);
						mDrawerLayout.closeDrawer(mRight_View);
					}
				}

				//正在进行动作，则不容许切换界面
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment indexFragment = (IndexFragment) mTabs.get(0);
					if (indexFragment.getIsEncording()
							|| indexFragment.getIsRecording()) {
						mIsCanGo = false;
					} else {
						mIsCanGo = true;
					}
				}
				// Child 0 of the DrawerLayout is taken as the main content view that slides beside
				// the drawer.
				View mContent = mDrawerLayout.getChildAt(0);
				// Moves the content with the drawer: for the left drawer alpha is 0.6 + 0.4 ×
				// offset and the content shifts right by width × offset, so at offset 0.5 alpha is
				// 0.8 and it shifts half a drawer width; the right drawer shifts the content left
				// by the same amount.
				final float scale = 1 - slideOffset;
				if (drawerView.getTag().equals("LEFT")) {
					float leftScale = 1 - scale;
					ViewHelper.setAlpha(drawerView, 0.4f * leftScale + 0.6f);
					ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * leftScale);
					mContent.invalidate();
				} else {
					ViewHelper.setTranslationX(mContent, -drawerView.getMeasuredWidth() * slideOffset);
					mContent.invalidate();
				}
			}

			public void onDrawerOpened(View drawerView) {
				Dbug.i(tag, "-----------onDrawerOpened----------------");
			}

			public void onDrawerClosed(View drawerView) {
				Dbug.i(tag, "-----------onDrawerClosed----------------");
				// Relocking here is what keeps the drawer closed to swipes after a button-opened
				// session ends.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				//根据断开Wifi的状态，判断是否需要重新连接
				if (mApplication.getIsOffLineMode() && mApplication.getIsNeedReconnect()) {
					connectDevice(mConnectingSSID, mPassWord);
				}
			}
		});
	}

	private OnItemClickListener alertViewOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(Object o, int position) {
			switch (position) {
				// Exit dialog: -1 dismisses only; 0 reads device status "0027", then either way
				// stops the transcoding service and calls release.
				case -1:
					mAlertView.dismiss();
					break;
				case 0:
					mAlertView.dismiss();
					//关闭转码服务
					String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
					Dbug.d(tag, "recordState:" + recordState);
					if ("1".equals(recordState)) {
						stopService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
						release();
					} else {
						stopService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
						release();
					}
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it always asks through the exit AlertView.
		mAlertView = new AlertView(getString(R.string.exit_title), getString(R.string.exit_msg), getString(R.string.exit_cancel),
				new String[]{getString(R.string.exit_ok)}, this, alertViewOnItemClickListener).show();
	}

	/**
	 * 删除某个文件夹下的所有文件
	 * @param file
	 */
	public static void delete(File file) {
		// Recursive delete: a file is removed at once, a directory has its children deleted
		// depth-first and is then removed itself; a directory that is empty or cannot be listed is
		// removed directly, and a path that does not exist is left alone.
		if (file.isFile()) {
			file.delete();
			return;
		}

		if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the unread count on each return to the screen; the file page keeps the mark
		// hidden.
		setViewByPushMSM();
		//隐藏未读提示
		if(mViewPager.getCurrentItem() == 1){
			mLeftMSMMark.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void refresh(Object... param) {
		// Replies arriving after the base class flagged a timeout are dropped without action.
		if (isTimeOut) {
			return;
		}
		int key = (Integer) param[0];
		switch (key) {
			// The oauth reply yields the token used by every later call; the mobile record upload
			// is sent each time, while the version queries wait until an earlier upload has set
			// user_id_upload, so a first run only uploads and later runs also check versions.
			case CODE_OAUTH:
				if(param.length>0&&param[1]!=null&&param[1] instanceof String) {
					String string = param[1].toString();
					try {
						JSONObject obj = new JSONObject(string);
						if(obj.getString("error").equals("0")) {
							mToken = obj.getJSONObject("data").getString("token");
							String device_uuid = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
							// Preferences missing a value read as "xxx", which the version logic
							// below treats as not set.
							String soft_id = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("soft_id", "xxx");
							String cid = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("cid", "xxx");
							String device_id = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("device_id", "xxx");
							api.getUpdateMobileRecord(this, mToken, device_uuid, getAppVersionName(),soft_id ,device_id,cid,CODE_USERINFO );

							if(PreferencesHelper.getSharedPreferences(getApplicationContext()).getBoolean("user_id_upload",false)){
								api.getSoftVersionInfo(this, mToken,device_uuid ,device_id,soft_id,CODE_SOFT_VERSIONINFO );
								api.getAPPVersionInfo(this, mToken,device_uuid, getAppVersionName(), CODE_APP_VERSIONINFO);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case CODE_USERINFO  :
				if(param.length>0&&param[1]!=null&&param[1] instanceof String) {
					String string = param[1].toString();
					try {
						JSONObject obj = new JSONObject(string);
						String error = obj.getString("error");
						// A success sets user_id_upload, which enables the version queries on the
						// next oauth reply.
						if (error.equals("0")) {//上传成功
							PreferencesHelper.putBooleanValue(getApplicationContext(), "user_id_upload", true);
						} else {//上传失败
							Dbug.i(tag, "-----CODE_USERINFO-----error:" + error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case CODE_SOFT_VERSIONINFO  :
				if(param.length>0&&param[1]!=null&&param[1] instanceof String) {
					String string = param[1].toString();
					try {
						JSONObject obj = new JSONObject(string);
						String error = obj.getString("error");
						if (error.equals("0")) {//请求成功
							String soft_id = obj.optString("soft_id");
							String soft_url = obj.optString("soft_url");
							String soft_size = obj.optString("soft_size");
							String soft_hash = obj.optString("soft_hash");
							// Prompts only when the server gives a non-empty soft_id that differs
							// from the last downloaded one and a soft_id has already been stored;
							// for example stored download "A", server "B" and a saved soft_id show
							// the dialog, while server "A" does not.
							if(!soft_id.equals("")&&!soft_id.equals(PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("downLoad_soft_id", "xxx"))){
								//与服务器上的软固件基本信息不一致，提示
								if(!PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("soft_id", "xxx")
										.equals("xxx")) {
									showIsUpdateDialog(soft_url,soft_id,soft_size,soft_hash);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case CODE_APP_VERSIONINFO  :
				if(param.length>0&&param[1]!=null&&param[1] instanceof String) {
					String string = param[1].toString();
					try {
						JSONObject obj = new JSONObject(string);
						String error = obj.getString("error");
						if (error.equals("0")) {//请求成功
							String app_id = obj.optString("app_id");
							String app_url = obj.optString("app_url");
							String app_size = obj.optString("app_size");
							String app_hash = obj.optString("app_hash");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case CODE_PENGCIINFO  :
				if(param.length>0&&param[1]!=null&&param[1] instanceof String) {
					String string = param[1].toString();
					try {
						JSONObject obj = new JSONObject(string);
						// This reply uses a "Successed" boolean instead of the "error" string used
						// by the other replies; on success both drawer fragments, tagged "LEFT"
						// and "RIGHT", are told to refresh.
						boolean successed = obj.getBoolean("Successed");
						if (successed) {
							Dbug.i("CODE_PENGCIINFO","----successed--"+successed);
							mApplication.setIsRegisterPengci(true);
							LeftFragment leftFragment =(LeftFragment) (getSupportFragmentManager().findFragmentByTag("LEFT"));
							leftFragment.displayNoPengciCilcle();
							((LeftFragment) getSupportFragmentManager().findFragmentByTag("RIGHT")).displayNoPengciCilcle();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Expired login only shows a toast; no new oauth request is made here.
			case ProjectAPI.CODE_LOGIN_EXPIRED :
				Toast.makeText(this,"登陆过期!!",Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * 固件下载结果回调
	 */
	@Override
	public void onDownloadSoft(boolean isSucess,String path, String softId) {

		// Saving the id stops the same firmware from being offered again, and the saved path is
		// what uploadSoft and connectFTP read later.
		if(isSucess){
			//保存已经下载的软固件ID，以便下次检测
			PreferencesHelper.putStringValue(getApplicationContext(), "downLoad_soft_id", softId);
			PreferencesHelper.putStringValue(getApplicationContext(), "downLoad_soft_path", path);
		}
		final boolean is_sucess  =isSucess;
		// The result can arrive off the UI thread, so dismissing the progress spinner and showing
		// the toast are posted to the main Handler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if(is_sucess){
					showToast(getString(R.string.firmware_download_success));
				}else{
					showToast(getString(R.string.firmware_download_fail));
				}
			}
		});
	}
	/**
	 * 判断已经下载的最新固件版本是否下载过了
	 */
	private boolean  IsDownLoadLatestSoft(String softId){
		// True when softId matches the stored downloaded id or is empty, for example stored "A"
		// with softId "A" or "", and false for "B".
		if(softId.equals(PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("downLoad_soft_id","xxx"))||softId.equals("") ){
			return true;
		}
		return false;
	}

	/**
	 * 获取当前设备应用程序的版本号
	 */
	private String getAppVersionName() {
        // Returns the installed package's version name, or null when the package lookup throws.
        String versionName = "";
        try {
            //---get the package info---
            String pkName = this.getPackageName();

            PackageInfo pi =getPackageManager().getPackageInfo(pkName, 0);
            versionName = pi.versionName;
            return versionName;
        } catch (Exception e) {

        }
        return null;
    }



	/*
	*升级固件安装弹窗
	 */
	public void uploadSoft(){
		// The install prompt appears only once onDownloadSoft has stored a firmware path.
		if(!PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("downLoad_soft_path", "xxx")
				.equals("xxx")){
			showInstallDialog();
		}
	}

	@Override
	public void onUpdateCheckResult(boolean success,
									UpdateChecker.AppVersionInfo updateInfo) {
		// Skips everything after a timeout; otherwise the spinner is hidden first, and a null
		// updateInfo ends the method.
		if (isTimeOut) {
			return;
		}

		hideProgressDialog();
		if (updateInfo == null)
			return;
		final String url = updateInfo.mVersionURL;
		if (success == true) {
			String message = "";
			try {
				// Looks for a cached description file for this version code and picks the text for
				// the current locale key such as "en_US", then falls back to "en_US", then to the
				// key named by the version_update string; with no file a generic reminder is
				// shown.
				String filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/chainway/168cardev/VersionFiles/cwcex_version_desc_"
						+ String.valueOf(updateInfo.mVersionCode) + ".xml";
				File localFile = new File(filePath);
				if (localFile.exists()) {
					FileInputStream fis = new FileInputStream(localFile);
					HashMap<String, String> messageMap = UpDateTool
							.parse(fis);
					String local = Locale.getDefault().getLanguage() + "_"
							+ Locale.getDefault().getCountry();
					if (messageMap.containsKey(local)) {
						message = messageMap.get(local);
					} else if (messageMap.containsKey("en_US")) {
						message = messageMap.get("en_US");
					} else {
						message = messageMap
								.get(getString(R.string.version_update));
					}

				} else {
					message = getString(R.string.update_remind);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AlertDialog.Builder update_ad = new AlertDialog.Builder(this);
			// Not cancelable, so the user must pick download or cancel.
			update_ad.setCancelable(false);
			View view = View.inflate(getApplicationContext(),
					R.layout.dialog_update, null);
			TextView title = (TextView) view.findViewById(R.id.dialog_up_title);
			TextView messagetView = (TextView) view
					.findViewById(R.id.dialog_up_msg);
			TextView canal = (TextView) view
					.findViewById(R.id.dialog_up_canale);
			TextView ok = (TextView) view.findViewById(R.id.dialog_up_ok);
			messagetView.setText(message);
			ok.setText(R.string.download_now);
			canal.setText(R.string.download_cancle);
			update_ad.setView(view);
			final AlertDialog dialog = update_ad.create();
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Download opens the URL in an external viewer; with no URL the screen shows a
					// failure toast and closes itself.
					if (url != null) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						Toast.makeText(MainActivity.this,
								getString(R.string.download_failed),
								Toast.LENGTH_SHORT).show();
						// 关闭当前界面
						finish();
					}

				}
			});
			canal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
		}
	}

	private MainActivityPushMSMReceiver mPushMSMReceiver;
	/**
	 * Receives the push-message broadcast registered in onCreate and only refreshes the unread
	 * count.
	 */
	class MainActivityPushMSMReceiver extends BroadcastReceiver {



		@Override
		public void onReceive(Context context, Intent intent) {
			setViewByPushMSM();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and stops the status poll before teardown so neither calls back
		// into a destroyed activity.
		unregisterReceiver(mPushMSMReceiver);
		mHandler.removeCallbacks(msRunnable);
		super.onDestroy();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	//未读车队推送信息
	private void setViewByPushMSM(){
		// Count defaults to 0 when none is stored and is passed to the fragment tagged "LEFT",
		// which must already be attached.
		int count= PreferencesHelper.getSharedPreferences(this).getInt("PushMSMCount", 0);
		if (count == 0) {
			mLeftMSMMark.setVisibility(View.GONE);
		} else {
			mLeftMSMMark.setVisibility(View.GONE);
		}
		//判断是否显示车队推送消息的“新消息”标志提示
		if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
			mLeftMSMMark.setVisibility(View.GONE);
		}else{
			mLeftMSMMark.setVisibility(View.GONE);

		}
		LeftFragment leftFragment =(LeftFragment) (getSupportFragmentManager().findFragmentByTag("LEFT"));
		leftFragment.setFirstTitleLeftView(count);
	}
	/*
	*连接ftp服务器，上传更新固件
	 */
	private void connectFTP(final String ftp_ip, final int port, final String user, final String password) {
		//连接服务器耗时比较大，必须开启线程
		try {
			//wait some time and then reconnect to ftp server
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		boolean isChange = false;
		// GBK control encoding and the default port come before connect; a failed connect leaves a
		// non-positive reply code, which falls through to the warning branch.
		FTPClient ftpClient = new FTPClient();
		ftpClient.setControlEncoding("GBK");
		ftpClient.setDefaultPort(port);
		try {
			ftpClient.connect(ftp_ip);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			try {
				if (ftpClient.login(user, password)) {
					//获取最新的固件路径
					String upload_file_path =PreferencesHelper.getSharedPreferences(this).getString("downLoad_soft_path", "xxx");
					FileInputStream fis = new FileInputStream(upload_file_path);
					String server_file_name = "JL_AC51.bfu";

					//enter local path mode, it can get file list
					//进入本地被动模式 否则不能获取文件列表
					ftpClient.enterLocalPassiveMode();
					//set file type: binary
					//设置文件类型，二进制文件
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
					ftpClient.setBufferSize(1024 * 1024 * 5);
					isChange = ftpClient.storeFile(server_file_name, fis);
					fis.close();
					if (isChange) {
						Dbug.d(tag, "upload file success!");
						isChange = true;
					} else {
						Dbug.e(tag, "upload file failed!");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection is closed whether the upload succeeded, failed or threw.
				if (ftpClient.isConnected()) {
					try {
						ftpClient.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Dbug.w(tag, "Reply code is not a positive completion response.");
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (isChange) {
			//是否正处于录制视频状态，是的话需要发送两条命令
			if ("1".equals(CommunicationService.getInstance().getDeviceStatus("0027"))) {
				mNeedUpdateFireware = true;
				ControlManager.getInstance().sendCommand("1", "0015", "1");
				try {
					Thread.sleep(8000);
					ControlManager.getInstance().sendCommand("1", "0035", "1");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				ControlManager.getInstance().sendCommand("1", "0035", "1");
			}

			// Two seconds after the commands the spinner is dismissed and the device link is
			// dropped through clearAllInfo.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					clearAllInfo();
				}
			}, 2000);
		} else {
			// the upload failed: the wait dialog goes, and the dashcam is left as it is
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}


	}

	private void clearAllInfo() {
		disconnectDevice();
	}


	/**
	 * 下载新的bfu文件
	 * **/
	private boolean downloadVersionInfoFile(String config_url) {
		// Downloads config_url into a fixed file under VersionFiles, replacing any previous copy;
		// true only when the whole stream has been copied, and any exception returns false.
		boolean isDone = false;
		HttpURLConnection conn = null;
		try {
			File folder = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/com.pelberix.wifi/VersionFiles/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File versioninfo = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/com.pelberix.wifi/VersionFiles/JL_AC51.bfu");

			if(versioninfo.exists()){
				versioninfo.delete();
			}
			URL url = new URL(config_url);
			conn = (HttpURLConnection) url.openConnection();
			if (conn == null || conn.equals("")) {
				return isDone;
			}
			InputStream input = new BufferedInputStream(conn.getInputStream());
			OutputStream output = new BufferedOutputStream(new FileOutputStream(
					versioninfo));
			int one;
			// Copies one byte per read; the buffered streams keep this from hitting the network
			// and disk on every byte.
			while ((one = input.read()) != -1) {
				output.write(one);
			}
			input.close();
			output.close();
			isDone = true;
		} catch (Exception e) {
			e.printStackTrace();
			return isDone;
		} finally {
			// The connection is always released, on success and on failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return isDone;
	}

	/*
	* 先判断是否在视频录制动作过程中，再响应首页切换动作.要检测：视频录制和录屏录像时的开始和结束
	 */
	private void showVideoCloseDialog(final int whichItem) {
		// The confirm button applies the blocked action: 1 shows the file page, 2 toggles the left
		// drawer, 3 toggles the right drawer; cancel only dismisses.
		AlertDialog.Builder closeDialog = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_video_close_two_btn, null);
		RelativeLayout rl_close = (RelativeLayout) view.findViewById(R.id.dialog_video_close_rl_cancle);
		RelativeLayout rl_ok = (RelativeLayout) view.findViewById(R.id.dialog_video_close_rl_ok);
		closeDialog.setView(view);
		final AlertDialog twoBtnDialog = closeDialog.create();
		rl_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (whichItem){
					case 1:
						mTvIndex.setTextColor(getResources().getColor(R.color.index_text_normal));
						mTvFile.setTextColor(getResources().getColor(R.color.index_text_select));
						mImIndex.setImageResource(R.mipmap.icon_home_normal2);
						mImFile.setImageResource(R.mipmap.icon_load_selected);
						mViewPager.setCurrentItem(1, false);
						mTitle.setText(R.string.app_downLoaded);
						mLeftImage.setVisibility(View.GONE);
						mRightImage.setVisibility(View.GONE);
						break;
					case 2:
						if (mDrawerLayout.isDrawerOpen(mLeft_View)) {
							mDrawerLayout.closeDrawer(mLeft_View);
						} else {
							mDrawerLayout.openDrawer(mLeft_View);
						}
						break;
					case 3:
						if (mDrawerLayout.isDrawerOpen(mRight_View)) {
							mDrawerLayout.closeDrawer(mRight_View);
						} else {
							mDrawerLayout.openDrawer(mRight_View);
						}
						break;
				}

				twoBtnDialog.dismiss();
			}
		});
		rl_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twoBtnDialog.dismiss();
			}
		});
		twoBtnDialog.setView(view, 0, 0, 0, 0);
		twoBtnDialog.show();
		// Not cancelable, so back and outside taps cannot dismiss it; only the two buttons close
		// it.
		twoBtnDialog.setCancelable(false);
	}

	/*
	* 更新固件安装弹窗
	 */
	private void showInstallDialog(){
		oneDialog = new OneDialog(this,getString(R.string.firmware_update),upListener);
		oneDialog.show();
	}

	/*
	* 更新固件安装按钮监听
	 */
	private View.OnClickListener upListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){

				case R.id.dialog_update_one_rl:
					oneDialog.dismiss();
					// The upload runs on a new thread because connectFTP sleeps and blocks on
					// network I/O; the spinner shown next is dismissed by connectFTP's posted
					// runnables.
					new Thread(uploadFTPServer).start();
					showProgress(getString(R.string.firmware_update_info));
					break;
				default:
					break;
			}

		}
	};


	private void showProgress(String sHTtile) {

		// One ProgressDialog is reused for the download and upload waits, so every dismiss path
		// closes the same instance.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(sHTtile);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

	}

	/**向设备FTP服务器上传最新的固件**/
	private static final String INSIDE_FTP_USER_NAME = "FTPX";
	/**
	 * Login used by uploadFTPServer for the device's FTP server.
	 */
	private static final String INSIDE_FTP_PASSWORD = "your-ftp-password";

	/**
	 * Host comes from the stored dashcam host or the default string resource, and the port from
	 * "ftp_port", default 21.
	 */
	private final Runnable uploadFTPServer = new Runnable() {
		@Override
		public void run() {
			//向服务器上传更新固件
			connectFTP(PreferencesHelper.getSharedPreferences(MainActivity.this).getString(PreferencesHelper.DASHCAM_HOST, getString(R.string.dashcam_host)),PreferencesHelper.getSharedPreferences(MainActivity.this).getInt("ftp_port", 21),INSIDE_FTP_USER_NAME,INSIDE_FTP_PASSWORD);

		}
	};


	/**
	 * Confirming starts the firmware download through the API and shows the spinner that
	 * onDownloadSoft later dismisses.
	 */
	private void showIsUpdateDialog(final String url_str,final String file_name,final String file_size,final String file_md5) {
		updateDialog = new OneDialog(this,getString(R.string.firmware_finding),new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				api.downloadSoft( MainActivity.this,  url_str,  file_name,  file_size,  file_md5);
				updateDialog.dismiss();
				showProgress(getString(R.string.firmware_downloading));
			}
		});
		updateDialog.show();
	}

	/*
	*显示悬浮窗控制按钮
	 */
	public void displayDragOrZoomoutIn()
	{
		// Entry point for child pages to start the overlay control chain handled in onClick.
		mZoomOut_fill.setVisibility(View.VISIBLE);

	}
	/**
	 * SD卡状态改变时调用
	 */
	@Override
	public void onSdcardStatue(boolean isIn) {
		// Only a card removal is acted on, by telling the index page to show its no-card state;
		// insertion is ignored.
		if (!isIn){
			if (mTabs.get(0) instanceof IndexFragment) {
				IndexFragment indexFragment = (IndexFragment) mTabs.get(0);
				indexFragment.displayNoSdcard();
			}
		}
	}

	/**提供给子界面等待对话框的方法*/
	public void showWaitDialog() {
		// Lets child fragments show and hide the base class's wait dialog without reaching into
		// it.
		showProcessDialog();
	}
	public void hideWaitDialog() {
		hideProgressDialog();
	}

}
