package cn.uc.paysdk.log.encoder;

import cn.uc.paysdk.log.LogEncoder;

/**
 * M9编码方式的日志编码器
 */
public class M9LogEncoder implements LogEncoder {
}
