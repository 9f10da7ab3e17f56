/*
 * Carries a password with control code 2; handle passes the message to the dispatcher's adminLogin
 * and returns 0 if login succeeds, 1 if refused, 2 on unknown host, 3 on other I/O failure and 4
 * if a hash algorithm is missing.
 */
package communication.control;

import agents.Agency;
import agents.Agent;
import agents.SecretAgent;

import communication.dispatchers.ServerDispatcher;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

public class AdminAuthenticateMessage extends ControlMessage {

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 3141196706253710516L;

	private String pass;

	public AdminAuthenticateMessage(Agent srcAgent, SecretAgent dstAgent) {
		super(srcAgent, dstAgent);
		pass = dstAgent.getPassword();
	}

	public AdminAuthenticateMessage(SecretAgent srcAgent, Agent dstAgent) {
		super(srcAgent, dstAgent);
		pass = srcAgent.getPassword();
	}

	/**
	 * With no password given, an empty string is sent.
	 */
	public AdminAuthenticateMessage(Agent srcAgent, Agent dstAgent) {
		super(srcAgent, dstAgent);
		pass = "";
	}

	public AdminAuthenticateMessage(Agent srcAgent, Agent dstAgent, String pass) {
		super(srcAgent, dstAgent);
		this.pass = new String(pass);
	}

	public String getPassStr() {
		return pass;
	}

	public void setPassStr(String pass) {
		this.pass = pass;
	}

	@Override
	public int getCtrlCode() {
		return 2;
	}

	@Override
	public String getData() {
		return pass == null ? "" : pass;
	}

	@Override
	public void setData(String data) {
		this.pass = data;
	}

	@Override
	public int handle(Agency agency, ServerDispatcher dispatcher) {
		// UnknownHostException is a subclass of IOException, so it must be caught before
		// IOException for 2 to be returned instead of 3.
		try {
			return dispatcher.adminLogin(agency, this) ? 0 : 1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return 2;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return 4;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		}
	}

}
