/*
 * Stand-in for the help desk that ZendeskDialog sends its tickets to (a server that can't be had
 * here): a small HTTP server on loopback that takes each ticket POSTed to /tickets, answers 201
 * and keeps it for whoever reads it. Run alone with
 * `java -cp target/classes helpdesk.HelpDeskServer [port]` (the port of the zendesk_url setting).
 */
package helpdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HelpDeskServer {
	private final HttpServer mServer;
	private final List<String> mTickets = new ArrayList<String>();

	public HelpDeskServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/tickets", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 405;
				if ("POST".equals(exchange.getRequestMethod())) {
					String ticket = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					synchronized (mTickets) {
						mTickets.add(ticket);
					}
					System.out.println("ticket: " + ticket);
					status = 201;
				}
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
			}
		});
		mServer.start();
	}

	/** The tickets taken so far, as the JSON texts they came in. */
	public List<String> tickets() {
		synchronized (mTickets) {
			return new ArrayList<String>(mTickets);
		}
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		new HelpDeskServer(port);
		System.out.println("help desk listening on http://127.0.0.1:" + port + "/tickets");
	}
}
