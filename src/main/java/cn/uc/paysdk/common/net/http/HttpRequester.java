/*
 * Sends one request body over HttpURLConnection and wraps the status code and body in an
 * HttpResponse. Callers set the URL and headers through the chained setters, call post, then call
 * close to disconnect the connection that post opened. Extra headers are applied after
 * Content-Type, so a header added with that name replaces the contentType argument.
 */
package cn.uc.paysdk.common.net.http;

import android.content.Context;

import cn.uc.paysdk.common.utils.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基于HttpURLConnection的请求
 */
public class HttpRequester {

    public enum HttpMethod {
        POST
    }

    /**
     * Insertion order is kept, and adding a name twice keeps only the last value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private HttpMethod method = HttpMethod.POST;
    private String url;
    /**
     * Set by post and kept so that close can disconnect it; it is null until post runs.
     */
    private HttpURLConnection connection;

    public HttpRequester(Context context) {
        // HttpURLConnection 自行使用系统代理, 不需要context
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public HttpRequester setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequester addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * 发送数据, 读取应答(出错状态时应答体为空)
     */
    public HttpResponse post(byte[] data, String contentType) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream os = connection.getOutputStream();
        os.write(data);
        os.close();

        // Statuses of 400 and above skip reading, so errors come back as a zero-length body rather
        // than an exception from getInputStream.
        int code = connection.getResponseCode();
        byte[] body = new byte[0];
        if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
            InputStream is = connection.getInputStream();
            body = FileUtil.InputStreamTOByte(is);
            is.close();
        }
        return new HttpResponse(code, body);
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
