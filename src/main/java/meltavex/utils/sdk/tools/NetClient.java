/*
 * Wraps one AsyncHttpClient, configured with the given timeout and, when the http.proxyHost system
 * property is set, that proxy. post sends a UTF-8 body with the form content type.
 */
package meltavex.utils.sdk.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * 基于 android-async-http 的网络请求，使用系统代理设置(http.proxyHost/http.proxyPort)
 */
public class NetClient {

	//请求类型，目前只用到 HTTP
	public enum NetType {
		NetHttp
	}

	private static final String FORM_TYPE = "application/x-www-form-urlencoded";

	private final AsyncHttpClient client = new AsyncHttpClient();

	public NetClient(NetType type, int timeout) {
		client.setTimeout(timeout);
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			// A proxy host without http.proxyPort uses port 80, and a non-numeric port makes the
			// constructor throw NumberFormatException.
			client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}

	/**
	 * POST 表单数据，例如 "pack=..."
	 */
	public void post(String url, String data, ResponseHandlerInterface handler) throws UnsupportedEncodingException {
		StringEntity entity = new StringEntity(data, "UTF-8");
		//没有 Looper 的线程(如崩溃的线程)在请求线程上回调
		handler.setUsePoolThread(handler.getUseSynchronousMode());
		client.post(null, url, entity, FORM_TYPE, handler);
	}
}
