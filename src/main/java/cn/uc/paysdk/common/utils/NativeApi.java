/*
 * Declares the entry points of a native library along with the Java-side steps that locate it:
 * choosing a per-ABI asset path, copying that asset into a file, and building a full path in the
 * app's private "libs" directory. The native methods must be bound to a loaded library before they
 * are called, or the runtime throws UnsatisfiedLinkError. LogUploadUtil calls signData and then
 * validData (or vaildData) around each log upload.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.security.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 与native相关的调用
 *
 */
public class NativeApi {

    public final static String SO_FILE_NAME = "libugpsdk.so";

    public final static String SDK_FILE_NAME = "libugpsdk.sdk";

    public final static String SDK_FILE_PATH = "libugpsdk";

    private static final String TAG = "NativeApi";

    /**
     * @param context
     *            上下文
     * @param assets
     *            sdk文件
     * @param fileName
     *            文件名
     * @return assets--->fileName
     * @Description assets转文件
     */
    public static boolean copyFileFromAssets(Context context, String assets,
            String fileName) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        boolean copyIsFinish = false;
        try {
            File file = new File(fileName);
            // An existing non-empty target is reused without comparing its contents, so a changed
            // asset is not copied again until that file is removed.
            if (file.exists() && file.length() > 0) {
                return true;
            }
            byte[] temp = new byte[1024];
            int i = 0;
            fileOutputStream = new FileOutputStream(file);
            inputStream = context.getAssets().open(assets);
            while ((i = inputStream.read(temp)) > 0) {
                fileOutputStream.write(temp, 0, i);
            }
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed copy, the partial file is deleted so that the length check above will
            // not accept it later.
            new File(fileName).delete();
        } finally {
            StreamUtil.close(fileOutputStream);
            StreamUtil.close(inputStream);
        }
        return copyIsFinish;
    }

    /**
     * 获取SO文件完整地址。应用私有目录下。
     *
     * @param context
     *            上下文
     * @return 完整路径
     */
    public static String getSoFullPath(Context context) {
        String soFullName = "";
        // getDir with mode 0 (MODE_PRIVATE) returns an app-private directory, creating it if
        // needed. The result is that directory's path plus libugpsdk.so.
        File f = context.getDir("libs", 0);
        soFullName = f.getAbsolutePath() + File.separator + SO_FILE_NAME;
        return soFullName;
    }

    /**
     * @Description 获取SO相对路径
     */
    public static String getLoadSDKPath() {
    	String ABI = Build.CPU_ABI;
        // Any ABI other than arm64-v8a or x86, such as armeabi-v7a, x86_64 or an empty value,
        // falls back to libugpsdk/armeabi/libugpsdk.sdk.
        String assetsPath = SDK_FILE_PATH + File.separator + "armeabi"
                + File.separator + SDK_FILE_NAME;
        if (!TextUtils.isEmpty(ABI)) {
            if (ABI.trim().equalsIgnoreCase("arm64-v8a")) {
                assetsPath = SDK_FILE_PATH + File.separator + "arm64-v8a"
                        + File.separator + SDK_FILE_NAME;
            } else if (ABI.trim().equalsIgnoreCase("x86")) {
                assetsPath = SDK_FILE_PATH + File.separator + "x86"
                        + File.separator + SDK_FILE_NAME;
            }
        }
        return assetsPath;
    }

    public native static byte[] vaildData(int requestId, byte[] b);

    public native static byte[] validData(int requestId, byte[] b, int param);

    public native static int writeMessage(String a, String b, String c);

    public native static int Initialize(Context ctx, Bundle bundle,
    		AssetManager manager, String soFullPath);

    /**
     * LogUploadUtil calls this with a random request id, the UTF-8 log bytes and 1, and treats a
     * null result as a signing error.
     */
    public native static byte[] signData(int requestId, byte[] obj, int valid);

    public native static String getVersion();

    public native static byte[] encode(byte[] i);

    public native static byte[] decode(byte[] i);

    public native static byte[] m9encode(byte[] i);

    public native static byte[] m9decode(byte[] i);
    
}
