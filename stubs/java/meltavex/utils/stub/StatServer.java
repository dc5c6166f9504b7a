// Stand-in for the game's statistics server (http://203.0.113.10:53288/index, not to be reached):
// a local HTTP server on 127.0.0.1 that the game reaches as its HTTP proxy (http.proxyHost/http.proxyPort),
// so it answers any path. It decrypts the form value "pack" (DES/CBC/PKCS5Padding, key and IV = the first
// 8 UTF-8 bytes of "YOUR_KEY", Base64), keeps its fields and answers the step ("type") it was given.
package meltavex.utils.stub;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stub.LocalServer;

public class StatServer extends LocalServer {
	public static final String KEY = "YOUR_KEY";
	/** The decrypted fields of each report received, oldest first. */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** Starts listening on 127.0.0.1 at a free port. */
	public StatServer() throws IOException {
		super("/", null, false);
	}

	@Override
	protected String answer(byte[] bytes) {
		String body = new String(bytes, StandardCharsets.UTF_8);
		try {
			String pack = null;
			for (String pair : body.split("&")) {
				if (pair.startsWith("pack=")) {
					pack = pair.substring(5);
				}
			}
			if (pack.indexOf('%') >= 0) {
				pack = URLDecoder.decode(pack, "UTF-8");
			}
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (String pair : decrypt(pack, KEY).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			received.add(fields);
			String type = fields.containsKey("type") ? fields.get("type") : "-1";
			return "{\"status\":1,\"data\":{\"type\":\"" + type + "\"}}";
		} catch (Exception e) {
			return "{\"status\":0,\"msg\":\"bad pack\"}";
		}
	}

	public static String decrypt(String base64, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}
}
