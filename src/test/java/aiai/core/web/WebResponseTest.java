package aiai.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The game server's answers reach the client whole: form fields are sent encoded, and a refusal
 * comes back as a response with its error text rather than as an exception.
 */
public class WebResponseTest
{
	@Test
	public void postSendsTheFormAndReturnsErrorBodies() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange ->
		{
			String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					StandardCharsets.UTF_8);
			boolean ok = form.equals("username=Ann&password=p&w=d&note=a b&c");
			byte[] body = (ok ? "{\"got\":\"" + form + "\"}" : "{\"error\":\"bad login\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(ok ? 200 : 401, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/addNote";
			Map<String, String> form = new LinkedHashMap<>();
			form.put("username", "Ann");
			form.put("password", "p&w=d");
			form.put("note", "a b&c");
			WebResponse good = WebResponse.post(url, form);
			assertTrue(good.isSuccess());
			assertEquals(200, good.responseCode);

			form.put("password", "wrong");
			WebResponse refused = WebResponse.post(url, form);
			assertFalse(refused.isSuccess());
			assertEquals(401, refused.responseCode);
			assertEquals("{\"error\":\"bad login\"}", refused.responseBody);
		}
		finally
		{
			server.stop(0);
		}
	}
}
