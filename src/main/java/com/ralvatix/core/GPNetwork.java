/*
 * Runs each request on a new thread and passes its outcome to the listener on the main looper, so
 * listener methods can touch the UI.
 */
package com.ralvatix.core;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Sends a JSON request on a background thread and calls its listener on the main looper. The
 * client honours the system's proxy settings (http.proxyHost, http.proxyPort).
 */
public class GPNetwork {

	// GPNetworkListener
	public interface GPNetworkListener {
		void didFinished(HttpResponse response, String data);
		void didFailed(String errorMessage);
	}

	// sendAsyncRequestJSON
	public static void sendAsyncRequestJSON(final String url, final String method, final String body, final GPNetworkListener listener) {
		// Bound to the main looper, so both outcomes reach the listener on the main thread,
		// whichever thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUriRequest request = RequestBuilder.create(method).setUri(url)
						.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON)).build();
				// A new client for each request, closed by try-with-resources only after the body
				// has been read, so the response stream is still open while it is read.
				try (CloseableHttpClient client = HttpClients.createSystem()) {
					// Any HTTP status that comes back, 404 or 500 included, goes to didFinished
					// with its body; only an IOException goes to didFailed.
					final HttpResponse response = client.execute(request);
					final String data = EntityUtils.toString(response.getEntity(), "UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.didFinished(response, data);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.didFailed(e.toString());
						}
					});
				}
			}
		}).start();
	}
}
