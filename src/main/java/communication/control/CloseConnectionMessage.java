/*
 * Asks for the connection to be closed with control code 4; handle calls the dispatcher's
 * CloseConnection and returns 0, 1, 2 or 3 for closed, refused, unknown host or I/O failure.
 */
package communication.control;

import agents.Agency;
import agents.Agent;

import communication.dispatchers.ServerDispatcher;

import java.io.IOException;
import java.net.UnknownHostException;

public class CloseConnectionMessage extends ControlMessage{

	private static final long serialVersionUID = 2554253393121445781L;
	/**
	 * The payload defaults to "Close"; setData can replace it, even with null.
	 */
	private String closeMsg = "Close";

	public CloseConnectionMessage(Agent srcAgent, Agent dstAgent) {
		super(srcAgent, dstAgent);
	}

	@Override
	public int getCtrlCode() {
		return 4;
	}

	@Override
	public String getData() {
		return closeMsg;
	}

	@Override
	public void setData(String data) {
		this.closeMsg = data;
	}

	@Override
	public int handle(Agency agency, ServerDispatcher dispatcher) {
		try {
			return dispatcher.CloseConnection(agency, this) ? 0 : 1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		}
	}

}
