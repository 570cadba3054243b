package bgg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the BoardGameGeek XML API 2 "thing" service, for runs and tests on this machine.
 * It answers GET /xmlapi2/thing?id=N[&stats=1][&ratingcomments=1|&comments=1] with the item of
 * that id from a data file (stubs/bgg/things.xml unless another is named), with its rating
 * statistics and comments; an unknown id, or none, gets an empty item list.
 *
 * <p>Point the game report at it with -Daiai.bgg.api=http://localhost:PORT/xmlapi2/thing (and
 * -Daiai.bgg.pauseMs=0 to skip the pause between the two requests). Run it with
 * {@code java bgg.BggXmlApiStub [port [things.xml]]} (default port 8642).
 */
public final class BggXmlApiStub
{
	/** Items served, keyed by id, each the whole {@code <item>} element. */
	private static final Map<String, String> ITEMS = new HashMap<>();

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
		return start(port, Paths.get("stubs", "bgg", "things.xml"));
	}

	/**
	 * Starts the stand-in on the loopback address, serving the items of a data file.
	 *
	 * @param port Port to listen on, 0 for any free port
	 * @param things An XML file of {@code <item id="N">} elements, as the service writes them
	 * @return The running server (its address gives the port; stop it with stop(0))
	 */
	public static HttpServer start(final int port, final Path things) throws IOException
	{
		final Matcher m = Pattern.compile("<item\\b[^>]*\\bid=\"(\\d+)\".*?</item>", Pattern.DOTALL)
				.matcher(new String(Files.readAllBytes(things), StandardCharsets.UTF_8));
		while (m.find())
			ITEMS.put(m.group(1), m.group());
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/xmlapi2/thing", BggXmlApiStub::answer);
		server.start();
		return server;
	}

	private static void answer(final HttpExchange exchange) throws IOException
	{
		final String id = parameter(exchange.getRequestURI(), "id");
		final String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<items>"
				+ (id == null ? "" : ITEMS.getOrDefault(id, "")) + "</items>\n";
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
		final HttpServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("BGG XML API stand-in on http://localhost:" + server.getAddress().getPort() + "/xmlapi2/thing");
	}
}
