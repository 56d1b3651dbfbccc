package com.welvinor.util;

import com.welvinor.Logger;
import com.welvinor.network.DataResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HttpUtils {
	private static final String TAG = "HttpUtils";

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static String readStreamToString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		return out.toString(charset);
	}

	/**
	 * Posts the file as the "file" part of a multipart/form-data request. Returns the HTTP status,
	 * or -1 when the request fails. On 200 a JSON object reply goes to result.jvalues and its "msg"
	 * to result.message; any other reply leaves them as they were.
	 */
	public static int uploadFile(String filePath, String url, DataResult result) {
		try {
			HttpEntity entity = MultipartEntityBuilder.create().addBinaryBody("file", new File(filePath)).build();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();

			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				String reply = readStreamToString(connection.getInputStream(), "UTF-8");
				try {
					Object json = new JSONTokener(reply).nextValue();
					if (json instanceof JSONObject) {
						result.jvalues = (JSONObject) json;
						result.message = result.jvalues.optString("msg");
					}
				} catch (JSONException e) {
					Logger.debug(TAG, "upload reply is not JSON: " + reply);
				}
			}
			connection.disconnect();
			return status;
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "upload of " + filePath + " failed", e);
			return -1;
		}
	}
}
