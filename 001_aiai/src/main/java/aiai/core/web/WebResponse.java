package aiai.core.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * <p>
 * The answer of a web server to one request: the HTTP status code and the body text.
 * </p>
 */
public final class WebResponse
{
	/** The HTTP status code (e.g. 200). */
	public final int responseCode;

	/** The body of the response, as text (JSON for the game server). */
	public final String responseBody;

	public WebResponse(int responseCode, String responseBody)
	{
		this.responseCode = responseCode;
		this.responseBody = responseBody;
	}

	/**
	 * @return true for a 2xx status code
	 */
	public boolean isSuccess()
	{
		return 200 <= responseCode && responseCode < 300;
	}

	/**
	 * POSTs the given form fields (UTF-8, application/x-www-form-urlencoded) to the url. A 4xx or 5xx
	 * answer is returned as a response (with the error body), not thrown.
	 *
	 * @throws IOException when the server can't be reached or the exchange fails
	 */
	public static WebResponse post(String url, Map<String, String> form) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet())
		{
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8));
			sb.append('=');
			sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
		}
		byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream())
			{
				out.write(data);
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = "";
			if (in != null)
			{
				try (InputStream is = in)
				{
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					is.transferTo(buf);
					body = buf.toString(StandardCharsets.UTF_8);
				}
			}
			return new WebResponse(code, body);
		}
		finally
		{
			conn.disconnect();
		}
	}

	@Override
	public String toString()
	{
		return responseCode + ": " + responseBody;
	}
}
