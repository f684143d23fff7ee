/*
 * Downloads the text at a given URL with a GET on its own thread. On success it sends
 * CONEXION_CORRECTA with the body as msg.obj. On any exception it sends CONEXION_ERROR with no
 * object.
 */
package com.fenroLix.io;

import android.os.Handler;
import android.os.Message;

import com.fenroLix.Utils.Tags;

import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ThreadVersion extends Thread {
	
	private Handler myHandler;
	private String mUrl;

	public ThreadVersion(Handler handler, String url) {
		myHandler = handler;
		mUrl = url;
	}
	@Override
	public void run() {
		Message msg = new Message();
		try {
			URL url = new URL(mUrl);
			HttpGet httpRequest = new HttpGet(url.toURI());
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream input = bufHttpEntity.getContent(); 
			String res = "";
			// Each byte becomes one char, so text in a multi-byte encoding is not decoded into its
			// characters.
			int c=input.read();
			while (c != -1) {
				res += (char)c;
				c=input.read();
			}
			input.close();
        	msg.what = Tags.CONEXION_CORRECTA;
        	msg.obj = res;
		} catch (Exception e) {
			msg.what = Tags.CONEXION_ERROR;
		} finally {
			// Sending from finally gives the handler one message whether the download succeeded or
			// failed.
			myHandler.sendMessage(msg);
		}
	}
}
