/*
 * A background Service that returns no binder, so it can only be started, not bound.
 */
package cn.uc.paysdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SDK后台服务, 初始化成功后启动, exitSDK时停止
 */
public class SDKService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // 只以startService方式运行, 不提供绑定
        return null;
    }
}
