/*
 * A single entry point takes a Commands value, its Bundle data, a Context and a listener for the
 * result.
 */
package cn.uc.paysdk.face;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * 核心插件的命令分发接口
 */
public interface IDispatcher {

    void invoke(Commands command, Bundle data, Context context,
            SDKCallbackListener listener);
}
