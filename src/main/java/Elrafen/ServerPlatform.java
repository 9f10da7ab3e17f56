/*
 * Runs the server: it listens on the local host name at a port read from the console, takes each
 * incoming Message from the ServerDispatcher and lets the message handle itself against the Agency
 * and dispatcher. Construction creates the dispatcher and sets up logging for Key and
 * ServerDispatcher.
 */
package Elrafen;

import communication.Message;
import communication.dispatchers.ServerDispatcher;

import crypto.Key;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import logs.Loger;

public class ServerPlatform extends Platform{

	private ServerDispatcher dispatcher;
	
	public ServerPlatform(String serverHost,int serverPort) throws IOException {
		super(serverHost, serverPort);
		newDispatcher();
		Loger.initLogger();
		Loger.setupLoger(Key.class.getName());
		Loger.setupLoger(ServerDispatcher.class.getName());		
	}
	
	@Override
	public void newDispatcher() throws IOException {
		dispatcher = new ServerDispatcher(getServer());
	}


	public ServerDispatcher getDispatcher() {
		return dispatcher;
	}
	public void setDispatcher(ServerDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
		
	public static void main(String[] args) throws IOException {
		String shost;
		try {
			shost = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// If the local name cannot be resolved, the server uses localhost.
			shost = "localhost";
		}
		int sport = 8888;

		try {
			// writeReadInt returns -1 for unparsable input rather than throwing, so 8888 is kept
			// only when the read throws.
			sport = Platform.writeReadInt("Provide Server Port:");
		} catch (Exception e) {
			Platform.write("an error ocured, listening on port 8888");
		}
		
		ServerPlatform platform = new ServerPlatform(shost, sport);
		Platform.write("Listening on "+shost+":"+sport+" . . .");
				
		while (true) {
			try {
				Message msg = platform.getDispatcher().listenMessage(platform.getServer());
				msg.handle(platform.getServer(), platform.getDispatcher());
				// The connection is closed after every message, whether handling succeeds or
				// fails. An exception ends only that exchange, and the loop goes on listening.
				platform.dispatcher.closeConnection();
			} catch (Exception e) {
				platform.dispatcher.closeConnection();
				Platform.write("Agent disconnected...");
			}
		}
	}
	
	
}
