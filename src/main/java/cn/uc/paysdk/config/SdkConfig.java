package cn.uc.paysdk.config;

/**
 * 编译期配置
 */
public class SdkConfig {

    /**
     * 发布版本不打开调试日志
     */
    public static final boolean DEBUG = false;
}
