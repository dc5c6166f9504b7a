/*
 * Static helpers for local files: recursive deletion, moving by rename, whole-file writes and
 * reads (as joined text or as Base64 of the raw bytes), a hex MD5 of a file's contents, and
 * draining an input stream into a byte array. The methods share no state, and moveFile relies on
 * delete to clear the destination before renaming. Most report failure by returning false, null or
 * an empty string after printing the stack trace. InputStreamTOByte instead lets IOException
 * propagate.
 */
package cn.uc.paysdk.common.utils;

import android.text.TextUtils;

import cn.uc.paysdk.common.security.Base64;
import cn.uc.paysdk.common.security.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtil {

	/**
	 * Deletes depth-first, removing a directory's children by recursive calls before the directory
	 * itself, since File.delete fails on a non-empty directory. A null or missing path is ignored,
	 * and failures are not reported.
	 */
	public static void delete(String path) {
		if (path == null) {
			return;
		}
		File dir = new File(path);
		if (dir == null || !dir.exists()) {
			return;
		}

		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					delete(files[i].toString());
				}
			}
		}
		dir.delete();
	}

	public static boolean moveFile(String filePathFrom, String pathTo) {
		boolean result = false;
		try {
			File pathFrom = new File(filePathFrom);
			if (pathFrom.exists()) {
				// A destination with no parent component makes getParentFile return null. The
				// resulting exception is caught below, and the method returns false.
				File parentFile = new File(pathTo).getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}

				if (parentFile.exists()) {
					// Any existing file or directory tree at the destination is cleared first,
					// because renameTo can fail when the target exists.
					delete(pathTo);
					result = pathFrom.renameTo(new File(pathTo));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 用流方式在转文件。
	 * 
	 * @param f
	 *            文件
	 * @param bArray
	 *            字节数组
	 * @return 写入出错时为false，否则为true
	 */
	public static boolean writeFile(File f, byte[] bArray) {
		FileOutputStream os = null;
		boolean flag = true;
		// The target must already exist, since this method never creates it, and it overwrites the
		// contents rather than appending.
		if (f == null || !f.exists() || bArray == null) {
			return false;
		}
		try {
			os = new FileOutputStream(f);
			os.write(bArray);
		} catch (Throwable e) {
			e.printStackTrace();
			flag = false;
		} finally {
			StreamUtil.close(os);
		}
		return flag;
	}

	/**
	 * 读取文件读成字符串
	 */
	public static String readFile2String(String filePath) {
		String result = "";
		if (TextUtils.isEmpty(filePath)) {
			return result;
		}
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			return result;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			StringBuilder builder = new StringBuilder();
			// readLine strips line terminators, so the lines are joined with no separator: a file
			// holding "a\nb" yields "ab".
			while ((tempString = reader.readLine()) != null) {
				builder.append(tempString);
			}
			result = builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(reader);
		}
		return result;
	}

	/**
	 * 文件读成byte类型
	 */
	public static String readbyteFiletoString(String filePath) {
		String result = "";
		if (TextUtils.isEmpty(filePath)) {
			return result;
		}
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			return result;
		}
		// The buffer is sized from the file length cast to int, and is filled by one read call
		// before being Base64-encoded.
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(
					file));
			bufferedInputStream.read(bytes, 0, bytes.length);
			bufferedInputStream.close();
			result = Base64.encode(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(bufferedInputStream);
		}
		return result;
	}

	public static String fileToMD5(String filePath) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			int numRead = 0;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			while ((numRead = inputStream.read(buffer)) != -1) {
				if (numRead > 0) {
					digest.update(buffer, 0, numRead);
				}
			}
			byte[] md5Bytes = digest.digest();
			StringBuilder md5Result = new StringBuilder();
			md5Result.setLength(0);
			for (int i = 0; i < md5Bytes.length; i++) {
				// Masking with 0xFF maps the signed byte to 0..255, and values under 16 get a
				// leading zero so every byte gives two hex digits. For example, byte 0x0A gives
				// "0a", so the 16-byte digest becomes 32 characters.
				int v = md5Bytes[i] & 0xFF;
				if (v < 16) {
					md5Result.append('0');
				}
				md5Result.append(Integer.toHexString(v));
			}
			return md5Result.toString();
		} catch (Exception e) {
			// Any failure, including a missing file or an unavailable MD5 algorithm, yields null
			// rather than an exception.
			return null;
		} finally {
			StreamUtil.close(inputStream);
		}
	}
	
	/**
	 * 关闭closeable对象
	 * @param obj
	 */
	public static void closeCloseable(Closeable obj) {
		try {
			if (obj instanceof Closeable && obj != null) {
				obj.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public static byte[] InputStreamTOByte(InputStream in) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);
		return outStream.toByteArray();
	}
	
}
