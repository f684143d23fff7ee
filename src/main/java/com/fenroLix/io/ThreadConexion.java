/*
 * run calls fetch once on this worker thread and turns its result or failure into a single Message
 * for the handler. Subclasses change only fetch, or the data and path passed to the constructor.
 */
package com.fenroLix.io;

import android.os.Handler;
import android.os.Message;

import com.fenroLix.Utils.Tags;

/**
 * Posts data to one server path. The handler gets what 0 with the reply as obj, -2 when the server
 * answered "500", and -1 when the request failed.
 */
public class ThreadConexion extends Thread {

	private Handler myHandler;
	private String mData;
	private String mUrl;

	public ThreadConexion(Handler handler, String data, String url) {
		myHandler = handler;
		mData = data;
		mUrl = url;
	}

	/**
	 * Overridden by the GET variant; any exception it throws becomes what -1.
	 */
	protected String fetch(String data, String url) throws Exception {
		return Connector.getData(data, url);
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			String res = fetch(mData, mUrl);
			// Only the exact text "500" counts as a server error; any other text is passed on as
			// the reply.
			if (res.equals("500")) {
				msg.what = Tags.SERVER_ERROR;
			} else {
				msg.what = Tags.CONEXION_CORRECTA;
				msg.obj = res;
			}
		} catch (Exception e) {
			msg.what = Tags.CONEXION_ERROR;
		}
		// Sent from the worker thread; the handler processes it on its own looper's thread.
		myHandler.sendMessage(msg);
	}
}
