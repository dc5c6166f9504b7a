/*
 * Connects the Unity game layer to the UC game SDK for login, session verification, payment,
 * role-data upload, logout and exit. Requests arrive through the Platform overrides, which let the
 * base class decide whether to proceed and then call the SDK. The SDK answers asynchronously
 * through the annotated receiver methods, which report back through responseListener and curAction
 * and then clear them. Work that must run on the main looper is posted to mainLooperHandler as
 * message 0 (init), 1 (verify a login sid) or 2 (pay). Session verification then POSTs to a remote
 * endpoint on a separate thread, parses the JSON with Gson and caches accountId and nickName for
 * later getUserInfor and payment calls.
 */
package meltavex.utils.sdk.platform.uc_single;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.MD5SignUtils;

/**
 * Platform number 106 is what id() reports; login state lives in hasLogined, which the login,
 * logout and destroy paths all update.
 */
public class UCSinglePlatform extends Platform{
	//UC单机平台定义ID
	private final static int ID = 106;
	//SDK初始化所需要提供的参数，CP_ID,默认为0，游戏ID
	private int CpId = 0;
	/**
	 * Parsed from the C# side in initDevInfo, then sent both to the SDK init parameters and as
	 * game.gameId in the verification request body.
	 */
	private int GameId;
	private int ServerId = 0;
	//apiKey是对于产品的验证码
	private String apiKey;
	//是否已登录,默认还未登录过
	private boolean hasLogined = false;
	//是否重复创建Activity
	private boolean mRepeatCreate = false;
	//拉活信息
	private String pullupInfo;
	//本地HTTP代理设置
	static boolean proxySet = false;  
	static String proxyHost = "127.0.0.1";  
	static int proxyPort = 8087; 
	
	
	/*各种配置参数*/
	//玩家的帐号ID,昵称
	private String accountId;
	/**
	 * Filled only by verifySessionTask; it stays null until a verification succeeds, and
	 * getUserInfor reports whatever is cached at that moment.
	 */
	private String nickName;
	//SDK登录的POST请求发送的URL地址
	private static String verifySessionUrl = "https://sdk.g.uc.cn/cp/account.verifySession";
	//SDK登录的POST请求信息
	private String postBody;
	
	/**
	 * Field initializers such as mainLooperHandler run after super(context), so the context they
	 * read is already set when the handler is built.
	 */
	public UCSinglePlatform(Context context) {
		super(context);
	}
		

