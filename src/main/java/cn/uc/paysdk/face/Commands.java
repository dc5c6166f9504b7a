/*
 * The command values accepted by IDispatcher.invoke.
 */
package cn.uc.paysdk.face;

/**
 * 壳调用核心插件的命令
 */
public enum Commands {
    CheckAndDownload, InitSdk, JsPay, Pay, ExitSdk
}
