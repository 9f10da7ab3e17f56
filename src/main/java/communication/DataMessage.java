/*
 * Wraps a text payload sent from an agent to the Agency. Handling it passes the message itself to
 * the server dispatcher's communicate call and turns the outcome into a numeric status.
 */
package communication;

import agents.Agency;
import agents.Agent;

import communication.dispatchers.ServerDispatcher;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Plain text message between an agent and the Agency.
 */
public class DataMessage extends Message {

	private static final long serialVersionUID = 5205466474384290283L;
	private String data;

	public DataMessage(Agent srcAgent, Agent dstAgent, String data) {
		super(srcAgent, dstAgent);
		this.data = data;
	}

	@Override
	public int getCtrlCode() {
		return 0;
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public int handle(Agency agency, ServerDispatcher dispatcher) {
		try {
			// Status 0 means communicate returned true and 1 means false; 2 is an unknown host and
			// 3 any other I/O failure. The narrower UnknownHostException has to be caught before
			// IOException.
			return dispatcher.communicate(agency, this) ? 0 : 1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		}
	}

}
