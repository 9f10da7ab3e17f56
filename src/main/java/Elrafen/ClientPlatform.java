/*
 * Runs the console client for the agency messaging service: main loops forever and picks a menu
 * from two flags on the current platform. With no registered platform it reads the server address
 * and runs the registration handshake. Once registered it offers the agent menu, and after a
 * successful secret-password login it offers the secret menu instead. Each menu action opens a
 * dispatcher connection, makes one request, reports the returned ControlMessage code through
 * writeErrorMessage and closes the connection. The registered and secret flags and the held Agent
 * carry state between passes of the loop.
 */
package Elrafen;

import agents.Agent;
import agents.SecretAgent;

import communication.control.ControlMessage;
import communication.dispatchers.ClientDispatcher;

import crypto.Key;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

public class ClientPlatform extends Platform {

	private ClientDispatcher dispatcher;

	/**
	 * The agent sent with every request; it starts as a plain Agent and is replaced by a
	 * SecretAgent wrapper after a secret login.
	 */
	private Agent client = new Agent();

	/**
	 * Set only after adminLogin returns NO_ERROR; while it is true, main shows the secret menu
	 * instead of the registered one.
	 */
	private boolean secret;
	/**
	 * Cleared when closing the connection succeeds, which makes main drop this platform and return
	 * to registration.
	 */
	private boolean registered;
	/**
	 * Holds the last password read, either by getPassword or by the secret login prompt.
	 */
	private String password;


	/**
	 * Reached only through register, which builds one for each server address the user gives. The
	 * agent gets Agent.SERVER_KEY before any request is made, and the dispatcher is created here
	 * so it exists before register opens a connection.
	 */
	private ClientPlatform(String serverHost,int serverPort) throws IOException{
		super(serverHost, serverPort);
		client.setKey(Agent.SERVER_KEY);
		newDispatcher();
	}

	/*
	 * Upgrade agent to a secret agent
	 */
	public void upgradeAgent(String pass) {
		// Wraps the current client rather than building a fresh agent; it is called only after a
		// successful login.
		client = new SecretAgent(client,pass);	
	}
	
	/*
	 * used for logging in as a Secret Agent
	 * you need to specify your secret password
	 */
	public SecretAgent getSecretAgent(String pass) {
		// Builds a SecretAgent around the client without replacing it, so a failed login leaves
		// the held agent unchanged.
		return new SecretAgent(client,pass);
	}

	/*
	 * GETTERS - SETTERS
	 */

	//getDispatcher
	public ClientDispatcher getDispatcher() {
		return dispatcher;
	}

	//setDispatcher
	public void setDispatcher(ClientDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}


	//getClient
	public Agent getClient() {
		return client;
	}

	//setClient
	public void setClient(Agent client) {
		this.client = client;
	}


	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public boolean isSecret() {
		return secret;
	}

