/*
 * Sends HTTP requests through HttpURLConnection. Each public method encodes its own kind of body
 * (URL-encoded form, JSON string, multipart, or none) and hands it to one shared send routine.
 * send adds an optional bearer token, writes the body and reads the whole response into a UTF-8
 * string. The JSON-returning variants then parse that string through toJson.
 */
package com.dratevia.android.threads;

import com.dratevia.android.utility.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP calls, made from POSTMethod's background thread. Each returns the body whatever
 * the HTTP status. When the call fails, the String calls return an empty body (which POSTMethod's
 * parse rejects with the JSONException it catches) and the JSONObject calls return null. When the
 * system property "dratevia.server" is set (e.g. http://127.0.0.1:8089), it replaces the scheme,
 * host and port of every URL.
 */
public class HttpRequest {

	public static String postMethodByListNameValuePair(String url, String token, List<NameValuePair> pairs) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : pairs) {
				// Joins the pairs as name=value&name=value, URL-encoding both sides in UTF-8. The
				// pairs (grant_type, password) and (note, "a b") give
				// "grant_type=password&note=a+b". An empty list sends an empty body.
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			return send("POST", url, token, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			AppLog.e("HttpRequest", url + ": " + e);
			return "";
		}
	}

	public static JSONObject postMethodbyStringEntity(String url, String token, String body) {
		// Makes the same request as the _AES variant and only parses the result, giving null when
		// it is not a JSON object.
		return toJson(postMethodbyStringEntity_AES(url, token, body));
	}

	public static String postMethodbyStringEntity_AES(String url, String token, String body) {
		try {
			return send("POST", url, token, "application/json", body.getBytes("UTF-8"));
		} catch (IOException e) {
			AppLog.e("HttpRequest", url + ": " + e);
			return "";
		}
	}

	public static JSONObject postMethodbyMultipartEntity(String url, String token, MultipartEntity entity) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The multipart entity is first written fully into memory, so its bytes and its
			// boundary-bearing content type can go through send.
			entity.writeTo(body);
			return toJson(send("POST", url, token, entity.getContentType().getValue(), body.toByteArray()));
		} catch (IOException e) {
			AppLog.e("HttpRequest", url + ": " + e);
			return null;
		}
	}

	public static String getMethod(String url) {
		try {
			return send("GET", url, null, null, null);
		} catch (IOException e) {
			AppLog.e("HttpRequest", url + ": " + e);
			return "";
		}
	}

	private static JSONObject toJson(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			AppLog.e("HttpRequest", "not JSON: " + body);
			return null;
		}
	}

	private static URL serverUrl(String url) throws IOException {
		String server = System.getProperty("dratevia.server");
		// Keeps only the path and query of the given URL (getFile) and puts them after the
		// override. An empty property counts as unset.
		return new URL(server == null || server.isEmpty() ? url : server + new URL(url).getFile());
	}

	private static String send(String method, String url, String token, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) serverUrl(url).openConnection();
		try {
			connection.setRequestMethod(method);
			// Allows 15 s to connect and 30 s per read. A timeout raises an IOException, which the
			// public callers turn into an empty or null result.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Status 400 and above reads the error stream, so the server's error body is still
			// returned. getErrorStream can be null, and the loop below then yields an empty body.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4096-byte chunks until read signals end of stream or there is no stream.
			for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		} finally {
			// Runs whether or not the read succeeded, releasing the connection.
			connection.disconnect();
		}
	}
}
