/*
 * Holds one HTTP answer: the status code and the raw body bytes. The constructor sets them once
 * into final fields, and the getters return them as given.
 */
package cn.uc.paysdk.common.net.http;

/**
 * HTTP应答: 状态码与应答体
 */
public class HttpResponse {

    private final int statusCode;
    private final byte[] body;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }
}
