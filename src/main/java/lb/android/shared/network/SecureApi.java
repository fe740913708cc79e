/*
 * Signs requests sent through BackgroundDownloader with a shared secret. A random 32-character
 * nonce goes in as "hashkey", and the hex SHA-256 of PRIVATE_HASH_KEY followed by that nonce goes
 * in as "h_result". isVerified checks the same pair in a JSON response. PRIVATE_HASH_KEY must be
 * assigned before any send, because each send method throws EmptyHashKeyException while it equals
 * "".
 */
package lb.android.shared.network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import lb.android.shared.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureApi {
	
    private static final String POST_HASHRESULT = "h_result";
    private static final String POST_HASHKEY = "hashkey";
    /**
     * Static and shared by every signing and verification call, so it must be set before the first
     * request.
     */
    public static String PRIVATE_HASH_KEY = "";
    public static HttpContext httpContext = null;
    
	private static final SecureApi INSTANCE = new SecureApi();
	

	public static void SendPostRequest(String url, 
			List<NameValuePair> postParams, BackgroundDownloadListener callback, String action) throws EmptyHashKeyException {
		if (PRIVATE_HASH_KEY.equals(""))
			throw new EmptyHashKeyException();
		
		// The signature fields are added to the caller's own list before the list is encoded into
		// the POST body.
		postParams = addSecureSignature(postParams);
		BackgroundDownloader.SendPostRequest(url, postParams, callback, action);
	}
	
	/**
	 * This overload checks the key but adds no signature fields, so the entity is sent exactly as
	 * given.
	 */
	public static void SendPostRequest(String url, 
			AbstractHttpEntity postParams, BackgroundDownloadListener callback, String action) throws EmptyHashKeyException {
		if (PRIVATE_HASH_KEY.equals(""))
			throw new EmptyHashKeyException();
		
		BackgroundDownloader.SendPostRequest(url, postParams, callback, action);
	}
	
	public static void SendRequest(String url, List<NameValuePair> params, BackgroundDownloadListener callback, String action) throws EmptyHashKeyException {
		if (PRIVATE_HASH_KEY.equals(""))
			throw new EmptyHashKeyException();

		// For GET, the added hashkey and h_result pairs end up as query-string parameters.
		params = addSecureSignature(params);
		BackgroundDownloader.SendRequest(url, params, callback, action);
	}

	/**
	 * The hash is recomputed from PRIVATE_HASH_KEY plus the response's "hashkey" and compared with
	 * its "h_result". If either field is missing, the JSONException is caught and the result is
	 * false. Empty values are rejected even when the hashes match.
	 */
	public static boolean isVerified(JSONObject response) {
		boolean verified = false;
		
		try {
			String hResult = response.getString(POST_HASHRESULT);
			String hKey = response.getString(POST_HASHKEY);
			String s = PRIVATE_HASH_KEY + hKey;
			// The computed hex is lowercased, so h_result must be lowercase hex to compare equal.
			String a = Utils.bin2hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes())).toLowerCase();

			verified = a.equals(hResult)&& !hResult.equals("") && !hKey.equals("");
		} catch (JSONException | NoSuchAlgorithmException e) {			
			e.printStackTrace();
		}

		return verified;
	}

	/**
	 * Changes the given list in place and returns that same list, so the list must accept add().
	 * Each call draws a new nonce.
	 */
	public static List<NameValuePair> addSecureSignature(
			List<NameValuePair> postParams) {
		String randomString = Utils.randomString(32);
		String hash = PRIVATE_HASH_KEY + randomString;
		
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		postParams.add(new BasicNameValuePair(POST_HASHKEY, randomString));
		postParams.add(new BasicNameValuePair(POST_HASHRESULT, Utils.bin2hex(digest.digest(hash.getBytes()))));
	
		return postParams;
	}

	public static class UnauthorizedResponse extends Exception {
		private static final long serialVersionUID = 2563281911611723552L;
	}

	public static class EmptyHashKeyException extends Exception {
		private static final long serialVersionUID = -643015460080845003L;
	}
	public static class IncorrectResponse extends Exception {
		private static final long serialVersionUID = -107585543823092631L;
	}
	public static class ApiResponseException extends Exception {
		private static final long serialVersionUID = -3382261090957089576L;
		public int code;
		public String msg;
		/**
		 * The code and msg are stored only in the public fields. Nothing is passed to the
		 * Exception superclass, so getMessage() returns null.
		 */
		public ApiResponseException(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
	}

}
