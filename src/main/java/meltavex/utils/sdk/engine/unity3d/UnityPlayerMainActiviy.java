/*
 * Hosts the Unity player as the app's main activity. It builds the UnityPlayer under fullscreen
 * window flags and collects the runtime permissions to request on Android 6.0 and later. Once all
 * of them are granted, or once the permission callback with request code 1 arrives, it runs
 * MyCreat. MyCreat registers the home-key receiver, reads the launch URI, lays a logo or loading
 * splash over the Unity view until hideSplash is called, and starts the per-channel SDKs.
 * Lifecycle, key, intent and permission callbacks are passed on to UnitySDKUtilAction.instance
 * when it is set, and pause, destroy, home and recent-apps events go to
 * UserLostAnalysis.triggerStep_2.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dreamfly.st;
import com.reyun.sdk.TrackingIO;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tencent.ysdk.api.YSDKApi;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yyh.sdk.YYHSDKAPI;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import meltavex.utils.DeviceUtil;
import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.tools.JRTTADTool;
import meltavex.utils.sdk.tools.PlatformID;

/**
 * 
 * Unity 主activity<br>
 * 
 */
public class UnityPlayerMainActiviy extends UnityPlayerActivity {
	private static final String TAG = "SDKUtilAction";
	/**
	 * Filled in MyCreat from the launching intent's data URI as a string; stays empty when the
	 * intent carries no data.
	 */
	public String startupParams = ""; //启动参数
	/**
	 * Static, so it outlives this instance; set true only when MyCreat finishes a relaunch that
	 * merely brought the task to the front, and never reset in this class.
	 */
	private static boolean mRepeatCreate = false; //判断是否重复创建

	public static boolean getRepeatCreate() {
		return mRepeatCreate;
	}

	//启动页界面控件(可增加修改，注意自己的逻辑)
	private TextView splashDesc;
	private TextView splashLoading;
	private ImageView splashFrame;
	private View view;
	/**
	 * Index of the tip text last shown; -1 before the first draw, so getDifferentIndex accepts any
	 * value 0 to 4 the first time.
	 */
	private int splashIndex = -1;
	/**
	 * timer, handler and runnable are created only by startLoadingLaunch; they stay null in logo
	 * mode, which is why onDestroy checks timer for null.
	 */
	private Timer timer = null;
	private Handler handler = null;
	private Runnable runnable = null;
	private Random random = null;

	/**
	 * Read from the "DeviceInfo" preferences with default 1; MyCreat writes 2 after the first run,
	 * so every later launch sees a value above 1.
	 */
	private int isFirstLauch = 1;
	private int launchMode = 1;	// 0 - Loading, 1 - Logo
	private SharedPreferences mySP;
	/**
	 * While false, onKeyDown swallows the back key; a timer started by hideSplash sets it true 3
	 * seconds later.
	 */
	private boolean useBackKey = false;

	/**
	 * Fake load percentage, advanced by timerPro on its own thread and shown on the UI thread
	 * until hideSplash forces 100%.
	 */
	private Timer timerPro = null;
	float progress = 0;

	/**
	 * Set by hideSplash; if it is already true when MyCreat runs, for example after a late
	 * permission callback, no splash overlay is added.
	 */
	private Boolean splashimageClosed = false;

