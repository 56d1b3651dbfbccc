/*
 * Tests how ServerApi handles the payment session, using a small HTTP server on the loopback
 * address. The server is started once and shared through static fields. It answers every request
 * with the text in `reply` and stores the decoded query fields of the latest request in `fields`.
 * Each test logs in through LauncherTestBase. It then sends payment requests with `pay`, which
 * points the payment API at the server and waits for the handler callback. The test checks which
 * session the requests carried.
 */
package com.welvinor.slauncher.android.api;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvinor.network.DataResult;
import com.welvinor.slauncher.LauncherTestBase;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * ServerApi's session rules, against a payment server of this test that answers with the reply a
 * test sets and keeps the fields of the last request.
 */
public class ServerApiTest extends LauncherTestBase
{
	static HttpServer payment;
	/**
	 * Both fields are volatile because the server's handler thread reads `reply` and writes
	 * `fields`, while the test thread does the opposite.
	 */
	static volatile String reply;
	static volatile Map<String, String> fields;

	@Before
	public void startPayment() throws IOException
	{
		if (payment == null)
		{
			payment = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			payment.createContext("/", ServerApiTest::answer);
			payment.start();
		}
		// Cleared so that an assertion cannot pass on the fields of a request from an earlier
		// test.
		fields = null;
	}

	static void answer(HttpExchange exchange) throws IOException
	{
		Map<String, String> seen = new HashMap<String, String>();
		// Requires a query made only of name=value pairs. For example,
		// "op=GetWallet&session=S%202" gives op -> GetWallet and session -> "S 2".
		for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
			seen.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
				URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		fields = seen;
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		// A length of -1 means no body is sent, which is how the empty reply used by the
		// RESULT_EMPTY check reaches the client.
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Test
	public void paymentRequestsCarryTheSessionAndAConnectReplySetsIt() throws Exception
	{
		login("alice", "secret1");
		pay("result=1&cash=500", "GetWallet");
		assertEquals(Connection.getPlatformApi().getSession(), fields.get("session"));
		// A "connect" reply that carries session=S2 replaces the session used in later payment
		// requests.
		pay("result=1&session=S2", "connect");
		pay("result=1&cash=500", "GetWallet");
		assertEquals("S2", fields.get("session"));
	}

	@Test
	public void aRefusedSessionLogsInAgainAndAnEmptyReplyFails() throws Exception
	{
		login("alice", "secret1");
		String session = Connection.getPlatformApi().getSession();
		// The refused code still comes back as a DataResult. The new login it triggers finishes
		// later, so the test waits for it instead of checking at once.
		assertEquals(-17, ((DataResult) pay("result=-17", "GetWallet")).code);
		String renewed = loggedInAgain(session);
		pay("result=1", "GetWallet");
		assertEquals(renewed, fields.get("session"));

		// An empty reply reaches the caller as RESULT_EMPTY without going through filterError.
		assertEquals(ErrorMap.RESULT_EMPTY.getCode(), ((Error) pay("", "GetWallet")).getCode());
		// Calling filterError directly with RESULT_EMPTY does start a new login. The wait below
		// passes only once a session other than `renewed` is in place.
		Connection.getPaymentApi().filterError(new Error(ErrorMap.RESULT_EMPTY.getCode(), "empty"), "", "GetWallet");
		loggedInAgain(renewed);
	}

	/** Sends a payment request through Connection; gives the DataResult or the Error. */
	static Object pay(String answer, String op) throws Exception
	{
		reply = answer;
		// Set on every call, because the port is known only after the server starts. The "/"
		// context also serves "/pay".
		Connection.getPaymentApi().setBaseUrl("http://127.0.0.1:" + payment.getAddress().getPort() + "/pay");
		final Object[] result = new Object[1];
		Connection.SendPaymentRequest(null, op, new Bundle(), new Connection.IRequestHandler() {
			public void onComplete(DataResult res) { result[0] = res; }
			public void onError(Error err, String response) { result[0] = err; }
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** Waits until the platform has a session other than the old one and payments carry it. */
	static String loggedInAgain(String old) throws Exception
	{
		// The session must be non-null and different from `old`, and it must already have been
		// copied to the payment API. A new platform session alone does not prove that payments use
		// it.
		waitFor(() -> {
			String session = Connection.getPlatformApi().getSession();
			return session != null && !session.equals(old) && session.equals(Connection.getPaymentApi().session);
		});
		return Connection.getPaymentApi().session;
	}
}
