/*
 * Stand-in for the game's score server (score.php on www.game.example), a game server that can't be had.
 * It answers the game's score request on this machine, keeps and prints each score it receives
 * (name, score, e-mail, head, mode), and replies with a short text built from it.
 * Start: java -cp target/hiphop-battle-stubs.jar ScoreServer [port]; the game reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, which leave the game's fixed address as it is.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ScoreServer implements HttpHandler {

	public static Vector scores = new Vector();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/score.php", new ScoreServer());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Hashtable score = parseQuery(exchange.getRequestURI().getRawQuery());
		scores.addElement(score);
		System.out.println("Score received: " + score);
		byte[] reply = ("Score " + score.get("score") + " of " + score.get("name") + " (" + score.get("mode")
				+ ") received").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	static Hashtable parseQuery(String query) throws UnsupportedEncodingException {
		Hashtable fields = new Hashtable();
		StringTokenizer pairs = new StringTokenizer(query == null ? "" : query, "&");
		while (pairs.hasMoreTokens()) {
			String pair = pairs.nextToken();
			int split = pair.indexOf('=');
			if (split > 0)
				fields.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
		}
		return fields;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Score server on 127.0.0.1:" + port);
	}
}
