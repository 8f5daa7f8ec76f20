/*
 * Sends encrypted, signed form fields together with image files as one multipart POST. The fields
 * are built on the calling thread by HttpPostNoFile.encrypt. A new thread then writes the body,
 * reads the reply and posts the outcome to the main looper, so listener methods run on the main
 * thread. onSuccess gets the body only for response code 200.
 */
package cn.sh.ideal.posthttp;

import android.os.Handler;
import android.os.Looper;

import cn.sh.ideal.util.Lg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 带附件的加密请求：表单字段 data、sign（同 HttpPostNoFile）与 0~3 个文件一起作为一个 multipart 请求在子线程提交，结果回到主线程
 */
public class HttpPostFile {

	private static final String BOUNDARY = "-----------------------------UPDATEIMAGE";
	private static final int TIMEOUT = 10000;

	private PostListener listener;

	public interface PostListener {
		void onSuccess(String result);

		void onError(String result);
	}

	public HttpPostFile(PostListener listener) {
		this.listener = listener;
	}

	public void Uploadpost(final List<File> files, JSONObject param, final String url) throws IOException {
		final Map<String, String> params = HttpPostNoFile.encrypt(param);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when the request fails before a response code is read, which sends the
				// exception message to onError.
				int code = -1;
				String content;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					// Each field becomes a text part opened by two dashes and the boundary; a null
					// value is sent as an empty string.
					for (String key : params.keySet()) {
						String value = params.get(key) == null ? "" : params.get(key);
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
								+ "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + value + "\r\n").getBytes("utf8"));
					}
					// Files are named file1, file2 and so on in list order; each is read wholly
					// into memory and labeled image/jpeg whatever its content.
					for (int i = 0; i < files.size(); i++) {
						File file = files.get(i);
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + (i + 1) + "\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("utf8"));
						out.write(Files.readAllBytes(file.toPath()));
						out.write("\r\n".getBytes());
					}
					out.write(("--" + BOUNDARY + "--\r\n").getBytes());
					out.close();
					code = connection.getResponseCode();
					// Non-200 replies are read from the error stream, which can be null when there
					// is no body; the loop guards for that, giving an empty string.
					InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					for (int n; in != null && (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					content = body.toString("utf8");
				} catch (IOException e) {
					Lg.e("HttpPostFile " + e);
					content = e.getMessage();
				}
				final int responseCode = code;
				final String result = content;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (responseCode == 200) {
							listener.onSuccess(result);
						} else {
							listener.onError(result);
						}
					}
				});
			}
		}).start();
	}
}
