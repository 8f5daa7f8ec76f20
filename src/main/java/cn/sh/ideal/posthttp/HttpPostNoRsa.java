/*
 * Sends the JSON as plain text in the single form field data and reuses HttpPostNoFile.post, so
 * callbacks arrive on the main thread: onSuccess for code 200, onError otherwise.
 */
package cn.sh.ideal.posthttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 不加密的请求：请求体以明文 JSON 放在表单字段 data 中，回复为明文 JSON，结果回到主线程
 */
public class HttpPostNoRsa {

	private PostNoRsaListener listener;

	public interface PostNoRsaListener extends HttpPostNoFile.PostListener {
	}

	public HttpPostNoRsa(PostNoRsaListener listener) {
		this.listener = listener;
	}

	public void Uploadpost(JSONObject param, String url) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", param.toString());
		HttpPostNoFile.post(params, url, listener);
	}
}
