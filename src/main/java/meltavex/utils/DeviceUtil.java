/*
 * Bridges a Unity game to Android device services. The game calls the public methods of
 * DeviceUtil, which read device and network state, open dialogs, URLs and web pages, schedule
 * notifications, copy files, and report role data to the channel SDK that matches
 * UserLostAnalysis.channelID. Calls that touch the UI are packed into a Message and posted to a
 * Handler on the main looper. Its handleMessage unpacks the fields and calls the matching Imp
 * method. Results go back to the game through UnityPlayer.UnitySendMessage, using the receiver
 * object and method names that the caller passed in.
 */
package meltavex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bt.sdk.BTSDKManager;
import com.dreamfly.inter.XXListener;
import com.dreamfly.st;
import com.tencent.smtt.sdk.QbSdk;
import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.wett.cooperation.container.TTSDKV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.WebViewActivity;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.Hashon;
import meltavex.utils.sdk.tools.PlatformID;
import meltavex.utils.sdk.tools.TbsLogOverride;
import meltavex.utils.sdk.tools.keepalive.KeepAliveService;

public class DeviceUtil {

	/**
	 * Activity captured from UnityPlayer.currentActivity in the constructor. Every service lookup,
	 * dialog and startActivity here goes through it, so the object must be built after that
	 * activity exists.
	 */
	private Activity context;
	/**
	 * Handler bound to the activity's main looper. The public wrappers post to it so the Imp
	 * methods run on the UI thread, whatever thread the game calls from.
	 */
	private Handler mainLooperHandler = null;
	/**
	 * Message what codes. Each wrapper and its matching case in handleMessage must use the same
	 * code, and a code with no case is dropped silently.
	 */
	private static final int HANDLER_PROGRESS = 0;
	private static final int HANDLER_COPY = 1;
	private static final int HANDLER_INSTALL = 2;
	private static final int HANDLER_OPEN_DEVICE_APN = 3;
	private static final int HANDLER_SHOW_MESSAGE_BOX = 4;

