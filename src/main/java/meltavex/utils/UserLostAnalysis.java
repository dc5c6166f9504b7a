/*
 * Reports a user's progress through numbered steps, and any caught errors, to a fixed HTTP
 * endpoint. Each report is a query string that is DES-encrypted and posted as a single pack field,
 * along with the device id, device model, channel id and launch count. Channel id and launch count
 * come from setChannelIDByTxtFile and stay 0 until it is called. Server replies to step reports
 * set currentStep, which stops lower or equal steps from being sent again. Second-kind steps use
 * two maps so that each is sent once after success and never twice at the same time.
 */
package meltavex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.NetClient;

/**
 * 用户流失分析工具
 */

public class UserLostAnalysis {

    private static final String URL = "http://203.0.113.10:53288/index";
    private static final String ErrorURL = "http://203.0.113.10:53288/index";
    private static final String TAG = "SDKUtilAction";
    /**
     * Zero until setChannelIDByTxtFile runs, and it is sent as the ditch field of every report.
     */
    public static int channelID = 0;
    /**
     * Sent as the OpID field of step reports.
     */
    public static long launchCount = 0;

    /**
     * Only parseResponse changes this, from the server's reply, so the gate moves when a reply
     * arrives and not when a request is sent. It starts at -1 so that step 0 and higher pass the
     * first time.
     */
    private static int currentStep = -1;

    private static HashMap<String, Integer> step_2_Count = new HashMap<String, Integer>();           //该hashmap为了防止一些一次性的事件重复上报，即每次有此事件如果有上报过的话就不进此函数内部
    private static HashMap<String, Integer> step_2_Status = new HashMap<String, Integer>();         //该hashmap用于排除每次(开关检测时)都会重复上报的数据，即在短时间内重复上个数据，而执行完成后根据情况取消掉已经执行成功的事件


    /**
     * Call this before any report, or the reports carry 0 for both values.
     */
    public static void setChannelIDByTxtFile(Context context)
    {
        channelID = CommonTool.getChannelID(context);
        launchCount = CommonTool.getLaunchCount(context);
    }

    /**
     * Example: with currentStep -1, step 2 is posted; a reply with status 1 and data.type "2" sets
     * currentStep to 2, after which steps 0 to 2 return early and step 3 is posted. Two calls for
     * the same step made before the first reply both go out.
     */
    public static void triggerStep(Context context, int step) {
        Log.d(TAG, "UserLostAnalysis ---- triggerStep - 1 - step:" + step + ",lastStep:" + currentStep);
        if (step <= currentStep) {
            return;
        }
        try {
            // One field of the report is always sent empty, and KindID is always 8.
            String imei = CommonTool.getDeviceID(context);
            String data = String.format("Action=setUserRunoffData&KindID=%d&ditch=%d&imei=%s&type=%d&TalkingDataID=%s&DeviceType=%s&OpID=%d",
                    8,
                    channelID,
                    imei,
                    step,
                    "",
                    CommonTool.getDeviceMode(context),
                    launchCount);
            // A failure while building or encrypting the report lands in the catch and is itself
            // reported through reportCrashInfo.
            String dataPack = DES.encrypt(data, "YOUR_KEY");
            String postData = "pack=" + dataPack;
            // The second argument is 10000 for step reports and 3000 for crash reports; network
            // failures only reach onFailure, which just logs.
            NetClient netClient = new NetClient(NetClient.NetType.NetHttp, 10000);
            netClient.post(URL, postData, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.d(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + s);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.d(TAG, "UserLostAnalysis ---- triggerStep - onSuccess - " + s);
                    parseResponse(s);
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + e.getMessage());
            e.printStackTrace();
            //上报错误信息
            reportCrashInfo(e, context);
        }
    }


    /**
     * Posts the caller's URL and body unchanged, with no step gating and no encryption, yet the
     * reply still goes through parseResponse and can move currentStep.
     */
    public static void triggerStep(String url, String data) {
        Log.d(TAG, "UserLostAnalysis ---- triggerStep - 1 - url:" + url + ",data:" + data);
        try {
            NetClient netClient = new NetClient(NetClient.NetType.NetHttp, 10000);
            netClient.post(url, data, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.d(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + s);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.d(TAG, "UserLostAnalysis ---- triggerStep - onSuccess - " + s);
                    parseResponse(s);
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + e.getMessage());
            e.printStackTrace();
        }
    }

