/*
 * Checked exception carrying an integer code; the one-argument constructor leaves the code at 0.
 */
package cn.uc.paysdk.face.commons;

/**
 * SDK错误, 带错误码
 */
public class SDKError extends Exception {

    private int code;

    public SDKError(String msg) {
        super(msg);
    }

    public SDKError(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
