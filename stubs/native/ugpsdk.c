/*
 * Stand-in for UC's native library libugpsdk (not to be had): the JNI natives of
 * cn.uc.paysdk.common.utils.NativeApi that the shell calls. Initialize reports success (0);
 * signData, validData and vaildData hand the given data through unchanged (no signing).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_cn_uc_paysdk_common_utils_NativeApi_Initialize(JNIEnv *env,
        jclass clazz, jobject ctx, jobject bundle, jobject manager, jstring soFullPath)
{
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_cn_uc_paysdk_common_utils_NativeApi_signData(JNIEnv *env,
        jclass clazz, jint requestId, jbyteArray data, jint valid)
{
    return data;
}

JNIEXPORT jbyteArray JNICALL Java_cn_uc_paysdk_common_utils_NativeApi_validData(JNIEnv *env,
        jclass clazz, jint requestId, jbyteArray data, jint param)
{
    return data;
}

JNIEXPORT jbyteArray JNICALL Java_cn_uc_paysdk_common_utils_NativeApi_vaildData(JNIEnv *env,
        jclass clazz, jint requestId, jbyteArray data)
{
    return data;
}
