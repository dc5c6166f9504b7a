/*
 * Detects changes to a module file by hashing its first and last 5 KB blocks, each Base64-encoded
 * and then MD5-hashed by SecurityUtil. The hashes are compared with digests stored in ShellConfig
 * under a key the caller passes in. When rebuild is set, or no digest is stored yet, the current
 * hashes are saved and the check passes; otherwise both must match. Files shorter than 5120 bytes
 * and I/O errors give false.
 */
package cn.uc.paysdk.init;

import android.text.TextUtils;

import cn.uc.paysdk.common.security.Base64;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.config.ShellConfig;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 模块校验器
 * 
 */
public class ModuleVerifier {

    /**
     * 一次读取最大长度
     */
    private static final int BLOCK_SIZE = 5 * 1024;

    /**
     * 验证模块的正确性
     * 
     * @param modulePath
     *            模块路径
     * @param key
     *            配置信息关键字
     * @param rebuild
     *            true:重建,false:不重建
     * @return true:校验通过,false:校验失败
     */
	@SuppressWarnings("resource")
	public static boolean verifyModule(String modulePath, String key,
			boolean rebuild) {
		boolean ret = false;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(modulePath, "r");
			long length = raf.length();
			// BLOCK_SIZE is 5 * 1024 = 5120 bytes, which is also the minimum length checked.
			if (length >= BLOCK_SIZE) {
				// 前5K块
				long end = length - BLOCK_SIZE;
				// end is length minus 5120. A 12000-byte file gives end 6880, so the tail block
				// covers bytes 6880 to 11999. An exactly 5120-byte file gives end 0, so both
				// blocks hash the same bytes.
				if (end >= 0) {
					byte[] frontBlock = new byte[BLOCK_SIZE];
					byte[] endBlock = new byte[BLOCK_SIZE];

					// The whole 5120-byte buffer is encoded even if read returns fewer bytes;
					// unread slots stay zero.
					int frontsize = raf.read(frontBlock);
					if (frontsize != -1) {
						String frontValue = Base64.encode(frontBlock);
						frontValue = SecurityUtil.md5(frontValue);

						// front - block
						if (rebuild) {
							// With rebuild set, the stored prefix digest is overwritten without
							// comparing.
							ShellConfig.savePrefixMd5(key, frontValue);
						} else {
							String matchValue = ShellConfig.getPrefixMd5(key);
							if (TextUtils.isEmpty(matchValue)) { // first
								ShellConfig.savePrefixMd5(key, frontValue);
							} else if (!matchValue.equals(frontValue)) {

								// A prefix mismatch returns before the tail is read; the finally
								// block still closes the file.
								return false;
							}
						}

						// end-block
						raf.seek(end);

						// read starts at the seek position set just above.
						int endsize = raf.read(endBlock);
						if (endsize != -1) {
							String endValue = Base64.encode(endBlock);
							endValue = SecurityUtil.md5(endValue);

							if (rebuild) {
								ShellConfig.saveSuffixMd5(key, endValue);
								ret = true;
							} else {
								String matchValue = ShellConfig.getSuffixMd5(key);
								if (TextUtils.isEmpty(matchValue)) { // first
									// A first run stores the suffix digest and accepts the file.
									ShellConfig.saveSuffixMd5(key, endValue);
									ret = true;
								} else if (matchValue.equals(endValue)) {
									ret = true;
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Stays false for short files and for a suffix mismatch.
		return ret;
	}

}
