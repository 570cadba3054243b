package bgg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for the BoardGameGeek XML API 2 "thing" service, for runs and tests on this machine.
 * It answers GET /xmlapi2/thing?id=N[&stats=1][&ratingcomments=1|&comments=1] with one fixed
 * sample item (named "Test Game") carrying that id, its rating statistics and two comments; a
 * request without an id gets an empty item list.
 *
 * <p>Point the game report at it with -Daiai.bgg.api=http://localhost:PORT/xmlapi2/thing (and
 * -Daiai.bgg.pauseMs=0 to skip the pause between the two requests). Run it with
 * {@code java bgg.BggXmlApiStub [port]} (default port 8642).
 */
public final class BggXmlApiStub
{
	private static final String ITEM =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
		"<items><item type=\"boardgame\" id=\"%s\">\n" +
		"  <name type=\"primary\" value=\"Test Game\"/><yearpublished value=\"2005\"/>\n" +
		"  <comments page=\"1\" totalitems=\"2\">\n" +
		"    <comment username=\"alice\" rating=\"8\" value=\"Great game\"/>\n" +
		"    <comment username=\"bob\" rating=\"N/A\" value=\"Nice\"/></comments>\n" +
		"  <statistics page=\"1\"><ratings>\n" +
		"    <usersrated value=\"120\"/><average value=\"7.1\"/><bayesaverage value=\"6.2\"/><stddev value=\"1.3\"/>\n" +
		"    <numweights value=\"15\"/><averageweight value=\"2.4\"/></ratings></statistics>\n" +
		"</item></items>\n";

	private static final String EMPTY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<items/>\n";

	private BggXmlApiStub()
	{
	}

	/**
	 * Starts the stand-in on the loopback address.
	 *
	 * @param port Port to listen on, 0 for any free port
	 * @return The running server (its address gives the port; stop it with stop(0))
	 */
	public static HttpServer start(final int port) throws IOException
	{
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/xmlapi2/thing", BggXmlApiStub::answer);
		server.start();
		return server;
	}

	private static void answer(final HttpExchange exchange) throws IOException
	{
		final String id = parameter(exchange.getRequestURI(), "id");
		final String body = (id == null || id.isEmpty()) ? EMPTY : String.format(ITEM, id.replaceAll("[^0-9]", ""));
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static String parameter(final URI uri, final String name)
	{
		final String query = uri.getRawQuery();
		if (query == null)
			return null;
		for (final String pair : query.split("&"))
		{
			final int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name))
				return pair.substring(eq + 1);
		}
		return null;
	}

	public static void main(final String[] args) throws IOException
	{
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		final HttpServer server = start(port);
		System.out.println("BGG XML API stand-in on http://localhost:" + server.getAddress().getPort() + "/xmlapi2/thing");
	}
}
