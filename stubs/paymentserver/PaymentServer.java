package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server, on this machine: prepare gives a new txId, client status and
 * logs are kept, and add item answers unpaid (NOT_PAID) unless a test has called setPaying(true).
 */
public class PaymentServer implements HttpHandler {
	public static final int NOT_PAID = 528390;

	private final HttpServer mServer;
	private final AtomicLong mLastTxId = new AtomicLong();
	private final List<String> mRequests = new ArrayList<String>();
	private volatile boolean mPaying = false;

	/** Port 0 takes a free port. */
	public PaymentServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** The value of HSP_PAYMENT_SERVER that reaches this server. */
	public String getAddress() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
	}

	public void setPaying(boolean paying) {
		mPaying = paying;
	}

	/** Each request so far, as its path and JSON body. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(mRequests);
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8");
		synchronized (this) {
			mRequests.add(path + " " + in.useDelimiter("\\A").next());
		}
		Map<String, Object> answer = new HashMap<String, Object>();
		if ("prepare".equals(path)) {
			answer.put("txId", mLastTxId.incrementAndGet());
		} else if ("addItem".equals(path)) {
			answer.put("code", mPaying ? 0 : NOT_PAID);
			answer.put("status", mPaying ? "SUCCESS" : "FAIL");
			answer.put("message", mPaying ? "The item was given." : "The payment is not confirmed.");
		} else {
			answer.put("code", 0);
		}
		byte[] body = JSONObject.toJSONString(answer).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
