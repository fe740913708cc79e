/*
 * Runs one HTTP request on its own thread and reports the outcome to a listener. Both constructors
 * store the request, listener, action tag and optional context, then set 30-second connect, read
 * and connection-pool timeouts on the client. run executes the request and passes either the
 * response or the exception to the listener with the same action tag. When started with start(),
 * the callbacks run on this new thread, not on the caller's.
 */
package lb.android.shared.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Sends request in separate thread. Callback is the BackgroundDownloadListener
 * */
public class AsynchronousSender extends Thread {
	
	protected HttpUriRequest request;
    protected BackgroundDownloadListener listener;
    protected HttpContext localContext;
    
    /**
     * Each sender owns its own client, so the timeouts set in init affect only this request.
     */
    protected final DefaultHttpClient httpClient = new DefaultHttpClient();
    public static final int SOCKET_TIMEOUT = 30000;
    public static final int CONNECTION_TIMEOUT = 30000;
    /**
     * Passed back unchanged in both callbacks so one listener can tell which request finished.
     */
    protected String action = "";
    

    protected AsynchronousSender(HttpUriRequest request, BackgroundDownloadListener listener, String action) {
    	init(request, listener, action, null);
    }
    
    protected AsynchronousSender(HttpUriRequest request, BackgroundDownloadListener listener, String action, HttpContext localContext) {
    	init(request, listener, action, localContext);
    }
    
    private void init(HttpUriRequest request, BackgroundDownloadListener listener, String action, HttpContext localContext) {
    	this.request = request;
    	this.listener = listener;
    	this.action = action;
    	this.localContext = localContext;
    	
        HttpParams my_httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(my_httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(my_httpParams, SOCKET_TIMEOUT);
        // Bounds the wait for a connection from the manager's pool, reusing the connect timeout
        // value.
        ConnManagerParams.setTimeout(my_httpParams, CONNECTION_TIMEOUT);
        httpClient.setParams(my_httpParams);
    }

    @Override
    public void run() {
        try {
        	HttpResponse response;
        	if (localContext!=null)
        		response = httpClient.execute(this.request, localContext);
        	else
        		response = httpClient.execute(this.request);
        	
            // With a null listener the response is dropped silently.
            if (this.listener!=null)
            	this.listener.onResponseReceived(response, this.action);   
        } catch (Exception ex) {
            // Any exception thrown by onResponseReceived is also caught here, so a listener can
            // get both callbacks for one request.
            if (this.listener != null)
            	this.listener.onResponseFailed(ex, this.action);
        }
    }
}
