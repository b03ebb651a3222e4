/*
 * Sends one request per call over HttpURLConnection and returns the status code with the whole
 * body as bytes. execute turns name-value pairs into an ordered map and chooses GET or POST. send
 * sets timeouts and headers, writes a url-encoded or multipart body for POST, then reads the
 * response or error stream. Any IOException is rethrown as a NetworkException.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends HTTP requests with HttpURLConnection: GET, form POST and multipart POST with files.
 */
public class HttpClient {
	/**
	 * Separates the multipart parts, so it must not occur in field values or file bytes.
	 */
	private static final String BOUNDARY = "----talrolio-upload-boundary";

	public HttpResponse post(String url, ArrayList<BasicNameValuePair> params) throws NetworkException {
		// params are passed as given, so null makes this a GET rather than a POST.
		return execute(url, params, null);
	}

	public HttpResponse get(String url, Map<String, String> headers) throws NetworkException {
		return send("GET", url, null, null, headers);
	}

	/** A GET, or a form POST when params are given. */
	public HttpResponse execute(String url, List<BasicNameValuePair> params, Map<String, String> headers)
			throws NetworkException {
		if (params == null) {
			return send("GET", url, null, null, headers);
		}
		// LinkedHashMap keeps the pair order. For a repeated name, only the last value is kept.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (BasicNameValuePair pair : params) {
			fields.put(pair.getName(), pair.getValue());
		}
		return send("POST", url, fields, null, headers);
	}

	/** Sends fields url-encoded, or as multipart/form-data when files are given. */
	public static HttpResponse send(String method, String url, Map<String, String> fields, Map<String, File> files,
			Map<String, String> headers) throws NetworkException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Only POST writes a body. A GET ignores fields and files.
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				boolean multipart = files != null && !files.isEmpty();
				// The url-encoded type names UTF-8 as its charset. The multipart type carries the
				// boundary that writeMultipart uses.
				conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
						: "application/x-www-form-urlencoded; charset=UTF-8");
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				try {
				if (multipart) {
					writeMultipart(out, fields, files);
				} else if (fields != null) {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> field : fields.entrySet()) {
						// Example: a = "x y" and b = null become a=x+y&b=.
						body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
					}
					out.write(body.toString().getBytes("UTF-8"));
				}
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, because getInputStream throws
			// for them. The body of a 404 is therefore returned rather than thrown.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// getErrorStream can return null, and then the body is empty.
			if (in != null) {
				try {
					copy(in, content);
				} finally {
					in.close();
				}
			}
			conn.disconnect();
			return new HttpResponse(code, content.toByteArray());
		} catch (IOException e) {
			// Bad urls, connection failures, and write or read failures all end up here.
			throw new NetworkException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeMultipart(DataOutputStream out, Map<String, String> fields, Map<String, File> files)
			throws IOException {
		if (fields != null) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// Each text field becomes one part, with its name and value written as given. A
				// null value is sent as empty.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
						+ (field.getValue() == null ? "" : field.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			// Each file part uses the file's own name and the type application/octet-stream,
			// followed by its raw bytes.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
					+ file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with two extra dashes.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1. Neither stream is closed here.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
