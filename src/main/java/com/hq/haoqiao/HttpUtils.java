/*
 * Opens a fixed web address and, when the response is HTTP 200, reads the body as UTF-8 text one
 * character at a time. The reader and the connection are closed in finally blocks, and any
 * exception is printed and swallowed.
 */
package com.hq.haoqiao;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	protected void urlConn(){
		try{
			URL url = new URL("http://www.travelsite.example/");
			HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
			try {
				if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStreamReader isr = new InputStreamReader(
							httpconn.getInputStream(),"utf-8");
					String content = "";
					int ch;
					try {
						while((ch = isr.read()) != -1){
							content += (char)ch;
						}
					} finally {
						isr.close();
					}
				}
			} finally {
				httpconn.disconnect();
			}
	}catch (Exception e) {
		e.printStackTrace();
	}
		
	}	
}
