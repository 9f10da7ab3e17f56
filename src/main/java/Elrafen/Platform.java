/*
 * Holds the server address as an Agency and supplies static console helpers that every platform
 * shares. The helpers prompt and read from System.in through one lazily created BufferedReader.
 * Subclasses pass the server host and port to the constructor and provide newDispatcher. The read
 * helpers turn IO and parse failures into fixed fallback values instead of throwing.
 */
package Elrafen;

import agents.Agency;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class Platform{
	
	private Agency server;
	/**
	 * Static and created on first use by getReader, so every read consumes the same buffered
	 * stream.
	 */
	private static BufferedReader reader;

	
	/*
	 * Constructors
	 */
	public Platform(String serverHost,int serverPort)throws IOException {
		server = new Agency(serverHost, serverPort);
		// From here on System.err discards output, so the printStackTrace calls in the read
		// helpers print nothing once any platform exists.
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
	}
	
	/*
	 * Creates the dispatcher used by the platform
	 */
	public abstract void newDispatcher() throws IOException;
	
	/*
	 * GETTERS - SETTERS
	 */
			
	//getServer
	public Agency getServer() {
		return server;
	}
	//setServer
	public void setServer(Agency server) {
		this.server = server;
	}
	
	/*
	 * Init BufferedReader and return it
	 */
	public static BufferedReader getReader() {
		if ( reader== null) {
			reader = new BufferedReader(new InputStreamReader(System.in));
		}
		return reader;
	}

	
	/* 
	 * CONSOLE READ AND WRITE UTILITIES
	 * Fast methods for client to IO from system.in|out 
	 */
	public static String writeRead(String msg) {
		System.out.println(msg);
		try {
			return getReader().readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}			
	}
	
	public static void write(String msg) {
		System.out.println(msg);
	}
	
	
	public static String read() {
		try {
			return getReader().readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}						
	}
	
	public static int readInt() {
		try {
			// Parse failures return -1, which getOption treats as an out-of-range choice.
			return Integer.valueOf(getReader().readLine());
		} catch (NumberFormatException e) {
			e.printStackTrace();			
			return -1;	
		} catch (IOException e) {
			e.printStackTrace();			
			return -1;
		}			
	}
	public static int writeReadInt(String msg) {
		write( msg);
		try {
			return Integer.valueOf(getReader().readLine());
		} catch (NumberFormatException e) {
			e.printStackTrace();			
			return -1;	
		} catch (IOException e) {
			e.printStackTrace();			
			return -1;
		}			
	}
	
	public static char readChar() {
		try {
			String input = getReader().readLine();
			// An empty line counts as 'Y', and an IOException gives 'N'.
			return (input.length()>0)?input.charAt(0):'Y';
		} catch (IOException e) {
			e.printStackTrace();			
			return 'N';	
		}			
	}
	
	public static char writeReadChar(String msg) {
		write(msg);
		try {
			String input = getReader().readLine();
			return (input.length()>0)?input.charAt(0):'Y';
		} catch (Exception e) {
			e.printStackTrace();			
			return 'N';	
		}			
	}
	
	/*
	 * Gets a String from the user and ensures its a valid message
	 * valid types are:
	 * values between "a" and "~" in ascii table
	 * spaces
	 * the symbol .
	 */
	public static String writeReadMsg() {
		String requestMsg;
		while (true) {
			boolean badChar = false;
			requestMsg = writeRead("Message :");
			// Accepts ASCII characters from 'a' to '~', which covers lowercase letters plus '{',
			// '|', '}' and '~', along with space and '.'. For example, hello {x} passes, while
			// Hello is rejected because of the H and the prompt repeats.
			for (int i = 0; i < requestMsg.length(); i++) {
				if(	!(( requestMsg.charAt(i)>='a' && requestMsg.charAt(i)<='~' ) || 
						(requestMsg.charAt(i)==' ') || 
						(requestMsg.charAt(i)=='.'))) {
					badChar = true;
				}
			}
			if (badChar) {
				write("Message can contain only lowercase characters,"
						+ " spaces and the following symbols .{}");
			}
			if(badChar ==false ) {
				break;
			}
		}
		return requestMsg;

	}
	
}
