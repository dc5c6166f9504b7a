package cn.uc.paysdk.log;

/**
 * 日志编码器(LogContext 持有的编码方式)
 */
public interface LogEncoder {
}
