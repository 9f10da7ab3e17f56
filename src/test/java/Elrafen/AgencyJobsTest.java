/*
 * Runs end-to-end checks of the agency programs over loopback. One server is started for the whole
 * class on a free port, with a daemon thread that repeats listen, handle and close. Each test
 * drives a ClientDispatcher against that server, opening a new connection for every action.
 * Operator answers are written into a pipe that replaces System.in, and everything printed goes
 * into a buffer that tests read from an offset they record first. The server, the console and the
 * buffer are static, so registrations persist across tests, and each test therefore creates new
 * agents.
 */
package Elrafen;

import static org.junit.jupiter.api.Assertions.*;

import agents.Agency;
import agents.Agent;
import agents.SecretAgent;

import communication.Message;
import communication.dispatchers.ClientDispatcher;
import communication.dispatchers.ServerDispatcher;

import crypto.Key;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every job of the two programs over a real loopback socket: a ServerPlatform served by the loop of
 * ServerPlatform.main, and a ClientDispatcher driven as ClientPlatform drives it. The operator's
 * answers are typed into the one console reader that Platform shares.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AgencyJobsTest {

	/**
	 * Bytes written here are read by whichever code next reads the console, whether that is the
	 * test thread or the server loop.
	 */
	private static final PipedOutputStream console = new PipedOutputStream();
	/**
	 * Never cleared, so tests note shown.size() before acting and read only what was printed after
	 * that point.
	 */
	private static final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	private static PrintStream stdout;
	private static ServerPlatform server;
	private static int port;

	private final ClientDispatcher dispatcher = new ClientDispatcher();
	private final Agency agency = new Agency("localhost", port);

	@BeforeAll
	static void startServer() throws Exception {
		// Replaced before the server is built, so console input read from then on comes from the
		// pipe.
		System.setIn(new PipedInputStream(console));
		stdout = System.out;
		System.setOut(new PrintStream(shown, true));
		port = freePort();
		// Restoring err right after construction undoes any redirection the ServerPlatform
		// constructor makes, so failures still print to the original error stream.
		PrintStream err = System.err;
		server = new ServerPlatform("localhost", port);
		System.setErr(err);
		// Each pass serves exactly one connection. Any exception, including a client that
		// disconnects without sending anything, is logged as "Agent disconnected...", and tests
		// wait for that line.
		Thread loop = new Thread(() -> {
			while (true) {
				try {
					Message msg = server.getDispatcher().listenMessage(server.getServer());
					msg.handle(server.getServer(), server.getDispatcher());
					server.getDispatcher().closeConnection();
				} catch (Exception e) {
					server.getDispatcher().closeConnection();
					Platform.write("Agent disconnected...");
				}
			}
		});
		// Daemon, so the endless loop does not keep the JVM alive after the tests finish.
		loop.setDaemon(true);
		loop.start();
	}

	@AfterAll
	static void restoreOutput() {
		System.setOut(stdout);
	}

	@Test
	void serverAsksItsPortListensLogsAndOutlivesADroppedClient(@TempDir Path dir) throws Exception {
		int serverPort = freePort();
		Process p = java(ServerPlatform.class).directory(dir.toFile()).start();
		try {
			BufferedReader lines = new BufferedReader(new InputStreamReader(p.getInputStream()));
			assertEquals("Provide Server Port:", lines.readLine());
			p.getOutputStream().write((serverPort + "\n").getBytes());
			// Closing stdin after the port leaves the child's console at end of input.
			p.getOutputStream().close();
			assertTrue(lines.readLine().startsWith("Listening on "));
			// A connection that closes without any message makes the child's listen fail, which
			// produces the disconnect line.
			new Socket("localhost", serverPort).close();
			assertEquals("Agent disconnected...", lines.readLine());

			Agent agent = new Agent();
			Agency agency = new Agency("localhost", serverPort);
			dispatcher.openConnection(agency);
			assertEquals(0, dispatcher.Register(agent, agency));
			dispatcher.closeConnection();
			assertEquals("Agent " + agent.getUid() + " registered.", lines.readLine());
			// The operator's console is closed, so the reply is ACK.
			dispatcher.openConnection(agency);
			assertEquals("ACK", dispatcher.communicate(agent, agency, "hello"));
			dispatcher.closeConnection();
			String keyLog = Files.readString(dir.resolve("crypto.Key.log"));
			assertTrue(keyLog.contains("New message from Agent " + agent.getUid() + ". Ecnrypted message: "));
			assertTrue(keyLog.contains("New message to Agent " + agent.getUid() + ". Ecnrypted message: "));
			assertTrue(Files.exists(dir.resolve("communication.dispatchers.ServerDispatcher.log")));
		} finally {
			p.destroy();
		}
	}

	@Test
	void registerSharesTheServersNewKeyAndRefusesTheSameAgentTwice() throws Exception {
		// register() uses the shared server. A second Register for the same agent is refused with
		// 2.
		Agent agent = register();
		assertSame(agent.getKey(), agency.getKey());
		assertNotEquals(Agent.SERVER_KEY.getKeyStr(), agent.getKey().getKeyStr());
		assertEquals(agent.getKey().getKeyStr(), server.getServer().getAgentKey(agent).getKeyStr());
		assertEquals(2, (int) connected(() -> dispatcher.Register(agent, agency)));
	}

	@Test
	void messageIsShownToTheOperatorAndTheReplyDecrypted() throws Exception {
		Agent agent = register();
		int from = shown.size();
		// Consumed by writeReadMsg on the test thread, before the server loop reads the rest.
		type("hello agency. over\n");
		String msg = Platform.writeReadMsg();
		// The "y" agrees to reply, and the next line is the reply text the server sends back.
		type("y\nhello agent. copy\n");
		assertEquals("hello agent. copy", connected(() -> dispatcher.communicate(agent, agency, msg)));
		assertTrue(shownSince(from).contains(": New message from Agent " + agent.getUid() + ": hello agency. over"));
	}

	@Test
	void messageCharactersAreCheckedOnBothSidesAndOnlyAgentsGetAReply() throws Exception {
		// The first line is refused and the prompt repeats, so the second line is returned.
		type("Hello\nhi {there}\n");
		assertEquals("hi {there}", Platform.writeReadMsg());
		Agent agent = register();
		// "n" declines to reply, so the client gets "ACK". With "y", the refused reply is asked
		// for again and "fine." is the one sent.
		type("n\n");
		assertEquals("ACK", connected(() -> dispatcher.communicate(agent, agency, "ping")));
		type("y\nNo Caps\nfine.\n");
		assertEquals("fine.", connected(() -> dispatcher.communicate(agent, agency, "ping")));
		// Never registered, so communicate yields null rather than a reply.
		Agent stranger = new Agent();
		assertNull(connected(() -> dispatcher.communicate(stranger, agency, "ping")));
	}

	@Test
	void secretLoginRefusesAWrongPasswordAndAnUnregisteredAgent() throws Exception {
		Agent agent = register();
		// 3 for a wrong password on a registered agent, 6 for an agent the server does not know.
		assertEquals(3, (int) connected(() -> dispatcher.adminLogin(new SecretAgent(agent, "not it"), agency)));
		assertEquals(6, (int) connected(() -> dispatcher.adminLogin(new SecretAgent(new Agent(), "x"), agency)));
	}

	@Test
	void secretAgentSetsItsOwnKeyAndTheNextMessageUsesIt() throws Exception {
		SecretAgent secret = promote(register());
		Key own = new Key(37L); // its key holds a '~'
		secret.setKey(own);
		// Both the client's Agency and the server's record now hold the new key. The ACK that
		// follows shows the server can decode a message under that key.
		assertEquals(0, (int) connected(() -> dispatcher.setAgentKey(secret, agency, own)));
		assertSame(own, agency.getKey());
		assertEquals(own.getKeyStr(), server.getServer().getAgentKey(secret).getKeyStr());
		type("n\n");
		assertEquals("ACK", connected(() -> dispatcher.communicate(secret, agency, "under my key")));
	}

	@Test
	void secretAgentRetrievesTheFlag() throws Exception {
		SecretAgent secret = promote(register());
		StringBuilder flag = new StringBuilder();
		// The flag text is returned by appending to the StringBuilder, and the int is only the
		// status.
		assertEquals(0, (int) connected(() -> dispatcher.retrieveFlag(secret, agency, flag)));
		assertEquals("the secret flag is " + server.getServer().getFlag(), flag.toString());
	}

	@Test
	void secretActionsRefuseAnAgentTheServerHasNotPromoted() throws Exception {
		SecretAgent unpromoted = new SecretAgent(register(), "x");
		// Without a server-side promotion, both secret actions return 5, whatever password the
		// client holds.
		assertEquals(5, (int) connected(() -> dispatcher.setAgentKey(unpromoted, agency, new Key(2L))));
		assertEquals(5, (int) connected(() -> dispatcher.retrieveFlag(unpromoted, agency, new StringBuilder())));
	}

	@Test
	void closeConnectionRemovesTheAgentWhoCanRegisterAgain() throws Exception {
		Agent agent = register();
		// Closing removes the agent, so communicate gives null and a second close gives 6. After
		// that, registering again succeeds.
		assertEquals(0, (int) connected(() -> dispatcher.CloseConnection(agent, agency)));
		assertNull(connected(() -> dispatcher.communicate(agent, agency, "still here")));
		assertEquals(6, (int) connected(() -> dispatcher.CloseConnection(agent, agency)));
		assertEquals(0, (int) connected(() -> dispatcher.Register(agent, agency)));
	}

	@Test
	void clientRegistersAndExitsAndTheServerServesTheNextAgent() throws Exception {
		int from = shown.size();
		Process client = java(ClientPlatform.class).start();
		// Menu choice 1, then host and port for the handshake, then 4, after which the client
		// prints "Good Bye!" and exits with 0.
		client.getOutputStream().write(("1\nlocalhost\n" + port + "\n4\n").getBytes());
		client.getOutputStream().close();
		String out = new String(client.getInputStream().readAllBytes());
		assertEquals(0, client.waitFor());
		assertTrue(out.contains("HandShake succesful. You are now registered"));
		assertTrue(out.endsWith("Good Bye!\n"));
		// The class-level 30 second timeout bounds this wait for the server to finish with the
		// child.
		while (!shownSince(from).contains("Agent disconnected..."))
			Thread.sleep(50);
		register();
	}

	@Test
	void clientShowsTheFirstMenuAgainAfterARefusedHandshake() throws Exception {
		Agency refusing = new Agency("localhost", freePort());
		// Created before the child starts, so the child's handshake has a server to connect to.
		ServerDispatcher serverSide = new ServerDispatcher(refusing);
		Process client = java(ClientPlatform.class).start();
		client.getOutputStream().write(("1\nlocalhost\n" + refusing.getPortAddr() + "\n2\n").getBytes());
		client.getOutputStream().close();
		Message hello = serverSide.listenMessage(refusing);
		// Adding the sender beforehand makes the handshake's registration fail with code 2.
		refusing.addAgent(hello.getSource());
		hello.handle(refusing, serverSide);
		serverSide.closeConnection();
		String out = new String(client.getInputStream().readAllBytes());
		assertTrue(out.contains("HandShake failed. The error code is 2"));
		// Splitting with limit -1 gives occurrences + 1, so 3 means the welcome menu was shown
		// twice, the second time after the failed handshake.
		assertEquals(3, out.split("Wellcome Agent", -1).length);
	}

	@Test
	void menusAskAgainOnAWrongOption() throws Exception {
		int from = shown.size();
		// "0", "9" and "x" are each refused and "2" is accepted, giving exactly three retry
		// messages.
		type("0\n9\nx\n2\n");
		assertEquals(2, ClientPlatform.getInitOption());
		assertEquals(3, shownSince(from).split("Wrong option, try again!", -1).length - 1);
	}

	/* Helpers */

	private static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port. The socket is closed again before the port number
		// is used.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/* Run under the plain C locale, whose default charset is ASCII. */
	private static ProcessBuilder java(Class<?> main) {
		// Starts the same Java runtime on the compiled classes and merges stderr into stdout, so
		// one reader sees all output.
		ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				Paths.get("target", "classes").toAbsolutePath().toString(), main.getName()).redirectErrorStream(true);
		pb.environment().put("LC_ALL", "C");
		return pb;
	}

	private static void type(String lines) throws Exception {
		console.write(lines.getBytes());
		console.flush();
	}

	private static String shownSince(int from) {
		return shown.toString().substring(from);
	}

	/* As ClientPlatform does, each action runs on its own connection. */
	private <T> T connected(Callable<T> action) throws Exception {
		dispatcher.openConnection(agency);
		try {
			return action.call();
		} finally {
			// Closed even when the action throws, so the next connected() call starts from a fresh
			// connection.
			dispatcher.closeConnection();
		}
	}

	/* A new agent, registered as ClientPlatform.register does. */
	private Agent register() throws Exception {
		Agent agent = new Agent();
		// The handshake is made under the server's shared key, as a new client does before it
		// receives its own key.
		agent.setKey(Agent.SERVER_KEY);
		assertEquals(0, (int) connected(() -> dispatcher.Register(agent, agency)));
		return agent;
	}

	/* The server promotes the agent as adminLogin does, the client holds it as upgradeAgent does. */
	private static SecretAgent promote(Agent agent) {
		Agency served = server.getServer();
		// The server records the promotion with one password while the client holds another. The
		// secret actions still succeed, so they depend on the server-side promotion.
		served.promoteAgent(new SecretAgent(served.getAgent(agent), "promoted"));
		return new SecretAgent(agent, "pass");
	}
}
