// Stand-in for UC's account server (verifySession at https://sdk.g.uc.cn/cp/account.verifySession, not to be reached):
// a local HTTPS server on 127.0.0.1 that the game reaches through its HTTPS proxy (https.proxyHost/https.proxyPort),
// so it answers any path (or only verifySession's path when built on another local server). It checks sign == md5("sid=" + sid + apiKey) and answers the account of the sid.
package cn.uc.gamesdk.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import stub.LocalServer;

public class AccountServer extends LocalServer {
	private final String apiKey;
	/** The request bodies received, oldest first. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/** Starts listening on 127.0.0.1 at a free port. */
	public AccountServer(String apiKey) throws IOException {
		this(apiKey, null);
	}

	/** Answers verifySession's path on the port of another local server (one proxy for both). */
	public AccountServer(String apiKey, LocalServer host) throws IOException {
		super(host == null ? "/" : "/cp/account.verifySession", host, true);
		this.apiKey = apiKey;
	}

	@Override
	protected String answer(byte[] bytes) {
		String body = new String(bytes, StandardCharsets.UTF_8);
		received.add(body);
		try {
			JSONObject request = new JSONObject(body);
			JSONObject answer = new JSONObject();
			answer.put("id", request.opt("id"));
			JSONObject data = request.optJSONObject("data");
			String sid = data == null ? "" : data.optString("sid");
			if (sid.length() == 0 || !md5("sid=" + sid + apiKey).equals(request.optString("sign"))) {
				answer.put("state", new JSONObject().put("code", 10).put("msg", "sign error"));
				return answer.toString();
			}
			String accountId = md5("account:" + sid);
			answer.put("state", new JSONObject().put("code", 1).put("msg", "ok"));
			answer.put("data", new JSONObject().put("accountId", accountId).put("creator", "JY")
					.put("nickName", "九游玩家" + accountId.substring(0, 6)));
			return answer.toString();
		} catch (Exception e) {
			return "{\"id\":0,\"state\":{\"code\":10,\"msg\":\"params error\"}}";
		}
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
