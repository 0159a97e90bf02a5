/*
 * Sends a high-score entry to a local HTTP server and checks the upload's states: waiting (4),
 * sent (5) and back on the list (3). The game's requests go through the JVM's http.proxyHost and
 * http.proxyPort, so pointing these at a local port lets the test answer, refuse or stall them.
 * Setup makes the two profiles only on a fresh MIDlet and then highlights row 2, so each test must
 * end on the high-score list.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class ScoreSendTest {

	@Before
	public void toHighScores() throws Exception {
		if (Game.midlet == null) {
			Game.toMenu();
			Game.newProfile("Low", false);
			Game.key(Game.LEFT_SOFT);
			Game.newProfile("Top Dog", true);
			Game.key(Game.LEFT_SOFT);
			BattleCanvas.saveManager.saveScore(0, 10);
			BattleCanvas.saveManager.saveScore(1, 250);
			Game.menu(2);
		}
		assertEquals(3, BattleCanvas.gameState);
		// Row 2 holds the score of 250, the entry the first test expects to arrive.
		if (BattleCanvas.menuSelection != 2)
			Game.key(Game.DOWN);
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Test
	public void theHighlightedEntryReachesTheScoreServer() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = ScoreServer.start(0);
		try {
			proxy(server.getAddress().getPort());
			Game.key(Game.FIRE);
			Game.waitState(5);
		} finally {
			// The server stops even when waiting for state 5 times out, so its port is released.
			server.stop(0);
		}
		assertEquals(1, ScoreServer.scores.size());
		Hashtable score = (Hashtable) ScoreServer.scores.elementAt(0);
		assertEquals("Top Dog", score.get("name"));
		assertEquals("250", score.get("score"));
		assertEquals("player@player.com", score.get("email"));
		assertEquals("1;1;1", score.get("head"));
		assertEquals("normal", score.get("mode"));
		Game.key(53);
		assertEquals(3, BattleCanvas.gameState);
	}

	@Test
	public void withNoServerReachableItGoesBackToTheList() throws Exception {
		// A port bound and closed at once refuses connections, so the upload fails.
		ServerSocket closed = new ServerSocket(0);
		proxy(closed.getLocalPort());
		closed.close();
		// The right soft key starts the upload as well and shows the waiting state 4.
		Game.key(Game.RIGHT_SOFT);
		assertEquals(4, BattleCanvas.gameState);
		Game.waitState(3);
		// a second try after the failed one starts a new upload
		Game.key(Game.FIRE);
		Game.waitState(3);
	}

	@Test
	public void theScreenGoesOnWhileTheServerIsSlowToAnswer() throws Exception {
		ServerSocket slow = new ServerSocket(0);
		// accept waits up to 60 seconds for the game's request.
		slow.setSoTimeout(60000);
		proxy(slow.getLocalPort());
		Game.key(Game.FIRE);
		Socket request = slow.accept();
		try {
			// While the request is held unanswered, the display still handles events and shows
			// state 4.
			Game.sync();
			assertEquals(4, BattleCanvas.gameState);
		} finally {
			BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
			// Reads the request headers up to the blank line, then answers with a bare HTTP/1.0
			// 200.
			while (in.readLine().length() > 0)
				;
			request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nok".getBytes());
			request.close();
			slow.close();
		}
		Game.waitState(5);
		Game.key(53);
	}
}