	/**
	 * All three values must arrive as Strings; a missing or non-numeric CpId or GameId makes
	 * Integer.valueOf throw NumberFormatException before the receiver is registered. The receiver
	 * is registered before message 0 is posted, so the init success or failure events have a
	 * listener when the SDK raises them.
	 */
	@Override
	public void initDevInfo(HashMap<String, Object> info) {
		/*
		 * 此处主要用于初始化相关信息，CP_ID,GAME_ID（游戏ID）,apiKey（UC产品的验证码）
		 * */
		SDKUtilAction.getInstance().log("0001.UC---进入初始化准备工作");
		//准备需要的信息，由C#传递到这在初始化
		CpId = Integer.valueOf((String)info.get("CpId"));
		GameId = Integer.valueOf((String)info.get("GameId"));
		apiKey = (String)info.get("apiKey");
		
		SDKUtilAction.getInstance().log("0001.UC---C#传递来的相关参数为CpId:="+CpId+" GameId="+GameId);
				
		// Kept for onDestroy, which skips unregistering the receiver when the activity was a
		// repeat creation.
		mRepeatCreate = UnityPlayerMainActiviy.getRepeatCreate();
		//获取拉活信息
	    Intent intent = UnityPlayer.currentActivity.getIntent();
	    // The launching intent's data URI as a string; it is null when the activity was started
	    // without data.
	    pullupInfo = intent.getDataString();
	
		//初始化准备工作已完成，开始初始化SDK
	    //初始化监听
	    UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver);
		//Unity调用SDK可能不在主线程中,可通过handler切换.
		mainLooperHandler.sendEmptyMessage(0);
		
	   
	}
	
	
	/**
	 * -------------------------平台信息---------------------
	 */
	@Override
	public int id() {
		return ID;
	}

	@Override
	public int version() {
		return 1;
	}
	
	@Override
	public boolean isInstalled() {		
		return true;
	}
	
	/**
	 * Login only starts when the base class accepts the request; the outcome comes later through
	 * event 4 (sid received) or event 5 (login closed), not through this return value.
	 */
	@Override
	public boolean authorize(HashMap<String, Object> params,ISDKResponseListener listener) {	
		SDKUtilAction.getInstance().log("UC---授权登录");
		boolean auth = super.authorize(params,listener);		
		if (auth) {
		//在此执行SDK的登录函数，并在登录成功中开始获取数据等
			loginUCSDK();
		}
		return auth;
	}
	
	/**
	 * Sends the accountId and nickname cached by the last successful verification; both are null
	 * if none has completed. The three fields the SDK does not supply are sent as empty strings,
	 * and the listener is cleared afterwards, so a second call needs a new request.
	 */
	@Override
	public boolean getUserInfor(String action,ISDKResponseListener listener) {
		boolean getinfor = super.getUserInfor(action,listener);
		if(getinfor){
			//登录信息OK。开始发送信息
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put("accountId", accountId);
			userInfo.put("nickname", nickName);
			//以下数据UC不提供，填入空值
			userInfo.put("city", "");
			userInfo.put("figureurl_1", "");
			userInfo.put("figureurl_2", "");
			userInfo.put("gender", "");
			//向服务器发送数据
			responseListener.onComplete(this, curAction, userInfo);
			SDKUtilAction.getInstance().log("向服务器发送信息数据成功");
			//数据发送完毕后并清除响应缓存
			clearResponseListener();	
		}
		return getinfor;
	}
	
	/**
	 * Each listed value is cast to String, so a non-String value throws ClassCastException here.
	 * notifyUrl is renamed to the callbackUrl key that doPay reads. The payment itself runs later
	 * on the main looper, and its result arrives through event 7 or 8.
	 */
	@Override
	public boolean purchase(HashMap<String, Object> params,ISDKResponseListener listener) {
		boolean pay = super.purchase(params,listener);
		SDKUtilAction.getInstance().log("是否支付:" + pay + "," + params.toString());
		if(pay){
			//开始支付
			//此处是获取数据
			
			SDKUtilAction.getInstance().log("开始支付前数据准备工作:支付数据:" + params.toString());
			Bundle payInfo = new Bundle();
			payInfo.putString("order", (String)params.get("order"));
			payInfo.putString("amount", (String)params.get("amount"));
			payInfo.putString("callbackUrl", (String)params.get("notifyUrl"));
			payInfo.putString("sign", (String)params.get("sign"));
			payInfo.putString("appname", (String)params.get("appname"));
			payInfo.putString("ProductName", (String)params.get("ProductName"));


			// Message 2 is handled by mainLooperHandler, which passes the Bundle to doPay.
			Message msg = mainLooperHandler.obtainMessage(2);
			msg.setData(payInfo);
			mainLooperHandler.sendMessage(msg);
			
		}
		return pay;
	}
	
	/**
	 * Role data is uploaded only after the base class accepts; UCSDKSubmitExtendData's true/false
	 * result is not passed back to the caller.
	 */
	@Override
	protected boolean enterGame(HashMap<String, Object> params,ISDKResponseListener listener) {
		/*
		 * UC进入游戏时需要更新用户信息到UC
		 * */
		boolean enter = super.enterGame(params,listener);	
		if (enter) {
			SDKUtilAction.getInstance().log("UC---已从服务器获取相关数据,开始向UC传递扩展数据:"+params.toString());
			UCSDKSubmitExtendData(params);
		}
		return enter;
	}
	
	/**
	 * Logout result comes back as event 13 (clears hasLogined) or event 14.
	 */
	@Override
	protected boolean leaveGame(HashMap<String, Object> params,ISDKResponseListener listener) {
		//退出游戏并注销
		boolean leave = super.leaveGame(params,listener);
		if(leave) {	
			ucSdkLogout();
		}
		return leave;
	}
	
	/**
	 * Exit result comes back as event 15, which unregisters the receiver and finishes the
	 * activity, or event 16 when the user cancels.
	 */
	@Override
	protected boolean useSDKExit(HashMap<String, Object> params,ISDKResponseListener listener) {
		//真实退出游戏
		boolean uexit = super.useSDKExit(params,listener);
		if (uexit) {	
			UCSDKExit();
		}
		return uexit;
	}
	/**
	 * -------------------------游戏生命周期---------------------
	 */
	

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// A repeated activity returns early, so the receiver stays registered and hasLogined keeps
		// its value.
		if(mRepeatCreate) {
			SDKUtilAction.getInstance().log("onDestroy is repeat activity!");
			return;
		}
		//注销监听
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
		// Nulling the field after unregistering mirrors onExit, which performs the same teardown
		// when the user confirms exit.
		sdkEventReceiver = null;
		hasLogined=false;
		SDKUtilAction.getInstance().log("游戏退出");
	}



	/**
	 * -------------------------常用函数集---------------------
	 */
	//0x001___________________________初始化SDK
	private void initUCSDK(){
		//开始初始化
		ParamInfo gameParamInfo = new ParamInfo();
		// Orientation is fixed to portrait. Success is reported through event 1; failure through
		// event 2, whose handler calls this method again.
		gameParamInfo.setGameId(GameId);
		gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gameParamInfo);
		SDKUtilAction.getInstance().log("0002.UC---初始化开始");
		try {	
			// Every failure here only logs and shows a toast; no response listener is notified,
			// since init is not tied to a pending request.
			UCGameSdk.defaultSdk().initSdk(UnityPlayer.currentActivity,sdkParams);
		}			
		catch (AliLackActivityException e) {				
				SDKUtilAction.getInstance().log("Activity对象为null:"+e.getMessage());
				Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();				
		} 
		catch (Exception e) {				
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
		}
	}
	
	//0x002__________________________登录SDK
	private void loginUCSDK(){
		// A null second argument passes no extra login parameters. If the SDK is not initialised,
		// the pending request is cancelled and init is retried, so the caller must authorize again
		// once init finishes.
		try {
			UCGameSdk.defaultSdk().login(UnityPlayer.currentActivity, null);
		} catch (AliNotInitException e) {				
			//重新初始化
			SDKUtilAction.getInstance().log("SDK初始化异常:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",Toast.LENGTH_SHORT).show();
			responseListener.onCancel(this, curAction);
			initUCSDK();
		} catch (AliLackActivityException e) {				
			SDKUtilAction.getInstance().log("Activity对象为null:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
			responseListener.onCancel(this, curAction);
			clearResponseListener();
		} catch (Exception e) {				
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
			responseListener.onCancel(this, curAction);
			clearResponseListener();
		}
	}
	
	//0x003___________________________退出SDK帐户连接
	private void ucSdkLogout(){
		// Success or failure is reported later through events 13 and 14; the not-initialised case
		// triggers a fresh init instead.
		try {
		    UCGameSdk.defaultSdk().logout(UnityPlayer.currentActivity, null);
		} catch (AliNotInitException e) {				
			//重新初始化
			SDKUtilAction.getInstance().log("SDK初始化异常:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",Toast.LENGTH_SHORT).show();
			initUCSDK();
		} catch (AliLackActivityException e) {				
			SDKUtilAction.getInstance().log("Activity对象为null:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
		} catch (Exception e) {				
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
		}
	}
	
	//0x004___________________________SDK退出
	private void UCSDKExit(){
		// The user's confirm or cancel choice arrives as event 15 or 16.
		try {
		    UCGameSdk.defaultSdk().exit(UnityPlayer.currentActivity, null);
		} catch (AliNotInitException e) {				
			//重新初始化
			SDKUtilAction.getInstance().log("SDK初始化异常:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",Toast.LENGTH_SHORT).show();
			initUCSDK();
		} catch (AliLackActivityException e) {				
			SDKUtilAction.getInstance().log("Activity对象为null:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
		} catch (Exception e) {				
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
		}
	}
	
	//0x005___________________________SDK支付流程
	private void doPay(Bundle params){
		/*
		 * 此处申明支付订单信息
		 * */
		String order ;
		String amount;
		String callBackUrl;
		String sign;//UC支付不使用此签名
		String appName;
		String productName;
		try {
			SDKUtilAction.getInstance().log("再次开始支付前数据准备工作:支付数据:" + params.toString());
		 	order = params.getString("order");
		 	// The SDK gets the amount with two decimals appended, e.g. "6" is sent as "6.00".
		 	amount = params.getString("amount")+".00";
		 	callBackUrl =  params.getString("callbackUrl");
		 	sign = params.getString("sign");
		 	appName = params.getString("appname");
			productName = params.getString("ProductName");
			// A missing product name is sent as the literal text "null" instead of a null value.
			if(productName==null){
				productName = "null";
			}
			// A missing app name falls back to a fixed default name.
			if(appName==null){
				appName = "满贯捕鱼";
			}
			SDKParams uc_payInfo = new SDKParams();
			uc_payInfo.put("app_name", appName);
			uc_payInfo.put("product_name", productName);
			uc_payInfo.put("order_amount", amount);
			uc_payInfo.put("notify_url", callBackUrl);
			//附加信息传入帐号ID，用于标记用户
			uc_payInfo.put("attach_info", accountId);
			//商户订单号
			uc_payInfo.put("cp_order_id",order);
			SDKUtilAction.getInstance().log("最后检验支付前数据准备工作:支付数据:" + uc_payInfo.toString());
			UCGameSdk.defaultSdk().pay(UnityPlayer.currentActivity, uc_payInfo);
		} catch (AliNotInitException e) {				
			SDKUtilAction.getInstance().log("SDK初始化异常:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",Toast.LENGTH_SHORT).show();
			initUCSDK();
		}catch (IllegalArgumentException e) {				
			SDKUtilAction.getInstance().log("支付订单出错:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
		}catch (AliLackActivityException e) {				
			SDKUtilAction.getInstance().log("Activity对象为null:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();	
		} catch (Exception e) {				
			SDKUtilAction.getInstance().log("调用SDK接口的未知错误:"+e.getMessage());
			Toast.makeText(UnityPlayer.currentActivity, "出现未知错误，请稍后再试或重启游戏",Toast.LENGTH_SHORT).show();
		}
	}
	
	//0x006___________________________上传SDK扩展信息
	private boolean UCSDKSubmitExtendData(HashMap<String, Object> map){
		try {
			SDKParams uc_infoPM = new SDKParams();
			
			// Game-side keys are mapped to SDK names: gameID to roleId, nickName to roleName,
			// channel to zoneName. A missing or non-numeric level makes Long.parseLong throw,
			// which the catch turns into a false return without uploading anything.
			String roleId=(String) map.get("gameID");
			String roleName=(String) map.get("nickName");
			String zoneName=(String) map.get("channel");
			long roleLevel=Long.parseLong((String) map.get("level"));
			
			uc_infoPM.put("roleId", roleId); 								 //uc登录的角色ID	
			uc_infoPM.put("roleName", roleName);                    //用户所在区服角色名称
			uc_infoPM.put("roleLevel", roleLevel);			 							 //用户所在游戏中的角色等级
			// -1 marks an unknown role creation time.
			uc_infoPM.put("roleCTime", -1l);			 							 //游戏角色创建时间，未知时为-1
			uc_infoPM.put("zoneId", "不存在");  						 							 //所在游戏服务器编号
			uc_infoPM.put("zoneName", zoneName); 							 //所在游戏区服名称
			SDKUtilAction.getInstance().log("UC---扩展数据拼接完毕:"+uc_infoPM.toString());
			
			UCGameSdk.defaultSdk().submitRoleData(UnityPlayer.currentActivity,uc_infoPM);
			SDKUtilAction.getInstance().log("UC---上传UC扩展数据成功:"+uc_infoPM.toString());
			return true;				
		} catch (Exception e) {			
			SDKUtilAction.getInstance().log("上传扩展数据错误"+e.getMessage());
		}
		return false;		
	}
		
	
	/**
	 * -------------------------SDK监听---------------------
	 */
	//用于接收处理SDK的响应（获取返回信息）并在此处续接操作
	SDKEventReceiver sdkEventReceiver = new SDKEventReceiver() {
		
		//初始化成功
		@Subscribe(event = 1)
		private void onInitSucc() {
			// The SDK calls each method of this receiver by the event number in its @Subscribe
			// annotation, so the numbers, not the method names, decide which handler runs.
			SDKUtilAction.getInstance().log("0002.UC---初始化完毕");
		}
		
		//初始化失败
		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			//此处UC初始化失败,提示后重新初始化
			SDKUtilAction.getInstance().log("SDK初始化异常:"+msg);
			Toast.makeText(UnityPlayer.currentActivity, "资源尚未准备完毕，出现错误，请稍后再试",Toast.LENGTH_SHORT).show();
			// Each init failure starts a new init attempt straight away.
			initUCSDK();
		}
		
		//登录成功
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
		    //此处UC成功登录，通知SDK执行登录后的相关操作
		    SDKUtilAction.getInstance().log("0003.UC---登录成功,进行相关准备工作");
			SDKUtilAction.getInstance().log("---获取Sid:" + sid);
		    // An empty or null sid ends here, before hasLogined is set and before any verification
		    // request is built.
		    if(sid==null || sid.length()==0){
		    	SDKUtilAction.getInstance().log("---获取Sid:因Sid为空或空值，结束");
		    	return;
		    }
		    // Setting the flag before posting means a later event 5 from the login UI closing is
		    // ignored by onLoginFailed instead of cancelling this login.
		    hasLogined = true;
		    //获取帐号ID和昵称
		    Bundle params = new Bundle();
		    params.putString("Sid", sid);
		    // Message 1 makes the main-looper handler build the signed request body and start the
		    // verification thread.
		    Message msg = mainLooperHandler.obtainMessage(1);
			msg.setData(params);
	        mainLooperHandler.sendMessage(msg);
		    
		}
		
		//登录失败或登录界面关闭
		@Subscribe(event = 5)
		private void onLoginFailed(String msg) {
			SDKUtilAction.getInstance().log("---登录界面关闭");
			// A close event that follows a successful login is not a cancellation, so the request
			// is left for verification to complete.
			if(hasLogined)return;
			Toast.makeText(context, "登录取消",Toast.LENGTH_SHORT).show();
			SDKUtilAction.getInstance().log("---登录界面取消"+msg);
			responseListener.onCancel(UCSinglePlatform.this, curAction);
			clearResponseListener();
		}
		
		//注销成功
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			// Cleared so the next login UI close is again treated as a cancellation by
			// onLoginFailed.
			hasLogined = false;
			SDKUtilAction.getInstance().log("--注销成功:");
			
		}
		
		//注销失败
		@Subscribe(event = 14)
		private void onLogoutFailed() {
			SDKUtilAction.getInstance().log("--注销失败:");
		}
		
		//确认退出
		@Subscribe(event = 15)
		private void onExit(String msg) {
			// The receiver removes itself here, before finishing the activity.
			UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
			sdkEventReceiver = null;
			SDKUtilAction.getInstance().log("---退出成功:"+msg);
			UnityPlayer.currentActivity.finish();
		}
		
		//取消退出
		@Subscribe(event = 16)
		private void  onExitCanceled(String msg) {
			SDKUtilAction.getInstance().log("---取消退出:"+msg);
		}
		
		/**
		 * 订单创建成功回调，并不代表充值成功
		 * 
		 * @param data 回调数据，其中"response"为订单信息
		 */
		@Subscribe(event = 7)
		private void onPaySucc(Bundle data) {
			SDKUtilAction.getInstance().log("UC返回用户订单创建成功回调，非充值成功："
					+ " callback data = " + data.getString("response"));
			
			// Only a non-null "response" completes the request, with an empty result map;
			// otherwise the listener stays pending. The "result" value written into data is not
			// read later in this code.
			String uc_PayStatus = data.getString("response");
			data.putString("result", "00");//状态默认为00，表明成功执行
			if(uc_PayStatus !=null){
				
				if(responseListener!=null){
					HashMap<String,Object> map = new HashMap<String,Object>();
					responseListener.onComplete(UCSinglePlatform.this, curAction, map);
				}
				clearResponseListener();	
			}
			
		}
		
		//用户取消支付
		@Subscribe(event = 8)
		private void onPayFail(String result) {
			SDKUtilAction.getInstance().log("得到取消支付回调:"+result);
	
			// The null check lets a late cancel event arrive after the listener was already
			// cleared.
			if(responseListener!=null){
				responseListener.onCancel(UCSinglePlatform.this, curAction);
			}		
			clearResponseListener();
		}	
	};
	
	/*
	 * ---------------多线程处理类--------------------
	 */
	
	//Handler对应的looper是主线程的,SDK初始化等操作在主线程执行
	private Handler mainLooperHandler = new Handler(this.context.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 runs SDK init, 1 verifies a login sid, 2 starts a payment; any other code
			// is ignored.
			switch(msg.what){
			case 0:
				//开始初始化
				initUCSDK();
				break;
			case 1:			
				Bundle param = msg.getData();
				if(param==null){
					SDKUtilAction.getInstance().log("登录无法完成,bundle为空,无法向UC发送sid");
					return;
				}
				String sid = param.getString("Sid");
				// The body is built on the main looper, but the network call runs on a new thread,
				// since Android does not allow network access on the main thread.
				final String body = getRequestBody(sid);
				
				
				//开始POST请求并处理
				if(body!=null){
					SDKUtilAction.getInstance().log("POST请求数据准备完毕,body = "+body);
					
					//在子线程中发送POST请求
					postBody = body;
					new Thread(verifySessionTask).start();	
										
				}else{
					SDKUtilAction.getInstance().log("返回body为空，无法继续操作，停止");
				}
				break;
			case 2:		
				Bundle paydata = msg.getData();
				if(paydata==null){
					SDKUtilAction.getInstance().log("支付无法完成,bundle为空,已停止支付");
					return;
				}
				doPay(paydata);
				break;
			default:
				break;
			}
			
		}
	};
	
	/*
	 * 用于二次验证,POST请求用户信息
	 */
	Runnable verifySessionTask  = new Runnable(){

		@Override
		public void run() {
			// On any network failure sendPost returns "", Gson turns that into null, and
			// user.toString() then throws NullPointerException, which the catch reports to the
			// listener through onError.
			String userInfo = sendPost(verifySessionUrl,postBody,false);
			SDKUtilAction.getInstance().log("从UC返回了用户信息，开始进行解析,userInfo="+userInfo);
			Gson gson = new Gson();
			
			try {
				UCSingleUserInfoModel user = gson.fromJson(userInfo,UCSingleUserInfoModel.class);
				SDKUtilAction.getInstance().log("测试数据是否完善"+user.toString());
				SDKUtilAction.getInstance().log("测试数据是否完善,id="+user.getid());
				SDKUtilAction.getInstance().log("测试数据是否完善,code="+user.getstate().getcode());
				SDKUtilAction.getInstance().log("测试数据是否完善,msg="+user.getstate().getmsg());
				SDKUtilAction.getInstance().log("测试数据是否完善,accountId="+user.getdata().getaccountId());
				SDKUtilAction.getInstance().log("测试数据是否完善,creator="+user.getdata().getcreator());
				SDKUtilAction.getInstance().log("测试数据是否完善,nickName="+user.getdata().getnickName());
				accountId=user.getdata().getaccountId();
				nickName=user.getdata().getnickName();
				//去掉昵称中“九游玩家”的前缀
				if(nickName.contains("九游玩家")&&nickName.length()>4){
					nickName = nickName.substring(4);
				}
				
				//向服务器发送信息数据
				HashMap<String, Object> userInfo2 = new HashMap<String, Object>();
				userInfo2.put("accountId", accountId);
				SDKUtilAction.getInstance().log("向服务器发送唯一标识accountId");
				// Only accountId goes to the listener here; the nickname is handed out later
				// through getUserInfor.
				responseListener.onComplete(UCSinglePlatform.this, curAction, userInfo2);
				//数据发送完毕后并清除响应缓存
				clearResponseListener();
				
			} catch (Exception e) {
				e.printStackTrace();
				SDKUtilAction.getInstance().log("用户数据转化失败，无法取出对应数据"+e.toString());
				if(responseListener!=null){
					responseListener.onError(UCSinglePlatform.this,curAction,new Throwable(e.toString()));
					//数据发送完毕后并清除响应缓存
					clearResponseListener();
				}	
			}
		}
		
	};
	
	/*
	 * ---------------网络请求POST处理类--------------------
	 */
	private String getRequestBody(String sid){
		// The current time in milliseconds serves as the request id.
		long serverTime = System.currentTimeMillis();
		//生成签名 "sign" = MD5("sid=" + sid + apiKey)
		String sign = MD5SignUtils.GetMD5Code("sid="+sid+apiKey);
		JSONObject data = new JSONObject();
		JSONObject game = new JSONObject();
		JSONObject body = new JSONObject();
		
		try {
			data.put("sid", sid);
			// Result shape: an object with id, data {sid}, game {gameId} and sign; JSONObject does
			// not fix the key order.
			game.put("gameId", GameId);
			body.put("id", serverTime);
			body.put("data", data);
			body.put("game", game);
			body.put("sign", sign);
			SDKUtilAction.getInstance().log("UC---post请求Body组装完毕"+body.toString());
			return  body.toString();
		} catch (Exception e) {
			SDKUtilAction.getInstance().log("UC---post请求Body组装失败,返回null");
		}
		return null;
	}
	 
	 //useProxy为true时通过本地HTTP代理发送请求
	 public static String sendPost(String url, String param,boolean useProxy) {
	        OutputStreamWriter out = null;
	        BufferedReader in = null;
	        String result = "";
	        try {
	            URL realUrl = new URL(url);
	            // 打开和URL之间的连接
	            HttpURLConnection conn;
	            // Routes through an HTTP proxy at proxyHost:proxyPort; the verification call in
	            // this class passes false.
	            if(useProxy){  
	            	Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)); 
	            	conn = (HttpURLConnection) realUrl.openConnection(proxy);
	            }else{
	            	conn = (HttpURLConnection) realUrl.openConnection();
	            }
	            
	            // 设置通用的请求属性
	            conn.setDoOutput(true);  
	            conn.setDoInput(true);  
	            conn.setRequestMethod("POST");  
	            conn.setRequestProperty("accept", "*/*");
	            conn.setRequestProperty("connection", "Keep-Alive");
	            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
	            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	            // 建立实际的连接
	            conn.connect();
	            // 获取URLConnection对象对应的输出流
	            OutputStream output = conn.getOutputStream();
	            // 将参数写入输出流
	            out = new OutputStreamWriter(output, "UTF-8");
	            out.write(param);
	            out.flush();
	            // 定义BufferedReader输入流来读取URL的响应，一行一行的读
	            InputStream input = conn.getInputStream();
	            in = new BufferedReader(new InputStreamReader(input));
	            String line;
	            // readLine strips line terminators, so a multi-line response comes back as one
	            // line with no separators.
	            while ((line = in.readLine()) != null) {
	                result += line;}

	        } catch (Exception e) {
	        	SDKUtilAction.getInstance().log("UC---发送 POST 请求出现异常！" + e.toString());
	        }
	        // 使用finally块来关闭输出流、输入流
	        finally {
	            // Each stream is closed only if it was opened, so a failure before opening still
	            // reaches the return.
	            try {
	                if (out != null) {
	                    out.close();}
	                if (in != null) {
	                    in.close();}
	            } catch (IOException ex) {
	            	SDKUtilAction.getInstance().log("UC---发送 POST 关闭输入输出流失败"+ex.toString());
	            }
	        }
	        return result;
	    }
	
}
