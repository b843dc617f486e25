/*
 * Small working replacement for android.net.http.AndroidHttpClient, which the SDK no longer has:
 * an HttpClient with a user agent, 60 s timeouts and no automatic redirects, like the old class,
 * built over Apache HttpClient 4.5. It takes the JVM's proxy and trust-store settings.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient implements HttpClient {

	private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

	private final CloseableHttpClient delegate;
	private volatile boolean closed;

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	private AndroidHttpClient(String userAgent) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
				.setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
				.setRedirectsEnabled(false)
				.build();
		// Unlike Android's class, no request interceptor refuses requests made on the main thread,
		// so such calls go through here instead of throwing a RuntimeException.
		delegate = HttpClientBuilder.create()
				.useSystemProperties()
				.setUserAgent(userAgent)
				.setDefaultRequestConfig(config)
				.build();
	}

	/**
	 * Releases the connections. The client can't be used afterwards.
	 */
	public void close() {
		// Android's class logs a leak warning when a client that was never closed is finalized;
		// this stub has no such check.
		if (closed) {
			return;
		}
		closed = true;
		try {
			delegate.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}

	private void checkOpen() {
		if (closed) {
			throw new IllegalStateException("AndroidHttpClient is closed");
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public HttpParams getParams() {
		return delegate.getParams();
	}

	@Override
	@SuppressWarnings("deprecation")
	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		checkOpen();
		return delegate.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context)
			throws IOException, ClientProtocolException {
		checkOpen();
		return delegate.execute(request, context);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request)
			throws IOException, ClientProtocolException {
		checkOpen();
		return delegate.execute(target, request);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
			throws IOException, ClientProtocolException {
		checkOpen();
		return delegate.execute(target, request, context);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException, ClientProtocolException {
		checkOpen();
		return delegate.execute(request, responseHandler);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler,
			HttpContext context) throws IOException, ClientProtocolException {
		checkOpen();
		return delegate.execute(request, responseHandler, context);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
		checkOpen();
		return delegate.execute(target, request, responseHandler);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		checkOpen();
		return delegate.execute(target, request, responseHandler, context);
	}
}
