/*
 * Uploads a batch of log text to a remote server by HTTP POST and reports whether the server
 * accepted it. The body is signed by the native library with a random request id, and the reply is
 * checked by the same library using that id. Only a decoded reply equal to "OK", ignoring case,
 * counts as success. No network, a non-200 status or a failed check gives false.
 */
package cn.uc.paysdk.common.utils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.net.http.HttpRequester;
import cn.uc.paysdk.common.net.http.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * 支付日志上传类
 *
 */
public class LogUploadUtil {

    public static boolean postLogToRemoteServerByBatch(String log_url, String log)
            throws Throwable {
        if(!APNUtil.isNetworkAvailable(CommonVars.context)) {
            return false;
        }
        // An empty log is treated as already delivered, and nothing is sent.
        if((log != null) && (log.length() == 0)) {
            return true;
        }
        boolean result = true;
        HttpRequester mHttpRequester = null;
        try {
            mHttpRequester = new HttpRequester(CommonVars.context);
            mHttpRequester.setMethod(HttpRequester.HttpMethod.POST);

            // nextInt(10000001) gives an id from 0 to 10000000 inclusive. The same id is passed to
            // the validation call below.
            int requestId = new Random().nextInt(10000001);
            byte[] pArray = NativeApi.signData(requestId, log.getBytes("UTF-8"), 1);
            if (pArray == null) {
                throw new NullPointerException("sign parameter occur error!");
            }
            // The Host header is taken from CommonVars.LOG_SERVER, not from log_url.
            HttpResponse response = mHttpRequester.setUrl(log_url)
                    .addHeader("host",
                            getHostNameAndPort(CommonVars.LOG_SERVER))
                    .post(pArray, "binary/octet-stream");
            if(response.getStatusCode() != 200) {
                return false;
            }
            byte[] returnString = response.getBody();
            byte[] logReturn = null;
            try {
                logReturn = NativeApi.validData(requestId, returnString, 1);
            } catch (NoSuchMethodError e) {
                try {
                    logReturn = NativeApi.vaildData(requestId, returnString);
                } catch (Throwable e2) {
                }
            } catch (Throwable e) { // 若加载So失败。
            }
            // logReturn.length < 1 或者，返回字符串中包含fail 或者 != ok 都表示失败；
            if((logReturn == null) || (logReturn.length < 1)){
                result = false;
            } else {
                String postResult = new String(logReturn, "UTF-8");
                if(postResult == null) {
                    return false;
                }
                if(postResult.equalsIgnoreCase("fail")
                        || ("OK".equalsIgnoreCase(postResult) == false)) {
                    result = false;
                }
            }
        } finally {
            if(mHttpRequester != null) {
                mHttpRequester.close();
            }
        }
        return result;
    }

    public static String getHostNameAndPort(String url) {
        String result = "";
        try {
            URL obj = new URL(url);
            if (obj.getPort() != -1)
                result = obj.getHost() + ":" + obj.getPort();
            else
                result = obj.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