    //设置一些需要根据一些条件而进行上报的数据,但只上报一次，上报完成后自动销毁
    public static void triggerStep_2(Context context, final int step_2) {
        Log.d(TAG, "UserLostAnalysis ---- triggerStep_2 - step_2:" + step_2);
        // A key exists in step_2_Count only after a successful post, so a step that has been sent
        // is never sent again.
        if (step_2_Count.get(String.valueOf(step_2)) != null)   //如果不为空，说明已经上报完成，不需要重复上报
        {
            return;
        }
        //取得当前标记位，就算不为空，但不是1时，为执行完成状态，下面会执行到，
        //要是为1说明该事件已经执行，但还没有完成，还没有来得及设置数据
        Integer value = step_2_Status.get(String.valueOf(step_2));
        // A status of 1 means a post for this step is in flight; 0 or a missing key lets the call
        // go ahead.
        if (value != null && value == 1) {
            return;
        }
        //不管事件有没有完成，标记该数据正在执行中
        step_2_Status.put(String.valueOf(step_2), 1);

        // The step is sent in the type2 field, so the server can tell these apart from the type
        // field of triggerStep.
        try {
            String imei = CommonTool.getDeviceID(context);
            String data = String.format("Action=setUserRunoffData&KindID=%d&ditch=%d&imei=%s&type2=%d&TalkingDataID=%s&DeviceType=%s&OpID=%d",
                    8,
                    channelID,
                    imei,
                    step_2,
                    "",
                    CommonTool.getDeviceMode(context),
                    launchCount);
            String dataPack = DES.encrypt(data, "YOUR_KEY");

            String postData = "pack=" + dataPack;

            NetClient netClient = new NetClient(NetClient.NetType.NetHttp, 10000);
            netClient.post(URL, postData, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // On failure the status goes back to 0 so the next call retries, and
                    // step_2_Count stays unset.
                    Log.d(TAG, "UserLostAnalysis ---- triggerStep_2 - onFailure - " + s);
                    //上报失败，把状态设置为0，下次有机会会重新进入此函数
                    step_2_Status.put(String.valueOf(step_2), 0);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // Success sets the done marker and clears the in-flight flag; the order here
                    // does not matter, because the done check runs first.
                    Log.d(TAG, "UserLostAnalysis ---- triggerStep_2 - onSuccess - " + s);
                    //只有上报成功这，标记上报完成，之后就不会再上报
                    step_2_Count.put(String.valueOf(step_2), 1);

                    //以下做下安全标记，防止上一步的错误导致后面不能执行
                    step_2_Status.put(String.valueOf(step_2), 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "UserLostAnalysis ---- triggerStep_2 - onFailure - " + e.getMessage());
            // Errors before the post is sent also clear the in-flight flag, so a thrown exception
            // cannot block the step for good.
            step_2_Status.put(String.valueOf(step_2), 0);
            //上报错误信息
            reportCrashInfo(e, context);
        }
    }

    /**
     * Builds an error report from the throwable's full stack trace, the app version and a
     * timestamp, and posts it to the same URL as the step reports with a shorter timeout. Its own
     * failures are only logged, so a crash report never triggers another crash report.
     */
    public static void reportCrashInfo(Throwable ex, Context context) {
        Log.v(TAG, "UserLostAnalysis ---- crash report");

        try {
            String imei = CommonTool.getDeviceID(context);
            // _time is always 1 and GameID always 0; sendTimes is the local time from getTime.
            String data = String.format("Action=setGameError&_time=%d&KindID=%d&GameID=%d&ditch=%d&version=%s&sendTimes=%s&ErrorCon=%s&imei=%s",
                    1,
                    8,
                    0,
                    channelID,
                    getVersionName(context),
                    getTime(),
                    getStackInfo(ex),
                    imei);
            String dataPack = DES.encrypt(data, "YOUR_KEY");

            String postData = "pack=" + dataPack;
            final NetClient netClient = new NetClient(NetClient.NetType.NetHttp, 3000);
            netClient.post(URL, postData, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.v(TAG, "UserLostAnalysis ---- crash report success:" + s);
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.v(TAG, "UserLostAnalysis ---- crash report failure:" + s + " || " + throwable.getMessage());
                }
            });

        } catch (Exception e) {
            Log.v(TAG, "UserLostAnalysis ---- crash report error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns a 14-digit local-time string: four-digit year, then month, day, hour, minute and
     * second at two digits each.
     */
    private static String getTime() {
        Date today = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(today);
    }


    public static String getVersionName(Context context) {
        String versionName;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to read the package info, including an unknown package name, gives
            // 0.0.0.
            versionName = "0.0.0";
        }
        return versionName;
    }


    /**
     * Writes the full stack trace into an in-memory writer; an empty result or a thrown exception
     * falls back to a prefix plus the throwable's message.
     */
    private static String getStackInfo(Throwable ex) {
        String error = "";

        try {
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            ex.printStackTrace(printWriter);
            printWriter.close();
            error = info.toString();

            if (error == null || error.equals("")) {
                error = "Get stack trace had an error.This is simple info:" + ex.getMessage();
            }

        } catch (Exception e) {
            e.printStackTrace();
            error = "Get stack trace had an error.This is simple info:" + ex.getMessage();
        }

        return error;
    }

    /**
     * Expects JSON with an integer status and, when status is 1, a data object whose type holds
     * the step as a string.
     */
    private static void parseResponse(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            int status = resultJson.getInt("status");
            // Any other status leaves currentStep unchanged, and so does a missing key, since the
            // JSONException is caught.
            if (status == 1) {
                JSONObject dataJson = resultJson.getJSONObject("data");
                // This is a plain assignment, so a reply can lower currentStep as well as raise
                // it.
                currentStep = Integer.parseInt(dataJson.getString("type"));
                Log.d(TAG, "UserLostAnalysis ---- currentStep - " + currentStep);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
