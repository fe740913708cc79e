package lb.android.shared.network;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lb.android.shared.utils.SaxXmlParser;
import lb.android.shared.utils.XmlElement;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private LoopbackServer server;

	/**
	 * Each listener takes one callback; either one records the action, and await fails the test
	 * after 10 seconds.
	 */
	static class Listener implements BackgroundDownloadListener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile String action, answer;
		volatile Exception failure;

		public void onResponseReceived(HttpResponse response, String action) {
			try {
				// A failure to read the answer is kept in failure instead of being thrown on the
				// background thread.
				answer = new JSONResponseHandler().handleResponse(response);
			} catch (Exception e) {
				failure = e;
			}
			this.action = action;
			done.countDown();
		}

		public void onResponseFailed(Exception ex, String action) {
			failure = ex;
			this.action = action;
			done.countDown();
		}

		Listener await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	/**
	 * Takes name, value, name, value...; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static List<NameValuePair> params(String... nameValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2)
			list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		return list;
	}

	/**
	 * Lower-case hex, 64 characters, of the string's bytes in the platform charset.
	 */
	private static String sha256(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes()))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static HttpResponse answer(String body) throws Exception {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new StringEntity(body));
		return response;
	}

	@After
	public void stop() {
		// The key is static, so a value left here would stop the EmptyHashKeyException checks in
		// other tests.
		SecureApi.PRIVATE_HASH_KEY = "";
		if (server != null)
			server.server.stop(0);
	}

	@Test
	public void getAndPostReachTheServerAndTheListenerGetsTheAnswer() throws Exception {
		server = new LoopbackServer("done".getBytes());

		Listener get = new Listener();
		BackgroundDownloader.SendRequest(server.url("/list?page=1"), params("a", "1", "b", "x y&z"), get, "list");
		assertEquals("done", get.await().answer);
		assertEquals("list", get.action);
		// Parameters follow the existing query after "&", each one ending in "&"; a space becomes
		// %20 and "&" becomes %26.
		assertEquals("page=1&a=1&b=x%20y%26z&", server.query);

		Listener post = new Listener();
		GenericApi.SendPostRequest(server.url("/save"), params("name", "vlk", "score", "12"), post, "save");
		assertEquals("done", post.await().answer);
		assertEquals("save", post.action);
		assertEquals("POST", server.method);
		assertEquals("name=vlk&score=12", server.body);

		Listener entity = new Listener();
		BackgroundDownloader.SendPostRequest(server.url("/raw"), new StringEntity("{\"a\":1}"), entity, "raw");
		assertEquals("done", entity.await().answer);
		assertEquals("{\"a\":1}", server.body);
	}

	@Test
	public void refusedConnectionReachesOnResponseFailed() throws Exception {
		// Binding port 0 and closing the socket gives a port with no listener, so the connection
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Listener listener = new Listener();
		GenericApi.SendRequest("http://127.0.0.1:" + closed.getLocalPort() + "/", null, listener, "ping");
		assertNotNull(listener.await().failure);
		assertEquals("ping", listener.action);
		assertNull(listener.answer);
	}

	@Test
	public void secureApiSignsRequestsOnlyWithAKeyAndVerifiesAnswers() throws Exception {
		server = new LoopbackServer("{}".getBytes());
		assertThrows(SecureApi.EmptyHashKeyException.class,
				() -> SecureApi.SendRequest(server.url("/"), params(), new Listener(), "get"));
		assertThrows(SecureApi.EmptyHashKeyException.class,
				() -> SecureApi.SendPostRequest(server.url("/"), params(), new Listener(), "post"));

		SecureApi.PRIVATE_HASH_KEY = "secret";
		// isVerified should accept h_result equal to sha256(key + hashkey), here
		// sha256("secretabc").
		JSONObject signed = new JSONObject().put("hashkey", "abc").put("h_result", sha256("secretabc"));
		assertTrue(SecureApi.isVerified(signed));	// before any request is signed
		Listener listener = new Listener();
		SecureApi.SendPostRequest(server.url("/"), params("score", "5"), listener, "post");
		listener.await();
		// The signed body is the parameters, then a 32-character hashkey, then h_result =
		// sha256(key + hashkey).
		String[] fields = server.body.split("&");
		assertEquals("score=5", fields[0]);
		String hashKey = fields[1].substring("hashkey=".length());
		assertEquals(32, hashKey.length());
		assertEquals("h_result=" + sha256("secret" + hashKey), fields[2]);

		// The same answer still verifies after a request was signed, so the check does not depend
		// on the hashkey last sent.
		assertTrue(SecureApi.isVerified(signed));
		assertFalse(SecureApi.isVerified(signed.put("h_result", sha256("otherabc"))));
	}

	@Test
	public void answersAreReadAsJsonOrXml() throws Exception {
		JSONResponseHandler json = new JSONResponseHandler();
		assertEquals(7, json.handleJSONResponse(answer("{\"score\":7}")).getInt("score"));
		assertEquals(2, json.handleJSONArrayResponse(answer("[1,2]")).length());
		// Text that is not JSON, or the wrong JSON kind, gives null rather than an exception.
		assertNull(json.handleJSONResponse(answer("<html>")));
		assertNull(json.handleJSONArrayResponse(answer("{}")));

		XmlElement root = new SaxXmlParser(new XmlResponseHandler().handleXmlResponse(
				answer("<scores><score>7</score><score>9</score></scores>"))).parse();
		// The parsed root wraps the document element, whose name comes back upper-cased.
		XmlElement scores = root.children.get(0);
		assertEquals("SCORES", scores.name);
		assertEquals(2, scores.children.size());
		assertEquals("9", scores.children.get(1).value);

		assertEquals("ids[]=1&ids[]=2&", BackgroundDownloader.FormatArrayForPost("ids", Arrays.asList(1, 2)));
	}
}
