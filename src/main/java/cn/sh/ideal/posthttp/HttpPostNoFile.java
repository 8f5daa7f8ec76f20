/*
 * Posts encrypted, signed form fields from a background thread and hands the reply to a listener
 * on the main thread. Each constructor fills only one listener field. An instance made with
 * PostListener serves Uploadpost, and one made with PostByteListener serves UploadpostByte.
 * encrypt and post are package-private, so HttpPostFile and HttpPostNoRsa reuse them.
 */
package cn.sh.ideal.posthttp;

import android.os.Handler;
import android.os.Looper;

import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.rsa.Encrypt;
import cn.sh.ideal.util.HTTPConnector;
import cn.sh.ideal.util.KeyValuePair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加密请求：请求体经 rsa.Encrypt 加密（data）并签名（sign）后在子线程提交，结果回到主线程
 */
public class HttpPostNoFile {

	/**
	 * Passed to HTTPConnector.transfer as its retry argument on both paths.
	 */
	private static final int RETRY = 2;

	private PostListener listener;
	private PostByteListener byteListener;

	public interface PostListener {
		void onSuccess(String result);

		void onError(String result);
	}

	public interface PostByteListener {
		void onSuccess(byte[] result);

		void onError(String result);
	}

	public HttpPostNoFile(PostListener listener) {
		this.listener = listener;
	}

	public HttpPostNoFile(PostByteListener listener) {
		this.byteListener = listener;
	}

	public void Uploadpost(JSONObject param, String url) throws IOException {
		post(encrypt(param), url, listener);
	}

	/**
	 * 回复内容按原始字节交回（附件流），先下载到缓存文件
	 */
	public void UploadpostByte(JSONObject param, final String url) throws IOException {
		final Map<String, String> params = encrypt(param);
		// Created on the calling thread, so a failure to make it surfaces as the declared
		// IOException before any network work starts.
		final File file = File.createTempFile("annex", null, HotlineApplication.getIns().getCacheDir());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final KeyValuePair<Integer, String> reply = HTTPConnector.transfer(HotlineApplication.getIns(), url,
						"POST", params, null, file.getPath(), null, null, RETRY, true);
				byte[] bytes = null;
				try {
					// 下载完成时 transfer 返回 null
					bytes = reply == null ? Files.readAllBytes(file.toPath()) : null;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Deleted on every path, once the bytes, if any, are in memory.
				file.delete();
				final byte[] result = bytes;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							byteListener.onSuccess(result);
						} else {
							// A null reply with no bytes means the download finished but the file
							// could not be read; that is reported as an empty message.
							byteListener.onError(reply == null ? "" : reply.getValue());
						}
					}
				});
			}
		}).start();
	}

	static Map<String, String> encrypt(JSONObject param) {
		Encrypt encrypt = new Encrypt(param);
		// Insertion order keeps data ahead of sign in the form body.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("data", encrypt.afterencrypt());
		params.put("sign", encrypt.sign());
		return params;
	}

	/**
	 * 在子线程提交表单，响应码 200 时把内容交给 onSuccess，否则交给 onError
	 */
	static void post(final Map<String, String> params, final String url, final PostListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final KeyValuePair<Integer, String> reply = HTTPConnector.transfer(HotlineApplication.getIns(), url,
						"POST", params, null, null, null, null, RETRY, false);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The key is the response code; only 200 counts as success, and the value
						// goes to the listener either way.
						if (reply.getKey() == 200) {
							listener.onSuccess(reply.getValue());
						} else {
							listener.onError(reply.getValue());
						}
					}
				});
			}
		}).start();
	}
}
