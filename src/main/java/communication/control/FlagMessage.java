/*
 * Carries flag text with control code 5; handle calls the dispatcher's retrieveFlag and returns 0
 * on success, 1 if refused, 2 on unknown host and 3 on other I/O failure.
 */
package communication.control;

import agents.Agency;
import agents.Agent;

import communication.dispatchers.ServerDispatcher;

import java.io.IOException;
import java.net.UnknownHostException;

public class FlagMessage extends ControlMessage {

	private static final long serialVersionUID = -3758686164492738255L;
	private String flag;
	private final String flagMsg = "the secret flag is ";

	public FlagMessage(Agent srcAgent, Agent dstAgent, String flag) {
		super(srcAgent, dstAgent);
		// The stored data is the fixed prefix followed by the flag, so getData returns the whole
		// sentence, not the bare flag.
		this.flag = flagMsg + flag;
	}

	public FlagMessage(Agent srcAgent, Agent dstAgent) {
		super(srcAgent, dstAgent);
		this.flag = flagMsg + "ONA{}";
	}

	@Override
	public int getCtrlCode() {
		return 5;
	}

	@Override
	public String getData() {
		return flag;
	}

	@Override
	public void setData(String data) {
		// setData replaces the whole text, prefix included.
		this.flag = data;
	}

	@Override
	public int handle(Agency agency, ServerDispatcher dispatcher) {
		try {
			return dispatcher.retrieveFlag(agency, this) ? 0 : 1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		}
	}

}
