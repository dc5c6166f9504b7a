/*
 * Immutable holder for the string data delivered to onSuccessful.
 */
package cn.uc.paysdk.face.commons;

/**
 * 成功回调的结果数据
 */
public class Response {

    private final String data;

    public Response(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
