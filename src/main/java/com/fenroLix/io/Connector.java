/*
 * Sends requests to paths under Tags.URL_SERV and returns the response body as text. getData posts
 * the given string and reports an HTTP 500 reply as the literal text "500", which the polling
 * threads test for. getDataGET sends a bodiless GET and returns an empty string when anything in
 * its try fails.
 */
package com.fenroLix.io;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.fenroLix.Utils.Tags;

public class Connector {
	
	public static String getData(String data, String _urln) throws Exception {


		URL url = new URL(Tags.URL_SERV+_urln);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-type", "application/xml;charset=UTF-8");
		connection.setRequestMethod("POST");
		DataOutputStream output = new DataOutputStream(
				connection.getOutputStream());
		// writeUTF writes a two-byte length before the text and uses modified UTF-8. The server
		// therefore receives those two bytes ahead of the XML, and data longer than 65535 encoded
		// bytes throws.
		output.writeUTF(data);
		output.close();

		BufferedReader in;
		String xml_res = "";
				// Only 500 is treated specially. For other error statuses, getInputStream throws,
				// and that exception propagates to the caller.
				if(connection.getResponseCode() != 500){
					in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			String line;
			while ((line = in.readLine()) != null) {
				// Each line gets a trailing newline, so a non-empty result ends with one.
				xml_res += line + "\n";
			}
			in.close();
			
		}else{
			xml_res = "500";
		}
		connection.disconnect();
		return xml_res;
	}
	
	public static String getDataGET(String data, String _urln) throws Exception {

		InputStream iStream = null;		 
		HttpURLConnection urlConnection = null;
		String xml_res = "";
		// Any exception inside the try is swallowed, leaving xml_res empty; only the close calls
		// in finally can throw to the caller.
		try{
			
			URL url = new URL(Tags.URL_SERV+_urln);
			// Creating an http connection to communcate with url 
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("charset", "UTF-8");
			urlConnection.setRequestMethod("GET");
			 
			// Connecting to url 
			urlConnection.connect();
			 
			// Reading data from url 
			iStream = urlConnection.getInputStream();
			 
			// Creating a bufferedreader object
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			 
			StringBuffer sb  = new StringBuffer();
			 
			String line = "";
			while( ( line = br.readLine())  != null){
				// Lines are joined without separators here, unlike getData.
				sb.append(line);
			}
			 
			xml_res = sb.toString();
			 
			br.close();

		}catch(Exception e){

		}finally{
			
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			
		}
		
		return xml_res;
	}

}