	public void setSecret(boolean isSecret) {
		this.secret = isSecret;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void newDispatcher() throws IOException {
		dispatcher = new ClientDispatcher();
	}

	public String getPassword()  throws IOException{
		// Each call prompts again and overwrites the stored password.
		password =Platform.writeRead("Supply Password:");
		return  password;		
	}


	//DISPLAY
	// Display message options
	public static void displayInitOptions() throws NumberFormatException, IOException {
		Platform.write("Wellcome Agent. Chose one of the following actions:");
		Platform.write("[1] Register to the Agency Messaging Service." );
		Platform.write("[2] Exit." );

	}

	public static void displayRegisteredOptions() throws NumberFormatException, IOException {
		Platform.write("Chose one of the following actions:");
		Platform.write("[1] Login as Secret Agent (You will need the secret password)." );
		Platform.write("[2] Send message to the Agency. "
				+ "Remember, only lowercase letters, "
				+ "spaces and the following symbols {}." );
		Platform.write("[3] Close connection." );
		Platform.write("[4] Exit." );

	}

	public static void displaySecretOptions() throws NumberFormatException, IOException {
		Platform.write("Chose one of the following secret actions:");
		Platform.write("[1] Set your own Secret Agent communication key (only Secret Agents)." );
		Platform.write("[2] Retrieve the flag (only Secret Agents)." );
		Platform.write("[3] Send message to the Agency. "
				+ "Remember, only lowercase letters, "
				+ "spaces and the following symbols {}." );
		Platform.write("[4] Close connection." );
		Platform.write("[5] Exit." );

	}

	/*
	 * GET USER's SELECTION
	 */
	public static int getInitOption() throws NumberFormatException, IOException {
		return getOption(2);
	}

	public static int getRegisteredOption() throws NumberFormatException, IOException {
		return getOption(4);
	}

	public static int getSecretOption() throws NumberFormatException, IOException {
		return getOption(5);
	}

	/**
	 * Prints the prompt once, then rereads until the value is in 1..max. readInt turns unparsable
	 * input into -1, which fails the range check. With max 4, for example, both 7 and abc print
	 * the retry message and loop again.
	 */
	private static int getOption(int max){
		Platform.write("Action:");
		// 0 lies outside 1..max, so if the first read throws, the loop condition still repeats.
		int out = 0;
		do {
			try {
				out = Platform.readInt();
				if (out > max || out <1) {
					Platform.write("Wrong option, try again!");
				}

			} catch (Exception e) {
				Platform.write("Wrong option, try again!");
			}
		} while (out > max || out <1);
		return out;
	}

	/**
	 * Codes without a case here, including NO_ERROR, print nothing.
	 */
	public static void writeErrorMessage(int code) {
		switch (code) {
		case ControlMessage.INCORRECT_CHALLENGE:
			Platform.write("Wrong client challenge or shared key.");
			break;
		case ControlMessage.AGENT_UID_EXIST:
			Platform.write("Agent with unique id already registered. Try"
					+ " closing and registering again.");
			break;
		case ControlMessage.AUTH_FAIL:
			Platform.write("Wrong password.");
			break;
		case ControlMessage.UNAUTHORIZED:
			Platform.write("You are not a Secret Agent.");
			break;
		case ControlMessage.UNAUTHENTICATED:
			Platform.write("Secret Agent not Authenticated. Try to login"
					+ " with the secret password.");
			break;
		case ControlMessage.NOT_REGISTERED:
			Platform.write("Agent not registered");
			break;
		default:
			break;
		}
	}

	public void registeredActions() 
			throws UnknownHostException, IOException, ClassNotFoundException, NoSuchAlgorithmException{

		// A new connection is opened for each menu action and closed at the end, so every action
		// is a separate exchange with the server.
		getDispatcher().openConnection(getServer());
		int action= getRegisteredOption();
		switch (action) {
		case 1:								//login as secret
			password = Platform.writeRead("Enter your secret password:");
			SecretAgent secretAg = getSecretAgent(password);
			// The login attempt uses a temporary SecretAgent. Only on NO_ERROR is the client
			// upgraded and the secret flag set, which switches main to the secret menu.
			int code = getDispatcher().adminLogin(secretAg, getServer());
			if ( code==ControlMessage.NO_ERROR) {
				Platform.write("Login succesful. You are now registered as a Secret Agent!");
				upgradeAgent(password);
				setSecret(true);
			}
			else {
				writeErrorMessage(code);
			}
			break;

		case 2:								//send message
			String msg =Platform.writeReadMsg();
			// A null reply is skipped without any output.
			msg = getDispatcher().communicate(getClient(),getServer(), msg);
			if ( msg!=null) {
				Platform.write(msg);
			}
			break;

		case 3:								//Close connection
			code = getDispatcher().CloseConnection(getClient(), getServer());
			if ( code==ControlMessage.NO_ERROR) {
				Platform.write("Connection closed. You can register again "
						+ "whenever you want!");
				// Clearing the flag makes main discard this platform on its next pass and show the
				// registration menu.
				setRegistered(false);
			}
			else {
				writeErrorMessage(code);
			}
			break;

		case 4:								//Exit
			Platform.write("Good Bye!");
			getDispatcher().closeConnection();
			// System.exit ends the process here, so the closeConnection after the switch is not
			// reached on this path.
			System.exit(0);
			break;
		default:
			break;

		}
		getDispatcher().closeConnection();

	}

	public void secretActions()
			throws UnknownHostException, IOException, NoSuchAlgorithmException, ClassNotFoundException {

		getDispatcher().openConnection(getServer());
		int action= getSecretOption();
		switch (action) {
		case 1:								//Set agent key
			// The new key is stored on the client before it is sent, so the agent holds it whether
			// or not the server accepts it.
			getClient().setKey(new Key());
			int code = getDispatcher().setAgentKey(getClient(),getServer(), getClient().getKey());
			if ( code==ControlMessage.NO_ERROR) {
				Platform.write("Key established. All communication will be "
						+ "encrypted with your own Key.");
			}
			else {
				writeErrorMessage(code);
			}
			break;

		case 2:								//get flag
			StringBuilder flag = new StringBuilder();
			// The cast relies on the client having been replaced by upgradeAgent, which happens
			// together with setting the secret flag that leads main here. The StringBuilder is
			// handed to retrieveFlag, and its contents are printed only on NO_ERROR.
			code = getDispatcher().retrieveFlag((SecretAgent)getClient(), getServer(),flag);
			if ( code==ControlMessage.NO_ERROR) {
				Platform.write(flag.toString());
			}
			else {
				writeErrorMessage(code);
			}
			break;

		case 3:								//send message
			String msg =Platform.writeReadMsg();
			msg = getDispatcher().communicate(getClient(),getServer(), msg);
			if ( msg!=null) {
				Platform.write(msg);
			}
			break;

		case 4:								//Close connection
			code = getDispatcher().CloseConnection(getClient(), getServer());
			if ( code==ControlMessage.NO_ERROR) {
				Platform.write("Connection closed. You can register again "
						+ "whenever you want!");
				setRegistered(false);
			}
			else {
				writeErrorMessage(code);
			}
			break;

		case 5:								//Exit
			Platform.write("Good Bye!");
			getDispatcher().closeConnection();
			System.exit(0);
			break;

		default:
			break;
		}
		getDispatcher().closeConnection();

	}

	/**
	 * Returns a registered platform only when the handshake returns NO_ERROR. On a failed
	 * handshake or any other choice it returns null, and main shows the init menu again. The
	 * handshake connection is closed on both outcomes.
	 */
	public static ClientPlatform register() 
			throws UnknownHostException, IOException, ClassNotFoundException {
		ClientPlatform platform;
		String shost;
		int sport;
		int action =  ClientPlatform.getInitOption();
		switch (action) {
		case 1: 			//register
			shost =Platform.writeRead("Provide Server HostName:");
			sport =Platform.writeReadInt("Provide Server Port:");
			platform = new ClientPlatform(shost, sport);
			platform.getDispatcher().openConnection(platform.getServer());
			int code = platform.getDispatcher().Register(platform.getClient(), 
					platform.getServer());
			if (code==ControlMessage.NO_ERROR) {
				Platform.write("HandShake succesful. You are now registered");
				platform.setRegistered(true);
				platform.getDispatcher().closeConnection();
				return platform;
			}else {
				Platform.write("HandShake failed. The error code is "+String.valueOf(code));
				platform.setRegistered(false);
				platform.getDispatcher().closeConnection();
			}
			break;

		case 2:				//exit
			Platform.write("Good Bye!");
			System.exit(0);
			break;
		default:
			break;
		}
		return null;

	}


	/**
	 * Each pass first drops a platform whose registered flag was cleared, registers if none is
	 * held, then runs one action from the menu that matches the secret flag. The two menu checks
	 * run in sequence, so a successful secret login from the registered menu leads straight into
	 * the secret menu in the same pass.
	 */
	public static void main(String[] args) throws IOException, ClassNotFoundException, NoSuchAlgorithmException {
		ClientPlatform platform = null;

		while (true) {
			if(platform!=null && platform.isRegistered() == false)
				platform = null;		

			if (platform==null) {
				ClientPlatform.displayInitOptions();
				platform = ClientPlatform.register();
			}

			if(platform!=null && platform.isSecret() == false) {
				ClientPlatform.displayRegisteredOptions();
				platform.registeredActions();
			}

			if(platform!=null && platform.isSecret() == true){
				ClientPlatform.displaySecretOptions();
				platform.secretActions();
			}

		}
	}

}
