/*
 * Turns an HTTP response body into a JSONObject or JSONArray, using BasicResponseHandler to read
 * the body as a string first.
 */
package lb.android.shared.network;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONResponseHandler extends BasicResponseHandler {

	public JSONObject handleJSONResponse(HttpResponse response) {
		JSONObject json = null;
		String res = null;
		// An error status, read failure or malformed JSON is swallowed and null is returned, so
		// callers must check for null.
		try {
			res = super.handleResponse(response);
			json = new JSONObject(res);
		} catch (Exception e) {
			
		}
		return json;
	}
	
	public JSONArray handleJSONArrayResponse(HttpResponse response) {
		JSONArray arr = null;
		String res = null;
		try {
			res = super.handleResponse(response);
			arr = new JSONArray(res);
		} catch (Exception e) {
			
		}
		return arr;
	}
}