	@Override
	protected void onCreate(Bundle bundle) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);

		// Window surface and pixel format are set before the UnityPlayer is built; mUnityPlayer is
		// the inherited field and is replaced with this new instance.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);

		// Applies the immersive fullscreen flags before the Unity view becomes the content.
		SetView();
		setContentView(mUnityPlayer);

		mUnityPlayer.requestFocus();
		// Records the Unity view's layout size on Android 8.0 and later, so that onResume can
		// write it back through resetLayoutParams.
		saveWidthHeight();

		//YYH渠道初始化启动页
		if (UserLostAnalysis.channelID == PlatformID.YYH.getPlatformID()) {
			try {
				// Any failure in the channel splash is printed and swallowed, so startup continues
				// without it.
				YYHSDKAPI.startSplash(this, 0, 3000);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		// Must run before requestPermission, because it fills the permissions array; below Android
		// 6.0 the array stays empty and requestPermission returns true at once, so MyCreat runs
		// directly.
		SetPermision();
												
				/* Android 6.0版本判断是否有权限 */
				if(this.requestPermission()){
					/* 如果已经授权就调用初始化相关 */
					MyCreat();
					} //end if

			} //end onCreate

			/**
			 * 初始化
			 */
			private void MyCreat() {

				//获取广播
				IntentFilter intentFilter = new IntentFilter();
				// The receiver is registered only here, so when MyCreat never runs, the unregister
				// in onDestroy throws IllegalArgumentException and is caught there.
				intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(mHomeKeyEventReceiver, intentFilter);

				//以下渠道从后台带到前台时不重复创建
				boolean ismCheckFlag = true;
				// Only for these four channels, a launch whose intent has the
				// FLAG_ACTIVITY_BROUGHT_TO_FRONT bit set is treated as a repeat; the mask test
				// isolates that single bit from the other flags.
				if (UserLostAnalysis.channelID == PlatformID.UC.getPlatformID() || UserLostAnalysis.channelID == PlatformID.UCWP.getPlatformID() || UserLostAnalysis.channelID == PlatformID.UCDS.getPlatformID() || UserLostAnalysis.channelID == PlatformID.WANDOUJIA.getPlatformID()) {
					if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
						ismCheckFlag = false;
					}
				}

				// Returning here skips the splash, the preference write and all SDK setup for this
				// instance; the receiver registered above is still released in onDestroy.
				if (false == ismCheckFlag) {
					Log.v(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
					mRepeatCreate = true;
					this.finish();
					return;
				}

				Log.v(TAG, "onCreate with flag:" + getIntent().getFlags());

				//获取启动参数
				final Intent intent = getIntent();
				Log.i(TAG, "-----1 " + intent);
				// With no intent or no data URI, startupParams keeps its empty default.
				if (null != intent) {
					final Uri intentUri = intent.getData();
					Log.i(TAG, "-----2 " + intentUri);
					if (null != intentUri) {
						// 得到Uri对象
						startupParams = intentUri.toString();
						Log.i(TAG, "-----3 " + startupParams);
					}
				}

				//调用启动页(可增加修改，注意自己的逻辑)
				mySP = getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
				// A missing key yields 1, meaning this is the first launch.
				isFirstLauch = mySP.getInt("isFirstLauch", 1);

				// Later launches (value above 1) always get the logo splash; a first launch gets
				// the logo only on the listed channels and the loading splash otherwise. Example:
				// fresh install on an unlisted channel reads 1 and shows the loading screen; the
				// next launch reads 2 and shows the logo.
				if (!splashimageClosed) {
					if (isFirstLauch > 1) {
						startLogoLaunch();
					} else {
						if (UserLostAnalysis.channelID == PlatformID.SOGOU.getPlatformID() || UserLostAnalysis.channelID == PlatformID.SOGOUWP.getPlatformID()
								|| UserLostAnalysis.channelID == PlatformID.ANZHI.getPlatformID() || UserLostAnalysis.channelID == PlatformID.YYH.getPlatformID()
								|| UserLostAnalysis.channelID == PlatformID.DANGLEWANG.getPlatformID() || UserLostAnalysis.channelID == PlatformID.XIANTU.getPlatformID()
								|| UserLostAnalysis.channelID == PlatformID.LENOVO.getPlatformID() || UserLostAnalysis.channelID == PlatformID.Hanfeng.getPlatformID()
								) {
                            startLogoLaunch();
						} else {
							startLoadingLaunch();
                        }
					}
				}
				// Written after the choice above, so the current launch still sees the old value;
				// commit writes synchronously.
				Editor edit = mySP.edit();
				edit.putInt("isFirstLauch", 2);
				edit.commit();

				//金立渠道的悬浮窗权限获取(可增加修改，注意自己的逻辑)
				Log.v(TAG, "channelID:" + UserLostAnalysis.channelID);
				// The overlay-permission prompt applies only to this one channel.
				if (UserLostAnalysis.channelID == PlatformID.JINLI.getPlatformID()) {
					getOverLayPermission();
				}

				// 初始化今日头条广告(可增加修改，注意自己的逻辑)
				initTouTiaoAd(true);

				//YSDK初始化(可增加修改，注意自己的逻辑)
				if (UserLostAnalysis.channelID == PlatformID.YSDK.getPlatformID() || UserLostAnalysis.channelID == PlatformID.YSDKWP.getPlatformID() || UserLostAnalysis.channelID == PlatformID.YSDKDS.getPlatformID()) {
					// All three YSDK channel IDs are initialized here through reflection.
					initYSDK();
				}
			}

			//今日头条初始化(可增加修改，注意自己的逻辑)
			private void initTouTiaoAd(boolean active) {
				// The requested state is stored first and read back through GetJRTTState; if
				// TeaAgent.init throws, the state is set false, so onResume and onPause skip their
				// TeaAgent calls.
				JRTTADTool.SetInitState(active);
				if (JRTTADTool.GetJRTTState()) {
					try {
						// 初始化今日头条广告
						TeaAgent.init(TeaConfigBuilder.create(this)
								.setAppName("满贯捕鱼")
								.setChannel(String.valueOf(UserLostAnalysis.channelID))
								.setAid(0)
								.createTeaConfig());
					} catch (Exception e) {
						Log.v(TAG, "今日头条---初始化失败:" + e);
						JRTTADTool.SetInitState(false);
					}
				} //end if
			}

			//YSDK初始化(可增加修改，注意自己的逻辑)
			private void initYSDK() {
				// Loading the class by name means the reflective path runs only where that class
				// is packaged; every reflection failure is printed and ignored, leaving YSDK
				// uninitialized. initSDK is called on a fresh instance with this activity.
				try {
					Class<?> clazz = Class.forName("meltavex.utils.sdk.platform.yyb.InitYSDK");
					Method metMid = clazz.getMethod("initSDK", Activity.class);
					metMid.invoke(clazz.newInstance(), this);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}

	/**
	 * 检测悬浮窗权限是否允许
	 *
	 * @return true ：允许， false ：不允许
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean checkFloatPermission(Context context) {
		// Below KitKat the result stays true. From KitKat up to before 6.0 it asks AppOpsManager
		// through reflection, 6.0 to 7.x uses Settings.canDrawOverlays, and 8.0 and later uses
		// checkOpNoThrow.
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				result = false;
				try {
					// APP_OPS_SERVICE is static, so passing the Class object as the instance to
					// field.get still returns its value; any exception in this block makes the
					// result false.
					Class clazz = Class.forName("android.content.Context");
					Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
					field.setAccessible(true);
					Object obj = field.get(clazz);
					if (obj instanceof String) {
						String str_ops = (String) obj;
						Method methodOps = clazz.getMethod("getSystemService", String.class);
						Object obj_ops = methodOps.invoke(context, str_ops);

						Class op_ops = Class.forName("android.app.AppOpsManager");
						Field field1 = op_ops.getDeclaredField("MODE_ALLOWED");
						field1.setAccessible(true);
						int flag_allow = (Integer) field1.get(op_ops);
						Method methodCheckOps = op_ops.getMethod("checkOp", int.class, int.class, String.class);
						// The op code and uid go to AppOpsManager.checkOp, and the result is
						// compared with the MODE_ALLOWED value read by reflection.
						int flag = (Integer) methodCheckOps.invoke(obj_ops, 24, Binder.getCallingUid(), context.getPackageName());
						result = (flag == flag_allow);
					}
				} catch (Exception e) {
					result = false;
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				if (ops == null) {
					Log.v(TAG,"---获取悬浮窗权限---38--");
				} else {
					int mode = ops.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
					Log.v(TAG,"---获取悬浮窗权限---39--"+"mode:"+mode);
					// MODE_IGNORED is counted as permitted here, along with MODE_ALLOWED.
					return (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED);
				}
				// Reached only when the AppOpsManager service is null.
				result = false;
			} else {
				Log.v(TAG,"---获取悬浮窗权限---40--");
				result = Settings.canDrawOverlays(context);

			}
		}
		return result;
	}

			/**
			 *  悬浮窗权限获取(可增加修改，注意自己的逻辑)
			 */
			@TargetApi(Build.VERSION_CODES.M)
			private void getOverLayPermission(){
				Log.v(TAG,"---获取悬浮窗权限---1--"+"version:"+Build.VERSION.SDK_INT);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					// The preferences file and the key share one name, the channel ID followed by
					// "overLay", for example "12overLay" for channel 12.
					String keyFloat = UserLostAnalysis.channelID + "overLay";
					permissionSP = getSharedPreferences(keyFloat,MODE_PRIVATE);
					// A missing value returns the "0" default, which marks the first request; "2"
					// is then stored, so later calls read "2" and never show the dialog again.
					String overLayPermission = permissionSP.getString(keyFloat,"0");

					if(overLayPermission == "0"){
						Editor edit2 = permissionSP.edit();
						Log.v(TAG,"缓存申请权限次数---1---");
						edit2.putString(keyFloat,"2");
						edit2.commit();
					}
					Log.v(TAG,"缓存申请权限次数---2---"+overLayPermission);

					//注意：AndroidManifest.xml 加入权限
					if( (overLayPermission == "0") && !Settings.canDrawOverlays(this)){
						// Shown only on that first request, and only if overlays are not already
						// allowed; the positive button leads to the system overlay settings
						// screen.
						openAlertDialog("权限提示","为确保更好的游戏体验,请玩家开启悬浮窗权限","去开启","取消");
					}
				}
			}

			/**
			 * 判断差异设置请求权限(可增加修改，注意自己的逻辑)
			 */
			@TargetApi(Build.VERSION_CODES.M)
			private void SetPermision(){
				// Two base permissions are always requested; the Sogou channels add coarse
				// location, giving three.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					//构建初始化请求权限组
					String[] mPermissionList = new String[] {
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};

					//构建需要特殊处理的请求权限组
					String[] mSpecialList = new String[] {};

					//搜狗渠道获取地理位置
					if (UserLostAnalysis.channelID == PlatformID.SOGOU.getPlatformID() || UserLostAnalysis.channelID == PlatformID.SOGOUWP.getPlatformID()) {
						mSpecialList = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION };
					}

					//合并构建最终请求权限组
					int mPList = mPermissionList.length;
					int mSpecial = mSpecialList.length;

					if (mSpecial > 0) {
						// copyOf pads the base array to length 3 with a null at index 2, and
						// arraycopy then fills that slot with the location permission.
						permissions = Arrays.copyOf(mPermissionList, (mPList + mSpecial));
						System.arraycopy(mSpecialList, 0, permissions, mPermissionList.length, mSpecialList.length);
					} else {
						permissions = mPermissionList;
					}

					for(int i = 0; i < permissions.length; i++) {
						Log.v(TAG,"permission:"+permissions[i]);
					}
				}
			}

			/**
			 * Android 6.0判断是否有权限并去除固定数组里的已有权限
			 * 重新给Manifest.xml里申请的权限赋值（依赖于 removePermissionAt() 函数）
			 * @return true：调用初始化函数
			 */
			private Boolean requestPermission() {

//				v4包注意：结尾加(UnityPlayerMainActivity.this)，提前import android.support.v4.content.ContextCompat;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					//获取需要请求的总权限数
					int permissionNum = permissions.length;
					// Each granted entry is removed and counted in hasPermission, and i-- rechecks
					// the same index because removePermissionAt shifted the next entry into it.
					// Example: phone state granted and storage denied leaves [storage] with
					// hasPermission 1, which is not 2, so storage is requested. A null entry
					// counts as granted and ends the loop.
					Log.v(TAG,"判断权限是否匹配    总权限个数："+permissionNum);
					for (int i = 0; i < permissions.length; i++) {
						Log.v(TAG,"permission:"+permissions[i]);
					//加入已经被授权的权限
					if (permissions[i] != null) {

						if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
							removePermissionAt(i);
							hasPermission++;
							//后一个权限已前移到当前位置，重新检查该位置
							i--;
							continue;
						}
					} else {
						removePermissionAt(i);
						hasPermission++;
						break;
					}

				} //end for

					//获取已经授权的权限数
					Log.v(TAG,"已有权限个数：" + hasPermission);

				/* 已经全部授权就调用初始化相关
				 */
				if(hasPermission == permissionNum) {
					// All permissions were already held, so the caller runs MyCreat now; otherwise
					// MyCreat waits for onRequestPermissionsResult with request code 1.
					// hasPermission is a field and is not reset here.
					return true;
				}
				/* 重新请求自己的权限
				 */
				ActivityCompat.requestPermissions(UnityPlayer.currentActivity,permissions,1);
				return false;
			} //end if

			// Below Android 6.0 there are no runtime permissions, so initialization goes ahead
			// directly.
			return true;
		}// end requestPermission()

	/**
	 * 重新给Manifest.xml里申请的权限赋值
	 */
	private void removePermissionAt(int index) {
		//从index开始，不断把每个要赋值的元素都向前移动一位
		for (int i = index; i < (permissions.length - 1); i++) {
			// Shifts every later entry one slot left, then drops the last slot. Example: removing
			// index 0 from [A,B,C] gives [B,C,C], then [B,C].
			permissions[i] = permissions[i+1];
		} //end for
		//最后把生成一个新数组
		permissions = Arrays.copyOf(permissions,permissions.length - 1);
	}

			/**
			 * Logo启动页模式(可增加修改，注意自己的逻辑)
			 */
			private void startLogoLaunch() {

				// The layout, view id and drawable are looked up by name at run time, so these
				// names must exist in the app's resources; hideSplash later removes the overlay
				// from mUnityPlayer.
				launchMode = 1;
				view = LayoutInflater.from(this).inflate(getResources().getIdentifier("activity_splash_bymg_logo", "layout", getPackageName()), null);
				view.setBackgroundColor(Color.WHITE);
				int resId = view.getResources().getIdentifier("splash_frame", "id", getPackageName());
				Drawable drawable = getResources().getDrawable(getResources().getIdentifier("company_logo", "drawable", getPackageName()));
				splashFrame = (ImageView) view.findViewById(resId);
				splashFrame.setImageDrawable(drawable);
				mUnityPlayer.addView(view);
			}

			/**
			 * Loading启动页模式(可增加修改，注意自己的逻辑)
			 */
			private void startLoadingLaunch() {

				launchMode = 0;
				view = LayoutInflater.from(this).inflate(getResources().getIdentifier("activity_splash_bymg", "layout", getPackageName()), null);
				view.setBackgroundColor(Color.WHITE);

				//适配大尺寸手机
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The overlay is scaled by screen diagonal: 8 inches or more gives 2x, 5.5 or
					// more gives 1.5x, anything smaller 1x; a 6.0 inch phone gets 1.5. setScaleX
					// and setScaleY need Honeycomb, hence the version check.
					double inches = DeviceUtil.getScreenInches(UnityPlayerMainActiviy.this );
					if(inches >= 8) {//平板
						setScale(view,2f);
					}else if(inches >= 5.5){//大于5.5寸的手机
						setScale(view,1.5f);
					}else {// 普通手机
						setScale(view,1f);
					}
				}

				//logo图
				int resId = view.getResources().getIdentifier("splash_frame", "id", getPackageName());
				Drawable drawable = getResources().getDrawable(getResources().getIdentifier("loading_fish", "drawable", getPackageName()));
				splashFrame = (ImageView) view.findViewById(resId);
				splashFrame.setImageDrawable(drawable);
				//描述
				int descId = view.getResources().getIdentifier("splash_desc", "id", getPackageName());
				splashDesc = (TextView) view.findViewById(descId);
				//加载中
				int loadingId = view.getResources().getIdentifier("splash_loading", "id", getPackageName());
				splashLoading = (TextView) view.findViewById(loadingId);

				// For these channel IDs the zcm_text view's text is cleared before the overlay is
				// added.
				if (UserLostAnalysis.channelID == 261 || UserLostAnalysis.channelID == 248 || UserLostAnalysis.channelID == 218
						|| UserLostAnalysis.channelID == 156 || UserLostAnalysis.channelID == 231 || UserLostAnalysis.channelID == 179
						|| UserLostAnalysis.channelID == 180 || UserLostAnalysis.channelID == 279 || UserLostAnalysis.channelID == 275
						|| UserLostAnalysis.channelID == 124 || UserLostAnalysis.channelID == 191) {
					// 移除版权信息
					int zcmId = view.getResources().getIdentifier("zcm_text", "id", getPackageName());
					TextView zcm = (TextView) view.findViewById(zcmId);
					zcm.setText("");
				}
				mUnityPlayer.addView(view);

				// Both timers run their tasks on background threads, so every view update is sent
				// to the main thread.
				timer = new Timer();
				timerPro = new Timer();
				random = new Random();
				handler = new Handler(Looper.getMainLooper());
				// A post queued before hideSplash cancels the timer can still run after view has
				// been set to null; this check skips it.
				runnable = new Runnable() {
					@Override
					public void run() {
						if(view != null){
							resetSplashDesc();
						}
					}
				};

				//启动页提示语
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.post(runnable);
					}
				}, 0, 3000);

				// progress is a float, so the first text reads "Loading  0.0%" until the first
				// tick redraws it rounded.
				splashLoading.setText("Loading  " + progress + "%");

				//进度
				timerPro.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							// Ticks start after 500 ms and repeat every 100 ms. Below 90, each
							// tick adds 2 or 3, since nextInt(2) gives 0 or 1; from 90 on it adds
							// 0.1. That reaches about 90 within roughly 4 seconds and crawls
							// toward 98 for about 8 more.
							if (90 > progress ){
								progress += (random.nextInt(2) + 2);
							} else {
								progress += 0.1f ;
							}

							// The label stops updating once progress passes 98, and progress keeps
							// growing unseen; Math.round shows 90.3 as 90.
							if (98 >= progress) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (splashLoading != null) {
											splashLoading.setText("Loading  " + Math.round(progress) + "%");
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, 500, 100);
			}

			private void setScale(View v,float value) {
				// Any failure is printed and leaves the view at its current scale.
				try {
					v.setScaleX(value);
					v.setScaleY(value);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			/**
			 * 获取一个不同的随机数
			 * @param bound
			 * @return
			 */
			private int getDifferentIndex(int bound) {
				// Redraws recursively until the result differs from the last tip; with bound 5
				// each draw has a 4 in 5 chance of being accepted.
				int rand = random.nextInt(bound);
				if(rand == splashIndex) {
					return getDifferentIndex(bound);
				}
				return rand;
			}
			
			/**
			 * 重设描述
			 */
			private void resetSplashDesc() {
				String desc = "";
				int random = getDifferentIndex(5);
				switch (random) {
					case 0:
						desc = "百万福利大奖火热\n放送中，捕鱼选哪家，心里有点数了没？";
						break;
					case 1:
						desc = "今年所有的假期\n都已离你而去，还不快来打鱼压压惊！";
						break;
					case 2:
						desc = "大吉大利，今晚吃鸡？\n不如大富大贵，今夜打鱼！";
						break;
					case 3:
						desc = "小编tips：你离\n高富帅只差一场大师赛的距离。";
						break;
					case 4:
						desc = "如果说，那些年我们\n打过的鱼加起来可绕地球一圈你信吗？";
						break;
				default:	break;
				}
				// Remembered so that the next call shows a different tip.
				splashIndex = random;
				splashDesc.setText(desc);
			}
			
			/**
			 * 隐藏闪屏页
			 * 关闭加载界面(需要在合适地方进行调用)
			 */
			public void hideSplash() {

				// Set first, so a later MyCreat adds no splash; only the UI work is sent to the
				// main thread, and if view is already null only this flag changes.
				splashimageClosed = true;
				if (view != null) {
					//3秒之后才允许按返回键
					final Timer backKeyTimer = new Timer();
					// The back key stays blocked for 3 more seconds; the timer cancels itself
					// after its single run.
					backKeyTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							useBackKey = true;
							backKeyTimer.cancel();
						}
					}, 3 * 1000);

					// In logo mode the overlay is removed at once. In loading mode the label first
					// jumps to 100% and the progress timer stops, then the overlay is removed 250
					// ms later and the tip timer is cancelled.
					if (launchMode == 1) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								mUnityPlayer.removeView(view);
								view.destroyDrawingCache();
								view = null;
								splashFrame.destroyDrawingCache();
								splashFrame = null;
							}
						});
					} else {
						// Runs on the UI thread because the label is a view and timerPro is also
						// read by onDestroy.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								splashLoading.setText("Loading  " + 100 + "%");

								if(timerPro != null) {
									timerPro.cancel();
									timerPro = null;
								}
							}
						});

						// The 250 ms delay lets the 100% label be drawn before the overlay and its
						// views are released.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mUnityPlayer.removeView(view);
								view.destroyDrawingCache();
								view = null;
								splashFrame.destroyDrawingCache();
								splashFrame = null;
								splashDesc.destroyDrawingCache();
								splashDesc = null;
								splashLoading.destroyDrawingCache();
								splashLoading = null;

								timer.cancel();
								timer = null;
							}
						}, 250);
					}
				}
			}

			@Override
			protected void onNewIntent(Intent intent) {
				super.onNewIntent(intent);
				// This null check on UnitySDKUtilAction.instance recurs in each forwarding
				// callback below, so no callback fails before that instance is set.
				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onNewIntent(intent);
				}
			}

			@Override
			protected void onResume() {
                super.onResume();
                // Writes back the Android 8.0+ size saved in onCreate before Unity resumes.
                resetLayoutParams();
				if (JRTTADTool.GetJRTTState()) {
					TeaAgent.onResume(this);
				}
				mUnityPlayer.resume();
				//YSDK生命周期(可增加修改，注意自己的逻辑)
				if (UserLostAnalysis.channelID == PlatformID.YSDK.getPlatformID()|| UserLostAnalysis.channelID == PlatformID.YSDKWP.getPlatformID()) {
					YSDKApi.onResume(UnityPlayerMainActiviy.this);
				}

				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onResume();
				}
			}

			@Override
			protected void onPause() {
				// Reports code 1 on pause; onDestroy reports 2, and the receiver reports 3 for the
				// home key and 4 for recent apps.
				UserLostAnalysis.triggerStep_2(getApplicationContext(), 1);
				super.onPause();

				if (JRTTADTool.GetJRTTState()) {
					TeaAgent.onPause(this);
				}
				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onPause();
				}
			}

			@Override
			protected void onStart() {
				super.onStart();
				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onStart();
				}
			}

			@Override
			protected void onStop() {
				super.onStop();
				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onStop();
				}
			}

			@Override
			protected void onDestroy() {
                // Code 2 is reported before super.onDestroy; a failure in TrackingIO.exitSdk is
                // only logged.
                UserLostAnalysis.triggerStep_2(getApplicationContext(), 2);
                super.onDestroy();
                // 调用退出事件接口
                try {
                    TrackingIO.exitSdk();
                } catch (Exception e) {
                    Log.i(TAG,"ReYun -----error: " + e.getMessage());
                }

				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onDestroy();
				}
				// Cancelling stops the timer threads; either timer may be null, in logo mode or
				// after hideSplash cleared it.
				if (timer != null) {
					timer.cancel();
				}
				if (timerPro != null) {
					timerPro.cancel();
				}
				try {
					// Throws IllegalArgumentException when MyCreat never ran and the receiver was
					// never registered.
					unregisterReceiver(mHomeKeyEventReceiver);
				} catch (IllegalArgumentException e) {
					// 未授权时未注册
				}
			}

			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {

				super.onActivityResult(requestCode, resultCode, data);
				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onActivityResult(requestCode, resultCode, data);
				}
			}

			@Override
			protected void onRestart() {
				super.onRestart();
				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onReStart();
				}
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back returns true, consuming the event, until useBackKey is set; on the
				// MASTERKEY channel the st call runs on every back press, even while the key is
				// blocked.
				boolean ret = true;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					//MASTERKEY退出
					if (UserLostAnalysis.channelID == PlatformID.MASTERKEY.getPlatformID()) {
						st.getInstance().destroy(this);
					}
					if(useBackKey) {
						// Only after hideSplash plus 3 seconds does back reach the normal activity
						// handling.
						ret = super.onKeyDown(keyCode, event);
					}
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
				return ret;
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);

				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onConfigurationChanged(newConfig);
				}
			}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (UnitySDKUtilAction.instance != null) {
			UnitySDKUtilAction.instance.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (UnitySDKUtilAction.instance != null) {
			UnitySDKUtilAction.instance.onSaveInstanceState(outState);
		}
	}

	/**
	 * 判断是否有权限并去除固定数组里的已有权限，6.0版本
	 */
	private String[] permissions = {};

	/**
	 * 是否有权限的数目
	 * hasPermission 已有权限个数
	 * permissionSucc 同意权限个数
	 */
	private int hasPermission = 0,permissionSucc = 0;

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		// The permissions parameter hides the field of the same name; the SDK instance receives
		// the result before this class handles it.
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
				/* 关联SDK
				 */
		if (UnitySDKUtilAction.instance!=null){
			UnitySDKUtilAction.instance.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}

		Log.v(TAG,"mainActivity  requestCode:"+requestCode+"  length-1:"+permissions.length+"  length-2"+grantResults.length);

		switch (requestCode) {
			// Grants are counted into permissionSucc, a field that is not reset, and each denial
			// shows a toast. An empty grantResults, as in an interrupted request, skips the loop.
			case 1:	for (int i = 0; i < grantResults.length; i++) {
				if (grantResults.length > 0
						&& grantResults[i] == PackageManager.PERMISSION_GRANTED)
					permissionSucc++;
				else
					Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();
			}

				Log.v(TAG,"获取权限成功个数："+permissionSucc+"  回调权限："+grantResults.length);

				/* 调用初始化
				 */
				MyCreat();
				// MyCreat runs for request code 1 whatever was granted or denied, so the game
				// starts even with denials.
				break;
			default:
				break;
		} //end switch
	} //end onRequestPermissionsResult

	/**
	 * Stay -1 unless saveWidthHeight reads them on Android 8.0 or later; -1 equals
	 * LayoutParams.MATCH_PARENT.
	 */
	private int width = -1, height = -1;

	private void saveWidthHeight() {
		// android 8.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				// Any exception here leaves both values at -1.
				width = mUnityPlayer.getView().getLayoutParams().width;
				height = mUnityPlayer.getView().getLayoutParams().height;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void resetLayoutParams() {
		// android 8.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (width != -1 && height == -1) {
				// no change
			}
			try {
				// The saved values are written back unconditionally; exceptions are only logged.
				mUnityPlayer.getView().getLayoutParams().height = height;
				mUnityPlayer.getView().getLayoutParams().width = width;
			} catch (Exception e) {
                Log.i(TAG,"get Height and width"+ "  "+e.getMessage());
			}
		}
	}

	private void SetView(){
		try{
			// Hides both the status and navigation bars; IMMERSIVE_STICKY lets them reappear on
			// swipe and hide again. Failures are only logged.
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);}
		catch (Exception e){
		    Log.i(TAG,"setView" + "  " +e.getMessage());
		}
	}

			@Override
			public void onBackPressed() {
				super.onBackPressed();
				//键盘事件
				if (UnitySDKUtilAction.instance != null) {
					UnitySDKUtilAction.instance.onBackPressed();
				}
			}

	/**
	 * 监听Home键和最近任务键
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

		// Keys and values of the "reason" extra that the system sends with
		// ACTION_CLOSE_SYSTEM_DIALOGS.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

				// TextUtils.equals accepts a null reason, which matches neither case and reports
				// nothing.
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键
					UserLostAnalysis.triggerStep_2(getApplicationContext(), 3);
				} else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
					// 表示显示最近使用的程序列表
					UserLostAnalysis.triggerStep_2(getApplicationContext(), 4);
				}
			}
		}
	}; //mHomeKeyEventReceiver

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (UnitySDKUtilAction.instance != null)
			UnitySDKUtilAction.instance.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 悬浮窗权限提示
	 */
	private void openAlertDialog(String title, String message, String positiveText, String negativeText) {
		// Any exception is swallowed, so no dialog appears and nothing else changes.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChangeToGetPermission();
				}
			});
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			AlertDialog alertDialog = builder.create();
			// Neither back nor an outside tap closes the dialog; only the two buttons do, and the
			// negative one just dismisses it.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		} catch (Exception e) {
		}
	} //end openAlertDialog

	private void ChangeToGetPermission(){
		try {
			// Opens the system overlay-permission screen for this package; its result under
			// request code 0 is only passed on to UnitySDKUtilAction, and nothing here rechecks
			// the permission.
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent,0);
		} catch (Exception e) {
		}
	}

	/**
	 * Opened in getOverLayPermission; holds the marker that keeps the overlay prompt to the first
	 * request.
	 */
	private SharedPreferences permissionSP;
}
