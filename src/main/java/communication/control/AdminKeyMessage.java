/*
 * Carries a key in its string form with control code 3; handle asks the dispatcher's setAgentKey
 * to apply it and returns 0 if accepted, 1 if refused, 2 on unknown host and 3 on other I/O
 * failure.
 */
package communication.control;

import agents.Agency;
import agents.Agent;

import communication.dispatchers.ServerDispatcher;

import crypto.Key;

import java.io.IOException;
import java.net.UnknownHostException;

public class AdminKeyMessage extends ControlMessage {
	private static final long serialVersionUID = 906540024036650674L;
	private String keyStr;

	public AdminKeyMessage(Agent srcAgent, Agent dstAgent) {
		super(srcAgent, dstAgent);
		keyStr = "";
	}

	public AdminKeyMessage(Agent srcAgent, Agent dstAgent, String keyStr) {
		super(srcAgent, dstAgent);
		this.keyStr = keyStr;
	}
	
	public AdminKeyMessage(Agent srcAgent, Agent dstAgent, Key key) {
		super(srcAgent, dstAgent);
		// Only the key's string form is stored, so the Key object itself is not sent; a null key
		// throws a NullPointerException here.
		this.keyStr = key.getKeyStr();
	}

	public String getKeyStr() {
		return keyStr;
	}

	public void setKeyStr(String keyStr) {
		this.keyStr = keyStr;
	}

	@Override
	public int getCtrlCode() {
		return 3;
	}

	@Override
	public String getData() {
		// A null key string is read as empty, so getData never returns null.
		return keyStr == null ? "" : keyStr;
	}

	@Override
	public void setData(String data) {
		this.keyStr = data;
	}

	@Override
	public int handle(Agency agency, ServerDispatcher dispatcher) {
		try {
			return dispatcher.setAgentKey(agency, this) ? 0 : 1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		}
	}


}
