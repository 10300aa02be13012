package cz.lanvonix.app;

import android.content.Context;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Makes the HTTP client and the POST requests the app talks to its server with.
 */
public class HTTPClient {

	/**
	 * The pooling connection manager lets one client execute a request while an earlier response
	 * is still unread, as LoginTask does.
	 */
	@SuppressWarnings("deprecation")
	public static DefaultHttpClient factory(Context context) {
		return new DefaultHttpClient(new PoolingClientConnectionManager());
	}

	public static HttpPost getHttpPost(Context context, String url) {
		return new HttpPost(url);
	}
}
