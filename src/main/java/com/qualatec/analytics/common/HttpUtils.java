/*
 * Sends form-encoded POST requests to an address rewritten by PayNotifier.serverUrl and returns
 * the reply text, either as it is or wrapped in a Status whose enabled flag marks a reply
 * containing the code "0000". Both post methods use one HttpClient that getHttpClient builds on
 * first use and keeps in a static field. The timeouts, connection manager and any proxy chosen
 * from the network state at that first call stay for the life of the process. Reply bodies are
 * gunzipped when the server says so, then read whole as UTF-8 by readStream, which also closes the
 * stream.
 */
package com.qualatec.analytics.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qualatec.analytics.objects.Status;
import com.qualatec.common.PayNotifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtils
{
	/**
	 * Built lazily under the class lock by getHttpClient and shared by every request; null until
	 * the first post.
	 */
	private static HttpClient  httpClient = null;
	/**
	 * Set as the protocol content charset of the shared client.
	 */
	private static String contentCharset = HTTP.UTF_8;

	/**
	 * Never throws: any failure, from building the entity to reading the body, ends with enabled
	 * false and a message of the form {"err":"<exception text>"}. A 200 reply counts as a success
	 * only if its text holds "code":"0000" exactly as quoted, so a reply with spacing such as
	 * "code": "0000" counts as a failure.
	 */
	public static Status postRequest(final Context ctx,String url, String content) {
	    AgentUtils.log("qualatec", url);
	    url = PayNotifier.serverUrl(url);
		Status stats = new Status();
		HttpClient client = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);

		try {
			// Replaces the client made above with the shared one, so pooled connections and
			// timeouts come from getHttpClient.
			client = getHttpClient(ctx);
			
		   // Asks for compression, but only a gzip Content-Encoding is decoded below.
		   httppost.addHeader("Accept-Encoding", "gzip,deflate"); 
			StringEntity strentity = new StringEntity(content,"UTF-8");
			AgentUtils.log("postdata", "content="+content);
			strentity.setContentType("application/x-www-form-urlencoded");
			
			httppost.setEntity(strentity);
			HttpResponse response = client.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
		  AgentUtils.log("qualatec", status+"");
			HttpEntity entity = response.getEntity();

			InputStream in = entity.getContent();
			Header ceheader = response.getFirstHeader("Content-Encoding");
			String strResult = null;

			// The stream must be wrapped before reading, or the gzip bytes would be decoded as
			// UTF-8 text.
			if (ceheader != null
					&& ceheader.getValue().equalsIgnoreCase("gzip")) {
				
				in = new GZIPInputStream(in);
			}

			strResult = readStream(in, HTTP.UTF_8);
			switch (status) {
			case HttpStatus.SC_OK:
				// A 200 body is kept as the message whether or not it signals success.
				stats.message = strResult;
				if (null != strResult
						&& -1 != strResult.indexOf("\"code\":\"0000\""))
					stats.enabled = true;
				else
					stats.enabled = false;
				break;
			// A non-200 reply keeps its body as the message, so callers see the server's error
			// text.
			default:
				Log.e("error", strResult);
				stats.enabled = false;
				if (strResult != null) {
					stats.message = strResult;
				}
			}

		} catch (Exception e) {

			// The exception text is put into JSON so the message can be parsed like a server
			// reply.
			JSONObject msg = new JSONObject();
			try {
				msg.put("err", e.toString());
				String strcode = msg.toString();
				stats.enabled = false;
				stats.message = strcode;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		AgentUtils.log("qualatec", stats.message);
		return stats;
	}
	
	/**
	 * Sends the same request as postRequest but returns the raw body for any status code, or null
	 * if anything throws, so callers must check the body themselves.
	 */
	public static String postForResponse(final Context ctx,String url, String content) {
	    AgentUtils.log("qualatec", url);
	    url = PayNotifier.serverUrl(url);
	    String strResult = null;

		HttpPost httppost = new HttpPost(url);

		try {
			HttpClient client = getHttpClient(ctx);
			
		   httppost.addHeader("Accept-Encoding", "gzip,deflate"); 
			StringEntity strentity = new StringEntity(content,"UTF-8");
			AgentUtils.log("postdata", "content="+content);
			strentity.setContentType("application/x-www-form-urlencoded");
			
			httppost.setEntity(strentity);
			HttpResponse response = client.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
		  AgentUtils.log("qualatec", status+"");
			HttpEntity entity = response.getEntity();

			InputStream in = entity.getContent();
			Header ceheader = response.getFirstHeader("Content-Encoding");
			

			if (ceheader != null
					&& ceheader.getValue().equalsIgnoreCase("gzip")) {
				
				in = new GZIPInputStream(in);
			}

			strResult = readStream(in, HTTP.UTF_8);
				

		} catch (Exception e) {
		  AgentUtils.log("qualatec", e.toString());
		}
		return  strResult;
	}

	/**
	 * Reads the whole stream into one string in 8 KB chunks and closes the stream in every case,
	 * even when decoding fails.
	 */
	private static String readStream(InputStream is, String contentCharset)
			throws IOException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, contentCharset), 8 * 1024);
			StringWriter writer = new StringWriter();

			char[] buffer = new char[8 * 1024];
			int n = 0;
			while ((n = reader.read(buffer)) > 0) {
				writer.write(buffer, 0, n);
			}

			return writer.toString();
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one client. The connection timeout is
	 * 3 s when Wi-Fi is connected or connecting and 10 s otherwise. Socket reads time out after 4
	 * s, and waiting for a pooled connection times out after 1 s. These values and the proxy are
	 * fixed at the first call and do not follow later network changes.
	 */
	private static synchronized HttpClient getHttpClient(Context con) {
		if (httpClient == null) {

			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, contentCharset);
			HttpProtocolParams.setUseExpectContinue(params, true);

			// 设置连接超时和 Socket 超时
			ConnManagerParams.setTimeout(params, 1000);

			HttpConnectionParams.setConnectionTimeout(params,
					isWifiConnected(con) ? 3000 : 10000);
			HttpConnectionParams.setSoTimeout(params, 4000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
			schReg.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));
			
			
			// The thread-safe manager lets the shared client serve requests from several threads
			// at once.
			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			HttpHost proxy=null;
			String apn = getMobileApn(con);

						// A mobile APN with one of these names sends every request through a fixed
						// HTTP proxy on port 80; any other APN, or none, connects directly.
						if (apn != null && apn.equalsIgnoreCase("cmwap")) {
							proxy = new HttpHost("10.0.0.172", 80, "http");
						} else if (apn != null && apn.equalsIgnoreCase("uniwap")) {
							proxy = new HttpHost("10.0.0.172", 80, "http");
						} else if (apn != null && apn.equalsIgnoreCase("ctwap")) {
							proxy = new HttpHost("10.0.0.200", 80, "http");
						}
						if (proxy != null) {
					// Goes into params, which the client below is built with.
					params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			 
			httpClient = new DefaultHttpClient(conMgr, params);
		}
		return httpClient;
	}

	/**
	 * Returns the active network's extra info as the APN name only when that network's type is
	 * mobile; returns null for Wi-Fi, for no network, or on any error.
	 */
	private static String getMobileApn(Context con) {
		String apn = null;
		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null
					&& "mobile".equalsIgnoreCase(networkInfo.getTypeName())) {
				apn = networkInfo.getExtraInfo();
			}
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return apn;
	}
	
	/**
	 * Any failure, including missing Wi-Fi network info, is logged and returns false, which
	 * selects the longer connection timeout.
	 */
	private static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifiNetInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			Log.e("httpUtils.isWifiDataEnable()", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return false;
	}
}
