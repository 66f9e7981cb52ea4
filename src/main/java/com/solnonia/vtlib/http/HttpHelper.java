/*
 * Static helpers build a URL from scheme, host and path, then issue a GET or a POST of
 * form-encoded text. Each returns an HttpResponse whose body is fully buffered in memory, which
 * lets the connection be disconnected in finally before the caller reads the body. readStream
 * turns such a body into one string.
 */
package com.solnonia.vtlib.http;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.solnonia.vtlib.network.ApiRequests;

public class HttpHelper {

	public HttpHelper() {
	}

	public static HttpResponse get(String scheme, String host, String urlPart, Map<String, String> args) throws IOException {
		// A slash is inserted before urlPart, so urlPart should not start with one. The query
		// string comes from ApiRequests.buildQueryString.
		URL url = new URL(scheme + "://" + host + "/" + urlPart + ApiRequests.buildQueryString(args));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();

		try {
			return readResponse(c);
		}
		finally {
			c.disconnect();
		}
	}

	public static HttpResponse post(String scheme, String host, String urlPart, String urlEncodedData) throws IOException {
		URL url = new URL(scheme + "://" + host + "/" + urlPart);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();

		try {
			c.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the body streams without a
			// Content-Length header.
			c.setChunkedStreamingMode(0);

			OutputStream out = new BufferedOutputStream(c.getOutputStream());
			// getBytes() encodes the data with the platform default charset.
			out.write(urlEncodedData.getBytes());
			out.close();

			return readResponse(c);
		}
		finally {
			c.disconnect();
		}
	}

    private static HttpResponse readResponse(HttpURLConnection c) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the whole response body into memory
        org.apache.commons.io.IOUtils.copy(c.getInputStream(), out);
		InputStream bodyIn = new ByteArrayInputStream(out.toByteArray());

		// getInputStream throws for error statuses of 400 and above before the status code is
		// read. Callers therefore get an IOException instead of an HttpResponse for those
		// statuses.
		return new HttpResponse(c.getResponseCode(), bodyIn);
    }

	public static String readStream(InputStream responseStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
		StringBuilder stringBuilder = new StringBuilder();

		String aux;

		// readLine strips line terminators, so the lines of a multi-line body are joined with no
		// separator.
		while ((aux = reader.readLine()) != null) {
			stringBuilder.append(aux);
		}

		reader.close();
		return stringBuilder.toString();
	}
}
