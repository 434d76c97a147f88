/*
 * Hosts the app's pages as a tab container. A tab bar GridView with one column per icon selects a
 * page, and the chosen activity is started through the LocalActivityManager under one shared id,
 * with its decor view placed in the container layout. Embedded pages call back into it for
 * progress and alert dialogs, page switches and back-key handling, and network results reach it as
 * messages to its BaseHandler. While no update response has been received, each creation stores
 * the app version and asks the server whether an update exists. An update prompt can download the
 * new package on a background thread, and it opens the installer only when the package name and
 * signatures match the installed app.
 */
package com.cyvarix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvarix.R;
import com.cyvarix.engine.AnsyServiceCallback;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.engine.Task;
import com.cyvarix.utils.BaseHelper;
import com.cyvarix.utils.CommonUtil;
import com.cyvarix.utils.Constant;
import com.cyvarix.utils.FileDownload;
import com.cyvarix.utils.FileUtil;
import com.cyvarix.utils.MyApplication;
import com.cyvarix.utils.MyToast;
import com.cyvarix.utils.XMLParse;
import com.cyvarix.widget.UleImageViewAdapter;

import java.io.File;
import java.util.Arrays;

@SuppressLint("HandlerLeak")
public class BottomActivity extends ActivityGroup {

	private static final String TAG = "FRAMEWORK";
	/**
	 * 是否已经验证过版本号
	 */
	private static boolean checkedVersion = false;
	/**
	 * Because this is static, a recreated container reopens the last selected tab; it starts on
	 * tab 2, the nearby shops page.
	 */
	private static int currShow = 2;
	private GridView tabBar;
	private UleImageViewAdapter tabItemAdapter;
	public LinearLayout container;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder alertDialog;
	/**
	 * True means the current download has not been cancelled; the cancel button sets it to false,
	 * and the download thread opens the installer only while it stays true.
	 */
	private boolean isCancleDownload = true;
	/**
	 * Holds the current page's back-key handler; every page switch clears it, so the previous
	 * page's handler is dropped.
	 */
	private CustomKeyListener cl = null;
	/**
	 * Normal and selected tab icons, matched by index; the array length sets both the column count
	 * and each tab's width.
	 */
	int topbar_image_array[] = { R.drawable.cof_ico_cof_bg,
			R.drawable.cof_ico_buy_bg,
			R.drawable.cof_ico_list_bg,R.drawable.cof_ico_loc_bg, R.drawable.cof_ico_more_bg };

	int topbar_selimage_array[] = { R.drawable.cof_ico_cof_focus,
			R.drawable.cof_ico_buy_focus,R.drawable.cof_ico_list_focus, 
			R.drawable.cof_ico_loc_focus,R.drawable.cof_ico_more_focus};

	/**
	 * Shared with embedded pages: ResponseProcessor posts service errors here, and the download
	 * code receives it as well.
	 */
	BaseHandler handler = new BaseHandler();

	public void setCancleDownload(boolean isCancleDownload) {
		this.isCancleDownload = isCancleDownload;
	}

	public boolean isCancleDownload() {
		return isCancleDownload;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getAppInstance().addActivity(this);
		createImgCache();
		// checkedVersion is only set when an update response arrives, so a container created again
		// before that sends another check.
		if (!checkedVersion) {
			CommonUtil.putValueToSp("apkVersion", getVersion());
			checkVersion(false);
		}
		setContentView(R.layout.live_main_layout);
		// 得到组件
		tabBar = (GridView) findViewById(R.id.tabBar);
		// 设置分栏显示
		tabBar.setNumColumns(topbar_image_array.length);
		tabBar.setGravity(Gravity.CENTER);
		// Each tab gets an equal share of the screen width, and the height keeps the focus icon's
		// aspect ratio. For example, on a 720-pixel screen with a 180×120 icon, the width is 144,
		// the scale is 0.8 and the height is 96.
		int width = getWindowManager().getDefaultDisplay().getWidth()
				/ topbar_image_array.length;
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.cof_ico_cof_focus);
		float scale = (float) width / bmp.getWidth();
		int height = (int) (bmp.getHeight() * scale);
		tabItemAdapter = new UleImageViewAdapter(this, topbar_image_array,
				width, height, topbar_selimage_array);
		tabBar.setAdapter(tabItemAdapter);