	public DeviceUtil()
	{
		// currentActivity must already be set here, or the next line throws a
		// NullPointerException.
		context = UnityPlayer.currentActivity;

		// Starts KeepAliveService once per DeviceUtil instance, before any other call on this
		// object is possible.
		context.startService(new Intent(context, KeepAliveService.class));

		mainLooperHandler = new Handler(context.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				Bundle data = null;
				String obj = null;
				String callbackObj = "";
				String callbackOk = "";
				String callbackCancel = "";
				int action = 0;
				String title = "";
				String content = "";
				String cbObj = null;
				String cbOk = null;
				String cbCancel = null;

				// Each case reads back exactly the fields its wrapper stored: arg1 for the
				// progress flag, obj for the clipboard text and package path, and Bundle keys for
				// the two dialogs. Renaming a key therefore needs both sides changed.
				switch(msg.what)
				{
				case HANDLER_PROGRESS:
					openProgressDlgImp(msg.arg1 == 1);
					break;
					
				case HANDLER_COPY:
					obj = (String)msg.obj;
					CopyTextToClipboardImp(obj);
					break;
					
				case HANDLER_INSTALL:
					obj = (String)msg.obj;
					installApplicationImp(obj);
					break;

				case HANDLER_OPEN_DEVICE_APN:
					data = msg.getData();
					callbackObj = data.getString("callbackObj");
					callbackOk = data.getString("callbackOk");
					callbackCancel = data.getString("callbackCancel");
					OpenDeviceApnImp(callbackObj, callbackOk, callbackCancel);
					break;
					
				case HANDLER_SHOW_MESSAGE_BOX:
					data = msg.getData();
					action = data.getInt("action");
					title = data.getString("title");
					content = data.getString("content");
					String ok = data.getString("ok");
					String cancel = data.getString("cancel");
					cbObj = data.getString("cbObj");
					cbOk = data.getString("cbOk");
					cbCancel = data.getString("cbCancel");
					showMessageBoxImp(action, title, content, ok, cancel, cbObj, cbOk, cbCancel);
					break;
				}
			}
		};
	}
	
	public void openProgressDlg(boolean show)
	{
		// Encodes the flag into arg1 as 1 or 0, because the handler tests arg1 == 1.
		Message msg = mainLooperHandler.obtainMessage(HANDLER_PROGRESS);
		msg.arg1 = show ? 1 : 0;
		mainLooperHandler.sendMessage(msg);
	}

	/**
	 * Created lazily on first use and kept, so show and dismiss act on the same dialog instance.
	 */
	private android.app.ProgressDialog progressDlg;

	/**
	 * Runs on the main thread via HANDLER_PROGRESS. Dismissing before any show creates the dialog
	 * and dismisses it without it ever appearing.
	 */
	public void openProgressDlgImp(boolean show)
	{
		if (progressDlg == null)
			progressDlg = new android.app.ProgressDialog(context);
		if (show)
			progressDlg.show();
		else
			progressDlg.dismiss();
	}

	/**
	 * Posts the path to the main thread, where installApplicationImp builds and starts the install
	 * intent.
	 */
	public void installApplication(String packageFile)
	{
		Message msg = mainLooperHandler.obtainMessage(HANDLER_INSTALL, packageFile);
		mainLooperHandler.sendMessage(msg);
	}
	
	/**
	 * Builds a view intent with the package-archive MIME type and starts the system installer. Any
	 * exception, such as a path the FileProvider cannot map, is only logged.
	 */
	public void installApplicationImp(String packageFile)
	{
		try 
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				File file = new File(packageFile);
				// The authority is the package name plus ".fileprovider", e.g.
				// "com.example.game.fileprovider". It must match the provider declared in the
				// manifest, or getUriForFile throws.
				String authority = context.getPackageName() + ".fileprovider";
				Uri apkUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, authority, file);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			}
			else
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setDataAndType(Uri.parse("file://" + packageFile), "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		}
		catch(Exception ex)
		{
			Log.v("SDKUtilAction", "installApplicationImp Error:" + ex.toString() + '\n' + ex.getStackTrace());
		}
	}

	/**
	 * Places the call directly with ACTION_CALL, which needs the CALL_PHONE permission, rather
	 * than opening the dialer.
	 */
	public void CallPhone(String text)
	{
	    Uri uri = Uri.parse("tel:"+text);   
	    Intent intent = new Intent(Intent.ACTION_CALL,uri);   
	    context.startActivity(intent);
	}
	
	public void CopyTextToClipboard(String text)
	{
		Message msg = mainLooperHandler.obtainMessage(HANDLER_COPY, text);
		mainLooperHandler.sendMessage(msg);
	}
	
	/**
	 * Writes a single plain-text item labelled "data", replacing whatever the primary clip held
	 * before.
	 */
	public void CopyTextToClipboardImp(String text)
	{
		ClipboardManager cmb = (ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));  
		ClipData clip = ClipData.newPlainText("data",text);
		cmb.setPrimaryClip(clip);
	}

	/**
	 * Unlike the copy path, this reads synchronously on the calling thread and returns only the
	 * text of the first item.
	 */
	public String CopyClipboardToText()
	{
		// Returns the four-character string "null", not a null reference, when the clipboard is
		// empty or its primary clip is not plain text.
		String result = "null";
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null && clipboard.hasPrimaryClip()
				&& clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) 
		{
			ClipData clip = clipboard.getPrimaryClip();
			ClipData.Item item = clip.getItemAt(0);
			result = item.getText().toString();
		}
		return result;
	}

	/**
	 * The three strings name the Unity receiver object and its methods. They travel in a Bundle to
	 * OpenDeviceApnImp on the main thread.
	 */
	public void OpenDeviceApn(String callbackObj, String callbackOk, String callbackCancel)
	{
		Message msg = mainLooperHandler.obtainMessage(HANDLER_OPEN_DEVICE_APN);
		Bundle data = new Bundle();
		data.putString("callbackObj", callbackObj);
		data.putString("callbackOk", callbackOk);
		data.putString("callbackCancel", callbackCancel);
		msg.setData(data);
		mainLooperHandler.sendMessage(msg);
	}

	/**
	 * Shows a fixed network-failure dialog with one button. The button reports back through
	 * UnitySendMessage with an empty argument.
	 */
	public void OpenDeviceApnImp(final String callbackObj, final String callbackOk, final String callbackCancel)
	{
		Log.d("SDKUtilAction", "OpenDeviceApnImp - " + callbackObj + " - " + callbackOk + " - " + callbackCancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络提示信息");
		builder.setMessage("无法连接到网络，请重试！"); //提示内容
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { //Ok按钮
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	UnityPlayer.UnitySendMessage(callbackObj, callbackCancel, "");
	        }

	    });

		AlertDialog diag = builder.create();
		// Back key and outside touches are disabled, so the dialog closes only through its button
		// and the callback always fires.
		diag.setCancelable(false);
		diag.setCanceledOnTouchOutside(false);
		diag.show();
	}

	/**
	 * Returns "" when no network is connected and "WIFI" for Wi-Fi. For mobile data it returns a
	 * generation label or the raw subtype name. Other connection types, such as Ethernet, also
	 * yield "".
	 */
	public String getApnType()
	{
		String type = "";
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info != null && info.isConnected())
		{
			if (info.getType() == ConnectivityManager.TYPE_WIFI) 
			{
				type = "WIFI";
			}
			else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				// The subtype name is the fallback result, kept when the switch below finds no
				// generation for the subtype.
				String typeName = info.getSubtypeName();
				type = typeName;
				Log.e("SDKUtilAction", "Network getSubtypeName : " + typeName);
				
				int subtype = info.getSubtype();
				// Maps known radio subtypes to a generation, e.g. NETWORK_TYPE_LTE gives "4G" and
				// NETWORK_TYPE_EDGE gives "2G".
				switch(subtype)
				{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
					type = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					type = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					type = "4G";
					break;
				default:
				{
					// Subtypes missing from the table are still reported as "3G" when their name
					// is one of these three standards. Any other name, e.g. "NR", is returned
					// unchanged.
					if (
							typeName.equalsIgnoreCase("TD-SCDMA") 
							|| typeName.equalsIgnoreCase("WCDMA") 
							|| typeName.equalsIgnoreCase("CDMA2000")
							)
					{
						type = "3G";
					}

					break;
				}
				}
				Log.e("SDKUtilAction", "Network getSubtype : " + subtype);
			}
		}

		Log.e("SDKUtilAction", "Network Type : " + type);
		return type;
	}

	/**
	 * Packs all eight arguments into a Bundle for showMessageBoxImp on the main thread. cbObj
	 * names the Unity receiver, and cbOk and cbCancel name its methods.
	 */
	public void showMessageBox(int action, String title, String content, String ok, String cancel, String cbObj, String cbOk, String cbCancel)
	{
		Log.d("SDKUtilAction", "showMessageBox: " + action);
		Message msg = mainLooperHandler.obtainMessage(HANDLER_SHOW_MESSAGE_BOX);
		Bundle data = new Bundle();
		data.putInt("action", action);
		data.putString("title", title);
		data.putString("content", content);
		data.putString("ok", ok);
		data.putString("cancel", cancel);
		data.putString("cbObj", cbObj);
		data.putString("cbOk", cbOk);
		data.putString("cbCancel", cbCancel);
		msg.setData(data);
		mainLooperHandler.sendMessage(msg);
	}
	
	public void showMessageBoxImp(int action, String title, String content, String ok, String cancel, String cbObj, String cbOk, String cbCancel)
	{
		Log.d("SDKUtilAction", "showMessageBoxImp: " + action + " - " + title + " - " + content + " - " + ok + " - " + cancel + " - " + cbObj + " - " + cbOk + " - " + cbCancel);
		// Only action 0 opens a dialog; any other value is logged and ignored.
		switch(action)
		{
		case 0: // alert
			openAlertDialog(title, content, ok, cancel, cbObj, cbOk, cbCancel);
			break;

		default:
			break;
		}
	}

	/**
	 * Two-button dialog that cannot be dismissed by the back key or an outside touch. Each button
	 * sends a "true" or "false" string back to Unity.
	 */
	private void openAlertDialog(String title, String message, String positiveText, String negativeText, final String cbObj, final String cbOk, final String cbCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message); //提示内容
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() { //Ok按钮
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	UnityPlayer.UnitySendMessage(cbObj, cbCancel, "true");
	        }

	    });

		builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() { //Cancel按钮
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	UnityPlayer.UnitySendMessage(cbObj, cbCancel, "false");
	        }

	    });

	    AlertDialog diag = builder.create();
		diag.setCancelable(false);
		diag.setCanceledOnTouchOutside(false);
		diag.show();
	}
	
	public String getLocalLanguage()
	{
		// Returns the language code of the current configuration locale, such as "zh" or "en".
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	private static final String TAG = "SDKUtilAction";

	/**
	 * One day in milliseconds, used as the period of repeating notification alarms.
	 */
	private static final long ALARM_REPEAT_TIME = AlarmManager.INTERVAL_DAY;
	
	/**
	 * Schedules NoticeService to start at now plus triggerTime milliseconds. triggerTime is a
	 * delay, not a wall-clock time, so 60000 fires one minute after the call.
	 */
	public void sendNotification(int noti_id, long triggerTime, String title, String text, boolean showInLockScreen)
	{
		Log.d("SDKUtilAction", "sendNotification " + noti_id + " " + triggerTime + " " + title + " " + text + " " + showInLockScreen);
		Intent intent = new Intent(context, NoticeService.class);
		intent.putExtra("title", title);  //内容标题
		intent.putExtra("message", text);//主内容
		intent.putExtra("id", noti_id);
		
		// noti_id doubles as the request code, so each id keeps its own PendingIntent.
		// FLAG_CANCEL_CURRENT replaces an earlier intent for the same id, so the new extras take
		// effect.
		PendingIntent pendingIntent = PendingIntent.getService(context, noti_id, intent, PendingIntent.FLAG_CANCEL_CURRENT); // NoticeService接收

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// showInLockScreen selects a daily repeating alarm; otherwise the alarm fires once.
		// RTC_WAKEUP wakes the device in both cases.
		if(showInLockScreen)
		{
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerTime, ALARM_REPEAT_TIME, pendingIntent);
		}
		else
		{   
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerTime, pendingIntent);
		}
	}
 
    /**
     * Undoes sendNotification for one id by cancelling the pending alarm and removing any posted
     * notification with that id.
     */
    public void cleanNotification(int noti_id)
    {  
        Log.d(TAG, "cleanNotification - id:" + noti_id);  
        //将PendingIntent从AlarmManager中取消掉  
        Intent intent = new Intent(context, NoticeService.class);  
        // PendingIntent matching ignores extras. So this intent, built without title or message,
        // still matches the one from sendNotification for the same id and component.
        PendingIntent pendingIntent = PendingIntent.getService(context, noti_id, intent, 0);    
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
        alarmManager.cancel(pendingIntent);  
        //将Notification从状态栏移除  
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
        // Removes the notification only if it was posted with noti_id as its notification id.
        notificationManager.cancel(noti_id);
    }  
    
    /**
     * The identifier helpers below delegate to CommonTool, passing the stored activity.
     */
    public String getDeviceID(){
		return CommonTool.getDeviceID(context);
    }
    
    public String getWifiMac() {
		return CommonTool.getWifiMac(context);
    }
    
    public String getIMEI(){
    	return CommonTool.getIMEI(context);
    }
    
    /**
     * Reports this process's memory as "Pss:<MB>, Private:<MB>", or "Get Memory Failed!" when the
     * service or its result is missing.
     */
    public String getMemoryInfo()
    {
    	String ret = "";
    	int pid = android.os.Process.myPid();
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	if(am == null)
    	{
    		ret = "Get Memory Failed!";
    	}
    	else
    	{
    		int[] pids = new int[1];
    		pids[0] = pid;
    		Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(pids);
    		if(memInfos == null || memInfos.length == 0)
    		{
    			ret = "Get Memory Failed!";
    		}
    		else
    		{
    			DecimalFormat df = new DecimalFormat("###,###.##");
    			// getTotalPss and getTotalPrivateDirty return kilobytes, so dividing by 1024 gives
    			// megabytes. With the pattern's grouping and at most two decimals, 159744 KB
    			// becomes "156" and 1573376 KB becomes "1,536.5".
    			String pss = df.format(memInfos[0].getTotalPss() / 1024.0f);
    			String privateDirty = df.format(memInfos[0].getTotalPrivateDirty() / 1024.0f);
    			ret = "Pss:" + pss + ", Private:" + privateDirty;
    		}
    	}
    	
		return ret;
    }
    
    public static void SystemLog(String content)
    {
    	Log.d("SDKUtilAction", content);
    }

    /**
     * Returns how many activities can handle the URL as a browsable view. 0 means nothing can open
     * it, and callers can treat any positive count as true.
     */
    public int CanOpenUrl(String url)
    {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		return activities == null? 0 : activities.size();
    }

    /**
     * Only the http, https, weixin, alipay and alipays schemes are opened. Any other URL is
     * ignored without error.
     */
    public void OpenUrl(String url)
    {
    	if(url.startsWith("http://") || url.startsWith("https://"))
    	{
	    	Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
    	}
    	else if(url.startsWith("weixin://"))
    	{
    		Intent intent = new Intent();
    		intent.setAction(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(url));
    		context.startActivity(intent);
    	}
    	else if(url.startsWith("alipay://") || url.startsWith("alipays://"))
    	{
    		Intent intent = new Intent();
    		intent.setAction(Intent.ACTION_VIEW);
    		// This branch alone adds FLAG_ACTIVITY_NEW_TASK, so the target app starts in its own
    		// task.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setData(Uri.parse(url));
    		context.startActivity(intent);
    	}
    }

    /**
     * Casts the current Unity activity, so this works only when it is a UnityPlayerMainActiviy;
     * otherwise a ClassCastException reaches the caller.
     */
    public void HideSysLuanchView()
    {
		((UnityPlayerMainActiviy) UnityPlayer.currentActivity).hideSplash();
    }

    /**
     * Moves an image into a fixed subfolder of the public Pictures directory, creating the folder
     * when absent, and names it toFileName.
     */
    public void screenShot(String fromPath, String toFileName)
    {
		String cjt = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ File.separator + "游戏截图";
		File cjtFile=new File(cjt);
		if(!cjtFile.exists()){
			cjtFile.mkdirs();
		}
		String toPath = cjt + File.separator + toFileName;
		// The source is deleted only after a successful copy, so a failed copy leaves the original
		// in place.
		if (copyFileToNewPath(toPath, fromPath))
			deleteFile(fromPath);
    }

    /**
     * Returns true only when the whole source was read and written and the output closed. A
     * missing source returns false at once, and any read or write exception leaves copied false.
     */
    private boolean copyFileToNewPath(String toPath, String fromPath)
    {
		FileInputStream in = null;
		FileOutputStream out = null;
		boolean copied = false;
		try {
			File fromFile = new File(fromPath);
			if (!fromFile.exists())
				return false;
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toPath);
			// Copies in chunks of 0x5a4 bytes. read returns -1 at end of file, which ends the
			// loop.
			byte[] buff = new byte[0x5a4];
			int len = 0;
			while(true){
				len =  in.read(buff);
				if(len ==-1){
					break;
				}
				out.write(buff, 0, len);
			}
			copied = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (in!=null){
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Flush and close run even after an earlier failure. A failure here resets copied to
			// false, so a file whose close failed is not reported as copied.
			if(out!=null)
			try {
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				copied = false;
			}
		}
		return copied;
    }

    private void galleryAddPic(String fileName)
    {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(fileName);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
    }
    
    private void deleteFile(String fileName)
    {
    	File f = new File(fileName);
    	if (f.isFile() && f.exists())
		{
    		f.delete();
		}
    }
    
    /**
     * Estimates the diagonal in inches by dividing the pixel diagonal by 160 times density. For
     * example, 1080×1920 at density 3.0 gives sqrt(1166400 + 3686400) ≈ 2202.9 px, and dividing by
     * 480 gives about 4.59 inches.
     */
    public static double getScreenInches(Activity activity)
	{
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double screenInches = Math.sqrt(x + y)/ (160 * dm.density);
        return screenInches;
    }

	/**
	 * IOS 关于判断是否是IphoneX 暂时只做判断不做处理
	 * 
	 * @return 当前平台的判断结果，无平台时为 false
	 */
	public boolean isIphoneX() {

		SDKUtilAction.getInstance().log("---DeviceUtil----isIphoneX-----1----");
		// Forwards to the platform currently selected in SDKUtilAction. With none selected, the
		// result defaults to false.
		Platform curPlatform = SDKUtilAction.getInstance().getcurPlatform();
		if (curPlatform != null) {
			SDKUtilAction.getInstance().log("---DeviceUtil----isIphoneX-----2----");
			return curPlatform.isIphoneX();
		}
		return false;
	}

	/**
	 * 由当前平台获取论坛的URL
	 */
	public void doGetForumUrl() {
		SDKUtilAction.getInstance().log("---DeviceUtil----doGetForumUrl-----1----");
		// With no current platform the request is dropped and no callback is made.
		Platform curPlatform = SDKUtilAction.getInstance().getcurPlatform();
		if (curPlatform != null) {
			SDKUtilAction.getInstance().log("---DeviceUtil----doGetForumUrl-----2----");
			curPlatform.doGetForumUrl();
		}

	}

	/**
	 * Forwards the step number to UserLostAnalysis together with the stored activity.
	 */
	public void triggerStep(int step)
	{
		UserLostAnalysis.triggerStep(context, step);
	}

	public String getVersionName()
	{
		return UserLostAnalysis.getVersionName(UnityPlayer.currentActivity);
	}

	/**
	 * Reads the static counter kept by UserLostAnalysis, so its value depends on when that class
	 * updates it.
	 */
	public long getLaunchCount()
	{
		return UserLostAnalysis.launchCount;
	}

	/**
	 * Returns 1 when the package is installed and 0 otherwise. getPackageInfo throws for an
	 * unknown name, and the catch turns that into 0.
	 */
	public int isPackageInstalled(String packagename) {
		int ret = 1;
		try {
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
			ret = pkginfo.packageName.equals(packagename) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		}
		return ret;
	}

	/**
	 * Opens WebViewActivity with the page URL, the optional post target and the post body as
	 * extras. The intent is built on the UI thread from the application context, so it is started
	 * in a new task.
	 */
	public void startWebActivity(final String url, final String postUrl, final String postData)
	{
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent mIntent = new Intent(DeviceUtil.this.context.getApplicationContext(), WebViewActivity.class);
				mIntent.putExtra("url", url);
				mIntent.putExtra("postUrl", postUrl);
				mIntent.putExtra("postData", postData);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DeviceUtil.this.context.startActivity(mIntent);
			}
		});
	}
	
	/**
	 * Initialises the X5 web engine through QbSdk, except on the YSDK and YSDKWP channels, and
	 * routes its logs through TbsLogOverride. Callbacks and failures are only logged.
	 */
	public void InitX5()
	{
		try
		{
			if(UserLostAnalysis.channelID == PlatformID.YSDK.getPlatformID() ||
			   UserLostAnalysis.channelID == PlatformID.YSDKWP.getPlatformID() )
			{
				return;
			}
			Log.v("SDKUtilAction", "X5 core init start");
			QbSdk.initX5Environment(context.getApplicationContext(),  new QbSdk.PreInitCallback() {
				@Override
				public void onViewInitFinished(boolean is_x5_web_view_enabled) {
				    Log.v("SDKUtilAction", "X5 core init:" + is_x5_web_view_enabled);
				}

				@Override
				public void onCoreInitFinished() {
				    Log.v("SDKUtilAction", "X5 core init finished");
				}
			});

			QbSdk.setTbsLogClient(new TbsLogOverride(context));
		}
		catch(Exception ex)
		{
			Log.v("SDKUtilAction", "X5 core init error:" + ex.getMessage());
		}
	}

	public void UploadUserData(String stringParam)
	{
		try{
			// Picks the role-data uploader for the current channel id. Channels without a case are
			// ignored.
			switch (UserLostAnalysis.channelID) {
				case 149: // VIVO
					submitVivoInfo(stringParam);
					break;
				case 296:  // VIVO
					submitVivoInfo(stringParam);
					break;
				case 297:	// X域
					submitXAreaUserInfo(stringParam);
					break;
				case 32:	// OPPO
					submitOPPoInfo(stringParam);
					break;
				case 294: // TT游戏中心
					submitTTGameInfo(stringParam);
					break;
				case 315: // 汉风
					submitHanFengUserinfo(stringParam);
					break;
			}
		}catch(Exception e){
			Log.v("SDKUtilAction", "UploadUserData Error:" + e.toString() + '\n'+ e.getStackTrace());
		}
	}

	/**
	 * Restarts the app by scheduling its own launch intent with AlarmManager, then finishing the
	 * activity and killing the process. The alarm must be set first, because nothing in this
	 * process runs after killProcess.
	 */
	public boolean RestartGame()
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
			PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);//重启应用的intent
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC does not wake the device. The 100 ms delay gives the process time to exit before
			// the launch intent fires.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒后重启应用
			context.finish();
			//结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}catch(Exception e)
		{
			Log.v("SDKUtilAction", "RestartGame Error:" + e.toString() + '\n'+ e.getStackTrace());
			return false;
		}
	}

	/**
	 * Runs only on the MASTERKEY channel, calling st.getInstance().openCP with a listener that
	 * logs each event type.
	 */
	public void OpenMasterKey_CP() 
	{
		if (UserLostAnalysis.channelID == PlatformID.MASTERKEY.getPlatformID()) 
		{
			try {
				st.getInstance().openCP(UnityPlayer.currentActivity, null, new XXListener() 
				{
					@Override
					public void completeHandle(int type, int code) {
						UnitySDKUtilAction.instance.log("init 广告--type: " + type + "  code: " + code);
						switch (type) {
							case 1000: // 广告请求
								if (code == 1) {
									UnitySDKUtilAction.instance.log("广告请求成功");
								} else {
									UnitySDKUtilAction.instance.log("广告请求失败");
								}
								break;
							case 2000: // 广告展示
								UnitySDKUtilAction.instance.log("广告展示");
								break;
							case 3000: // 广告点击
								// Types 3000, 4010, 4020 and 5000 each call destroy with the
								// stored activity before logging. Types 1000 and 2000 only log.
								st.getInstance().destroy(context);
								UnitySDKUtilAction.instance.log("广告点击");
								break;
							case 4010: // 点击下载
								st.getInstance().destroy(context);
								UnitySDKUtilAction.instance.log("点击下载");
								break;
							case 4020: // 跳转落地页
								st.getInstance().destroy(context);
								UnitySDKUtilAction.instance.log("跳转落地页");
								break;
							case 5000: // 广告结束
								st.getInstance().destroy(context);
								UnitySDKUtilAction.instance.log("广告结束");
								break;
							default:
								break;
						}
					}
				});
			}catch (Exception e) {

			}
		}
	}

	private void submitOPPoInfo(String jsonStr){
	}

	/**
	 * Maps the game's JSON role record to TTSDKV2.submitGameRoleInfo. Numeric fields arrive as
	 * strings and are parsed, and missing keys keep their defaults. Any parse or cast failure
	 * silently skips the submission.
	 */
	private void submitTTGameInfo(String jsonStr) {
		try {
			Hashon hs = new Hashon();
			HashMap<String, Object> map = hs.fromJson(jsonStr);

			String type = "";
			String roleId = "";
			String roleName = "";
			int roleLev = 0;
			int vipLev = 0;
			long power = 0;
			String exInfo = "";
			HashMap exInfoMap = new HashMap();

			if (map.containsKey("type")) {
				// type 1, 2 and 3 become "creat", "enter" and "upgrade"; any other value leaves
				// type as "".
				int ty = Integer.parseInt((String) map.get("type"));
				switch (ty) {
					case 1:
						type = "creat";
						break;
					case 2:
						type = "enter";
						break;
					case 3:
						type = "upgrade";
						break;
					default:
						break;
				}
			}

			if (map.containsKey("GameID")) {
				roleId = (String) map.get("GameID");
			}

			if (map.containsKey("NickName")) {
				roleName = (String) map.get("NickName");
			}

			if (map.containsKey("RoleLevel")) {
				roleLev = Integer.parseInt((String) map.get("RoleLevel"));
			}

			if (map.containsKey("CannonLevel")) {
				// CannonLevel fills the power argument. It is parsed as an int and widened to
				// long.
				power = Integer.parseInt((String)map.get("CannonLevel"));
			}

			if (map.containsKey("vipLevel")) {
				vipLev = Integer.parseInt((String)map.get("vipLevel"));
			}

			// exInfo always carries a balance, empty when userScore is missing, e.g.
			// {"balance":"1200"} or {"balance":""}.
			if (map.containsKey("userScore")) {
				exInfoMap.put("balance", (String) map.get("userScore"));
			}else{
				exInfoMap.put("balance","");
			}

			exInfo = new JSONObject(exInfoMap).toString();
			// Every role is sent with server id 0 and an empty server name.
			TTSDKV2.getInstance().submitGameRoleInfo(UnityPlayer.currentActivity,type,0,"",roleId,roleName,roleLev,vipLev,power,exInfo);
			Log.v("SDKUtilAction", "提交玩家信息：   type: " + type + " - serverid: " + 0 + " -" + " - serverName: "  + " - roleId: " + roleId + " - roleName: " + roleName + " - roleLev: " + roleLev + " - VipLev: " + vipLev + " - power: " + power +  " - exInfo: " + " " + exInfo);
		}catch(Exception E)
		{

		}
	}

	/**
	 * Sends role id, level and name to VivoUnionSDK.reportRoleInfo. The level stays a string, and
	 * missing keys are sent as "".
	 */
	private void submitVivoInfo(String jsonStr)
	{
		try {

			Hashon hs = new Hashon();
			HashMap<String, Object> map = hs.fromJson(jsonStr);

			String vv_roleId = "";
			String vv_roleLev = "";
			String vv_roleName = "";
			String vv_serverId = "";
			String vv_serverName = "";

			if (map.containsKey("GameID")) {
				vv_roleId = (String) map.get("GameID");
			}

			if (map.containsKey("NickName")) {
				vv_roleName = (String) map.get("NickName");
			}

			if (map.containsKey("RoleLevel")) {
				vv_roleLev = (String) map.get("RoleLevel");
			}

			// The server id is the platform id of PlatformID.VIVO and the server name is fixed,
			// for both channels that route here.
			vv_serverId = String.valueOf(PlatformID.VIVO.getPlatformID());

			vv_serverName = "满贯捕鱼";

			Log.v("SDKUtilAction", "vv_roleId:" + vv_roleId + " , vv_roleLev:" + vv_roleLev + " , vv_roleName:" + vv_roleName + " , vv_serverId:" + vv_serverId + " , vv_serverName: " + vv_serverName);
			VivoRoleInfo roleInfo = new VivoRoleInfo(vv_roleId, vv_roleLev, vv_roleName, vv_serverId, vv_serverName);
			VivoUnionSDK.reportRoleInfo(roleInfo);
		}catch(Exception E)
		{

		}
	}

	/**
	 * Uses the same field mapping as submitVivoInfo, but with the XAREA platform id, and delivers
	 * through BTSDKManager.setRoleData. Any failure is swallowed.
	 */
	private void submitXAreaUserInfo(String jsonStr) {
		try {
			Hashon hs = new Hashon();
			HashMap<String, Object> map = hs.fromJson(jsonStr);
			String vv_roleId = "";
			String vv_roleLev = "";
			String vv_roleName = "";
			String vv_serverId = "";
			String vv_serverName = "";

			if (map.containsKey("GameID")) {
				vv_roleId = (String) map.get("GameID");
			}

			if (map.containsKey("NickName")) {
				vv_roleName = (String) map.get("NickName");
			}

			if (map.containsKey("RoleLevel")) {
				vv_roleLev = (String) map.get("RoleLevel");
			}

			vv_serverId = String.valueOf(PlatformID.XAREA.getPlatformID());

			vv_serverName = "满贯捕鱼";

			SDKUtilAction.getInstance().log("---上传信息 获取实例 ---");
			BTSDKManager btsdkManager = BTSDKManager.getInstance(UnityPlayer.currentActivity);

			Log.v("SDKUtilAction", "vv_roleId:" + vv_roleId + " , vv_roleLev:" + vv_roleLev + " , vv_roleName:" + vv_roleName + " , vv_serverId:" + vv_serverId + " , vv_serverName: " + vv_serverName);
			btsdkManager.setRoleData(UnityPlayer.currentActivity, vv_roleId, vv_roleName, vv_roleLev, vv_serverId, vv_serverName,null);
		}catch (Exception E)
		{
		}
	}
	/**
	 * Parses all eight fields, remaps the data type and calls setSubmitparams on the current
	 * platform by reflection. Every key is required: a missing numeric key makes parseInt throw,
	 * and the outer catch silently drops the upload.
	 */
	private void submitHanFengUserinfo(String jsonStr)
	{
		try
		{
			Hashon hs = new Hashon();
			HashMap<String, Object> map = hs.fromJson(jsonStr);
			int dataType =  Integer.parseInt((String) map.get("DataType"));
			int roleLevel  = Integer.parseInt((String) map.get("RoleLevel"));
			int power = Integer.parseInt((String) map.get("Power"));
			int vip = Integer.parseInt((String) map.get("Vip"));
			int remainCoinNum = Integer.parseInt((String) map.get("RemainCoinNum"));
			String serverName = (String) map.get("ServerName");
			String roleId = (String) map.get("RoleId");
			String roleName = (String) map.get("RoleName");

			// Types 1, 2 and 3 are shifted to 2, 3 and 4, and anything else becomes 0. For
			// example, DataType "2" is sent as 3.
			switch (dataType) {
				case 1:
					dataType = 2;
					break;
				case 2:
					dataType = 3;
					break;
				case 3:
					dataType = 4;
					break;
				default:
					dataType = 0;
					break;
			}

			Log.v("SDKUtilAction", "----汉风数据上传---打印日志-----");
			Log.v("SDKUtilAction", "汉风数据上传 ：  DataType:"+dataType+",RoleLevel:"+roleLevel+",Power:"+power+",Vip:"+vip+",RemainCoinNum:"+remainCoinNum+",ServerName:"+serverName+",RoleId:"+roleId+",RoleName:"+roleName);

			try {

				// invoke calls the method on the current platform object, which must be an
				// instance of the named class. Otherwise invoke throws IllegalArgumentException
				// and the fifth failure log line is written.
				Platform mPlatform = SDKUtilAction.getInstance().getcurPlatform();

				Class<?> className = Class.forName("meltavex.utils.sdk.platform.hanFeng.HanFengPlatform");

				Log.v("SDKUtilAction", "className:" + className.getName());

				// The parameter types must match the declared signature exactly, five ints
				// followed by three Strings, or NoSuchMethodException is logged.
				Method methodName = className.getDeclaredMethod("setSubmitparams",int.class,int.class,int.class,int.class,int.class,String.class,String.class,String.class);
				Log.v("SDKUtilAction", "methodName:" + methodName.getName());
				// invoke unboxes the autoboxed ints to match the int parameters. An exception
				// thrown inside setSubmitparams arrives wrapped in InvocationTargetException.
				methodName.invoke(mPlatform,dataType,roleLevel,power,vip,remainCoinNum,serverName,roleId,roleName);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.v("SDKUtilAction", "汉风数据上传---失败1");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				Log.v("SDKUtilAction", "汉风数据上传---失败2");
			} catch (SecurityException e) {
				e.printStackTrace();
				Log.v("SDKUtilAction", "汉风数据上传---失败3");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.v("SDKUtilAction", "汉风数据上传---失败4");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.v("SDKUtilAction", "汉风数据上传---失败5");
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				Log.v("SDKUtilAction", "汉风数据上传---失败6");
			}
		}catch(Exception E)
		{

		}
	}
}
