/*
 * Reuses ThreadConexion's run and replaces only fetch, so GET replies reach the handler with the
 * same what codes.
 */
package com.fenroLix.io;

import android.os.Handler;

import java.io.IOException;

/**
 * ThreadConexion over a GET. Connector.getDataGET answers "" when the request failed, so an empty
 * reply is reported as what -1.
 */
public class ThreadConexionGET extends ThreadConexion {

	public ThreadConexionGET(Handler handler, String data, String url) {
		super(handler, data, url);
	}

	@Override
	protected String fetch(String data, String url) throws Exception {
		String res = Connector.getDataGET(data, url);
		// Throwing sends the empty reply into run's catch.
		if (res.equals("")) {
			throw new IOException("No answer from " + url);
		}
		return res;
	}
}
