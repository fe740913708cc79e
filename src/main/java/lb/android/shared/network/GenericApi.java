/*
 * Static entry points that forward request and POST calls to BackgroundDownloader, passing the
 * URL, parameters, listener and action tag through unchanged. Two exception types let callers
 * signal an unusable response or an error code and message reported by the server.
 */
package lb.android.shared.network;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.protocol.HttpContext;

public class GenericApi {

	private static final GenericApi INSTANCE = new GenericApi();
	
	public static HttpContext httpContext = null;
	
	public static void SendPostRequest(String url, 
			List<NameValuePair> postParams, BackgroundDownloadListener callback, String action) {
		BackgroundDownloader.SendPostRequest(url, postParams, callback, action);
	}
	
	public static void SendRequest(String url, List<NameValuePair> params, BackgroundDownloadListener callback, String action) {
		BackgroundDownloader.SendRequest(url, params, callback, action);
	}
	
	public static class IncorrectResponse extends Exception {
		private static final long serialVersionUID = -5985078296335190555L;
	}
	public static class ApiResponseException extends Exception {
		private static final long serialVersionUID = -2678471574182096833L;
		/**
		 * Public and set only by the constructor, so handlers read code and msg directly.
		 */
		public int code;
		public String msg;
		public ApiResponseException(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
	}
	 


}
