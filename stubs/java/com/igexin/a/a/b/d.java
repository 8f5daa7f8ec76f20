package com.igexin.a.a.b;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.igexin.a.a.d.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's task dispatcher (not served). a(task) queues a task, d() hands the
 * queued ones to one worker thread (a HandlerThread), which runs each at its delay and then what was
 * queued meanwhile; a repeating task (A) is queued again after its run until it is stopped (z).
 */
public class d {

	private static d instance;
	private final List<a_2> queued = new ArrayList<a_2>();
	private final Handler handler;

	private d() {
		HandlerThread thread = new HandlerThread("push-dispatcher");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				run((a_2) msg.obj);
			}
		};
	}

	public static synchronized d c() {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	/** false when the task is already queued or waiting for its time. */
	public synchronized boolean a(a_2 task) {
		if (queued.contains(task) || handler.hasMessages(0, task)) {
			return false;
		}
		return queued.add(task);
	}

	public synchronized void d() {
		for (a_2 task : queued) {
			long delay = task instanceof com.igexin.a.a.d.d ? ((com.igexin.a.a.d.d) task).delay : 0;
			handler.sendMessageDelayed(handler.obtainMessage(0, task), delay);
		}
		queued.clear();
	}

	private void run(a_2 task) {
		com.igexin.a.a.d.d timed = task instanceof com.igexin.a.a.d.d ? (com.igexin.a.a.d.d) task : null;
		if (timed == null || !timed.z) {
			try {
				task.a_();
			} catch (Throwable t) {
				Log.w("push-dispatcher", "task failed", t);
			}
			if (timed != null && timed.A && !timed.z) {
				a(task);
			}
		}
		d();
	}
}
