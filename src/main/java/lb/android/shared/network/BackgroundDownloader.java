/*
 * Builds Apache HttpClient GET and POST requests and starts a new AsynchronousSender thread for
 * each one, passing it the listener, the action tag and the static httpContext. Every request made
 * here shares that one context. The send methods return as soon as the thread is started.
 */
package lb.android.shared.network;

import android.net.Uri;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.protocol.HttpContext;

public class BackgroundDownloader {
	/**
	 * Static and shared by every request sent from this class, so whatever is assigned here before
	 * a send is used by every sender started after it.
	 */
	public static HttpContext httpContext = null;

	public static void SendPostRequest(String url, 
			List<NameValuePair> postParams, BackgroundDownloadListener callback, String action) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(postParams));
		} catch (Exception e) {
		}

		new AsynchronousSender(post, callback, action, httpContext).start();
	}
	
	public static void SendPostRequest(String url, 
			AbstractHttpEntity postParams, BackgroundDownloadListener callback, String action) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(postParams);
		} catch (Exception e) {
		}

		new AsynchronousSender(post, callback, action, httpContext).start();
	}

	public static void SendRequest(String url, List<NameValuePair> params, BackgroundDownloadListener callback, String action) {
		String getParams = "";
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				getParams += params.get(i).getName() + "="+ Uri.encode(params.get(i).getValue()) + "&";
			}

			// The joiner depends on whether the URL already has a query part, so existing query
			// parameters are kept.
			if (url.indexOf("?") == -1) {
				url += "?" + getParams;
			} else {
				url += "&" + getParams;
			}
		}

		HttpGet get = new HttpGet(url);
		new AsynchronousSender(get, callback, action, httpContext).start();
	}
	
	/**
	 * Example: ("ids", [3, 5]) gives "ids[]=3&ids[]=5&". An empty list gives an empty string.
	 */
	public static String FormatArrayForPost(String arrName, List<Integer> array) {
		String result = "";
		for (Integer i: array) {
			result += arrName + "[]=" + String.valueOf(i) + "&";	
		}	
		return result;
	}	
}
