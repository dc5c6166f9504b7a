/*
 * Shows a full-screen WebView that either posts to the postUrl extra or loads the url extra.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

/**
 * 网页界面：打开 url，或向 postUrl 提交 postData
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);

		Intent intent = getIntent();
		String postUrl = intent.getStringExtra("postUrl");
		// A non-empty postUrl takes precedence over url. For postData "a=1" the body is those
		// UTF-8 bytes, and a missing postData posts an empty body.
		if (!TextUtils.isEmpty(postUrl)) {
			String postData = intent.getStringExtra("postData");
			webView.postUrl(postUrl, postData == null ? new byte[0] : postData.getBytes(StandardCharsets.UTF_8));
		} else {
			webView.loadUrl(intent.getStringExtra("url"));
		}
	}
}