		tabBar.setOnItemClickListener(new ItemClickEvent());

		container = (LinearLayout) findViewById(R.id.subViewContainer);
		// Opens the stored tab immediately, unlike the class-based switch, which waits for the
		// handler.
		switchActivity(currShow);

	}

	// 点击下方tab事件
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switchActivity(position);
			// Stored after the switch so that a recreated container reopens this tab.
			currShow = position;
		}
	}

	/**
	 * Posted as Constant.SWITCH_PAGE so the page swap runs on a later pass of the message loop;
	 * the key listener is cleared at once.
	 */
	void switchActivity(Class<? extends Activity> activityClass) {
		// 通过handler切换页面
		cl=null;
		Message msg = new Message();
		msg.obj = activityClass;
		msg.what = Constant.SWITCH_PAGE;
		handler.sendMessage(msg);
	}

	void switchActivity(int id) {
		cl=null;
		tabItemAdapter.SetFocus(id);
		container.removeAllViews();
		Class<? extends Activity> actClass;
		// Tabs 0 and 1 need a stored user mobile; without one, the login page is shown with
		// LoginActivity.source recording which entry point asked. Any index outside 0–4 falls back
		// to the more menu.
		switch (id) {
		case 0:
			if (SplashActivity.hasUserMobile()) {
				actClass = MyCoffeeActivity.class;
			} else {
				LoginActivity.source = BaseActivity.FROM_MY_COFFEE;
				actClass = LoginActivity.class;
			}
			break;
		case 1:
			if (SplashActivity.hasUserMobile()) {
				actClass = CouponInfoActivity.class;
			} else {
				LoginActivity.source = BaseActivity.FROM_COUPON_LIST;
				actClass = LoginActivity.class;
			}
			break;
		case 2:
			actClass = NearShopActivity.class;
			break;
		case 3:
			// The tab shows the nearby shops, not the one shop opened from its details.
			MapActivityBaidu.fromShopInfo = null;
			actClass = MapActivityBaidu.class;
			break;
		case 4:
			actClass = MoreMenuActivity.class;
			break;
		default:
			actClass = MoreMenuActivity.class;
		}
		Intent intent = new Intent(this, actClass);
		// Every page is started under the single id "subActivity". Its window's decor view becomes
		// the container's only child, because removeAllViews has already dropped the previous one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity", intent);
		container.addView(subActivity.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	}

	void showProgressDialog(String title, String content) {
		// Reuses a single dialog: it is created the first time, then only retitled and shown
		// again. A dialog that is already showing is left alone, so a second call does not change
		// its text.
		if (progressDialog == null || !progressDialog.isShowing()) {
			if (progressDialog == null) {
				progressDialog = BaseHelper
						.showProgress(this, null, content, false,
								true);
				// If the activity is finishing once the dialog is created, the rest of its setup
				// and the show are skipped.
				if (isFinishing()) {
					return;
				}
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.setTitle(title);
			progressDialog.setMessage(content);
			progressDialog.show();
		}
	}

	void showProgressDialog() {
		showProgressDialog(null);
	}

	void showProgressDialog(String content) {
		showProgressDialog(null, content);
	}

	void closeProgressDialog() {
		// Does nothing when no dialog is showing; a failure while dismissing is only logged.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	void showDialog(String title, String message) {
		showDialog(title, message, "确定");
	}

	void showDialog(String title, String message, String buttonTitle) {
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title).setMessage(message)
				.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	
	protected void createImgCache() {
		// Creates the external cache folder, along with any missing parent folders, when it does
		// not exist yet.
		File saveFiledrc = new File(FileUtil.getExternalStoragePath());// 新建文件夹存放缓存图片
		if (!saveFiledrc.exists()) {
			saveFiledrc.mkdirs();
		}
	}
	
	public boolean isNetworkAvaiable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info != null) && (info.isConnected())) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * 处理按钮事件，目前是针对在tab最上层页面下退出activity的处理
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		// Only key-down events are handled here. Back goes to the bound page listener or, if none
		// is bound, to CommonUtil.exitApplication, and every down event returns false. Other
		// actions go to the default handling.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			
			case KeyEvent.KEYCODE_BACK:
				if (cl != null) {
					cl.onRetrunKeyDown(keyCode, event);
				} else {
					CommonUtil.exitApplication(BottomActivity.this, keyCode, event);
				}
				break;
			default:
				break;
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * 检查更新
	 */
	public void checkVersion(final boolean needHint) {
		String xmlBody = "<type>0</type>";// 0Android。
		
		Task.executeRequest(BottomActivity.this, "CheckUpdate", xmlBody,
				new AnsyServiceCallback() {
					@Override
					public void onServiceCallback(ServiceResponse response) {
						// The check is marked done on any response, even a failed one, so later
						// creations skip it. Only state "0" with needupdate "1" raises the prompt,
						// and needHint decides whether the no-new-version toast appears.
						checkedVersion = true;
						if ("0".equals(response.getState())) {
							String downloadUrl = XMLParse.getElementText(
									response, "url");
							String needupdate = XMLParse.getElementText(
									response, "needupdate");
							String forceupdate = XMLParse.getElementText(
									response, "forceupdate");
							if ("1".equals(needupdate)) {
								Message msg = new Message();
								msg.what = Constant.NEW_VERSION;
								Bundle b = new Bundle();
								b.putString("downloadUrl", downloadUrl);
								b.putString("forceupdate", forceupdate);
								msg.setData(b);
								// The cancel listener is set before the message is sent, because
								// the prompt's cancel button calls it.
								handler.setOnCancelClickListener(new OnCancelClickListener() {
									@Override
									public void onCancelClick() {
									}
								});
								handler.sendMessage(msg);
							} else {
								if (needHint) {
									MyToast.showToast(BottomActivity.this, "没有新的版本", Toast.LENGTH_LONG);
								}
							}
						}
					}
				});
	}
	
	public String getVersion() {
		PackageManager pm = this.getPackageManager();
		// If the lookup fails, a fixed error text is returned instead of a version name.
		String versionName = "";
		try {
			PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "版本号错误";
		}
		return versionName;
	}

	interface CustomKeyListener {
		void onRetrunKeyDown(int keyCode, KeyEvent event);
	}

	interface OnCancelClickListener {
		void onCancelClick();
	}

	/**
	 * Bound to the looper of the thread that constructed the container, so messages sent from
	 * download or network threads are handled there.
	 */
	@SuppressLint("HandlerLeak")
	public class BaseHandler extends Handler {

		private OnCancelClickListener occl;

		public void setOnCancelClickListener(OnCancelClickListener occl) {
			this.occl = occl;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Messages 2, 3 and Constant.HINT close the progress dialog and toast msg.obj,
			// which must be a String.
			case 2:
				closeProgressDialog();
				MyToast.showToast(BottomActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 3:
			case Constant.HINT:
				closeProgressDialog();
				MyToast.showToast(BottomActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case Constant.NEW_VERSION:
				// The prompt is skipped while the container is finishing. A forceupdate of "1"
				// makes it non-cancelable, and cancel buttons on both the prompt and the download
				// progress are added only when forceupdate is exactly "0".
				if (!isFinishing()) {
					final Bundle bundle = msg.getData();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(BottomActivity.this);
					alertDialog.setTitle("提示");
					final String forceupdate = bundle
							.getString("forceupdate");
					if ("1".equals(bundle.getString("forceupdate"))) {
						alertDialog.setMessage("新版本需升级后使用!");
						alertDialog.setCancelable(false);
					} else {
						alertDialog.setMessage("已有新版本是否下载最新版本?");
					}
					alertDialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									final String downloadUrl = bundle
											.getString("downloadUrl");
									Log.d(TAG, "传递过来url地址 ： " + downloadUrl);
									// Downloading needs external storage; without it, only a toast
									// is shown.
									boolean sdCardExist = FileUtil.SDExists();
									if (sdCardExist) {
										progressDialog = new ProgressDialog(
												BottomActivity.this);
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressDialog.setMessage("正在下载");
										if ("0".equals(forceupdate)) {
											progressDialog.setButton("取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int i) {
															progressDialog
																	.dismiss();
															// 取消下载
															setCancleDownload(false);
															// 通知用户取消下载
															MyToast.showToast(BottomActivity.this,
																			"取消下载",
																			Toast.LENGTH_SHORT);
														}
													});
										}
										progressDialog.setCancelable(false);
										progressDialog.show();
										// 新的下载从未取消开始
										setCancleDownload(true);
										// The download runs off the main thread. If the user
										// cancels, nothing further happens; otherwise the
										// installer opens only when matchesAppSignature accepts
										// the file, and a mismatch sends message 5.
										new Thread() {
											@Override
											public void run() {
												try {
													File file = FileDownload
															.downLoadFile(
																	downloadUrl,
																	progressDialog,
																	BottomActivity.this,
																	handler);
													// Dismissed after every completed download,
													// cancelled or not.
													progressDialog.dismiss();
													Log.e(TAG,
															"isCancleDownload = "
																	+ isCancleDownload());
													if (isCancleDownload()) {
														if (matchesAppSignature(file)) {
															Intent intent = new Intent();
															intent.setAction(Intent.ACTION_VIEW);
															intent.setDataAndType(
																	Uri.fromFile(file),
																	"application/vnd.android.package-archive");
															startActivity(intent);
														} else {
															handler.sendEmptyMessage(5);
														}
													}

												} catch (Exception e) {
													// Any exception from the download or the installer
													// launch prints its trace and dismisses the dialog.
													e.printStackTrace();
													progressDialog.dismiss();
												}
											}
										}.start();
									} else {
										MyToast.showToast(BottomActivity.this,
														"sd卡不可用",
														Toast.LENGTH_SHORT);
									}
								}
							});
					if ("0".equals(forceupdate)) {
						alertDialog.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// occl is set by checkVersion before Constant.NEW_VERSION is sent.
										occl.onCancelClick();
									}
								});
					}
					alertDialog.create().show();
				}
				break;
			case 5:
				MyToast.showToast(BottomActivity.this, "下载失败，服务器异常", Toast.LENGTH_SHORT);
				break;
			case 6:
				MyToast.showToast(BottomActivity.this, "获取数据失败!", Toast.LENGTH_SHORT);
				break;
			case Constant.SWITCH_PAGE:
				try {
					// msg.obj must hold the Class set by switchActivity; a wrong class or a failed
					// start is logged and shown as a toast rather than thrown.
					Class<? extends BaseActivity> actClass = (Class<? extends BaseActivity>) msg.obj;
					container.removeAllViews();
					Intent intent = new Intent(BottomActivity.this, actClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window subActivity = getLocalActivityManager()
							.startActivity("subActivity", intent);
					container.addView(subActivity.getDecorView(),
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					MyToast.showToast(BottomActivity.this, "页面跳转出现错误，无法找到页面!", Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Replaces any earlier listener; passing null brings back the exit behaviour of the back key.
	 */
	void bindKeyDownListener(CustomKeyListener cl){
		this.cl = cl;
	}

	/**
	 * Accepts the file only when the archive parses, carries at least one signature, has this
	 * app's package name, and has a signature array equal element by element and in order to the
	 * installed app's. Every other case, including a null file or a failed lookup, returns false.
	 */
	private boolean matchesAppSignature(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			return false;
		}
	}
}
