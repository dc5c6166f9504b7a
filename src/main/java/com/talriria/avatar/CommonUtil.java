/*
 * Holds the log tag for debug output and two enums that name the parameters and the outcomes of a
 * photo capture, crop and return flow.
 */
package com.talriria.avatar;

import android.util.Log;

//调试信息
public class CommonUtil {
    private static String m_strLogTag = "Rect4Avatar";

    /**
     * Every message is written at error level under the one fixed tag.
     */
    static public void Log(String strLog) {
        Log.e(m_strLogTag, strLog);
    }

    //消息处理返回参数
    static public enum ENUM_PARAM {
        eParam_ObjectName,  //送回的对象名称
        eParam_FuncName,    //送回的消息名称
        eParam_FileName     //送回的参数
    }

    //拍照获取照片返回结果
    static public enum ENUM_RESULT {
        eResult_Failed,     //拍照失败
        eResult_Camera,     //拍照成功
        eResult_Picture,    //相册照片
        eResult_Cancel,     //取消拍照
        eResult_Success,    //裁切成功
        eResult_Finish      //所有操作完成
    }
}
