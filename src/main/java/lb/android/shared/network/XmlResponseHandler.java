/*
 * Hands back the raw response body stream for XML parsing.
 */
package lb.android.shared.network;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.BasicResponseHandler;

public class XmlResponseHandler extends BasicResponseHandler {

	public InputStream handleXmlResponse(HttpResponse response) {
		InputStream inputStream = null;
		try {
			// A missing entity throws here and is caught, so null is returned.
			inputStream = response.getEntity().getContent();
		} catch (Exception e) {
			
		}
		return inputStream;
	}
	
}
