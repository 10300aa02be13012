package cz.lanvonix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;

/**
 * The survey server for tests: answers on localhost:8642, where the app's api_* strings point,
 * with what each test sets per path (the first answer whose key the path starts with), and keeps
 * the requests it got (path and form fields).
 */
public class LocalSurveyServer {

	public static class Request {
		public String path;
		public Map<String, String> form = new LinkedHashMap<String, String>();
	}

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final Map<String, Function<Request, String>> answers = new LinkedHashMap<String, Function<Request, String>>();
	private HttpServer server;

	public LocalSurveyServer answer(String pathPrefix, String body) {
		return answer(pathPrefix, r -> body);
	}

	public synchronized LocalSurveyServer answer(String pathPrefix, Function<Request, String> body) {
		answers.put(pathPrefix, body);
		return this;
	}

	public LocalSurveyServer start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
		server.createContext("/", exchange -> {
			Request request = new Request();
			request.path = exchange.getRequestURI().getPath();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			in.transferTo(body);
			for (String pair : body.toString(StandardCharsets.ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					request.form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			requests.add(request);
			String answer = null;
			synchronized (this) {
				for (Map.Entry<String, Function<Request, String>> e : answers.entrySet()) {
					if (request.path.startsWith(e.getKey())) {
						answer = e.getValue().apply(request);
						break;
					}
				}
			}
			byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Runs the main looper until the app's background tasks (loaders, AsyncTasks) have ended. A
	 * test calls it last: a task that outlived its test would open the content provider again on
	 * that test's database and leave it to the next test.
	 */
	public static void settle() throws Exception {
		Field loaderPool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
		loaderPool.setAccessible(true);
		ThreadPoolExecutor loaders = (ThreadPoolExecutor) loaderPool.get(null);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// a task posts its result before it counts as ended, so the looper is asked last
		waitFor(() -> loaders.getActiveCount() + loaders.getQueue().size() + tasks.getActiveCount() + tasks.getQueue().size() == 0
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper and waits (30 s at most) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
