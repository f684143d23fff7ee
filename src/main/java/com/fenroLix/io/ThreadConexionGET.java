package com.fenroLix.io;

import android.os.Handler;
import android.os.Message;

/**
 * ThreadConexion over a GET. Connector.getDataGET answers "" when the request failed, so an empty
 * reply is reported as what -1.
 */
public class ThreadConexionGET extends Thread {

	private Handler myHandler;
	private String mData;
	private String mUrl;

	public ThreadConexionGET(Handler handler, String data, String url) {
		myHandler = handler;
		mData = data;
		mUrl = url;
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			String res = Connector.getDataGET(mData, mUrl);
			if (res.equals("")) {
				msg.what = -1;
			} else {
				ThreadConexion.reply(msg, res);
			}
		} catch (Exception e) {
			msg.what = -1;
		}
		myHandler.sendMessage(msg);
	}
}
