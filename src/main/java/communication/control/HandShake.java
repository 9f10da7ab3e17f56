package communication.control;

import agents.Agency;
import agents.Agent;

import communication.dispatchers.ServerDispatcher;

import java.io.IOException;
import java.net.UnknownHostException;

/***
 * Simple handshake message to handle control information between a client and
 * an agency. Also carries the seed for the client's key to the Agency
 * 
 *
 */
public class HandShake extends ControlMessage {

	/**
	 * Serial Identifier
	 */
	private static final long serialVersionUID = 101421208935776559L;
	
	private String seed;

	/**
	 * Handshake constructor with a key seed of 0
	 * 
	 * @param srcAgent
	 *            The source agent (client connecting)
	 * @param dstAgent
	 *            The destination agent (Agency connecting to)
	 */
	public HandShake(Agent srcAgent, Agent dstAgent) {
		super(srcAgent, dstAgent);
		this.seed = "0";
	}


	/**
	 * Handshake constructor with support for sending the client's key seed to
	 * the Agency
	 * 
	 * @param srcAgent
	 *            The source agent (client connecting)
	 * @param dstAgent
	 *            The destination agent (Agency connecting to)
	 * @param seed
	 *            The client's key seed
	 */
	public HandShake(Agent srcAgent, Agent dstAgent, long seed) {
		super(srcAgent, dstAgent);
		this.seed = String.valueOf(seed);
	}
	
	/**
	 * Returns the client's key seed
	 * 
	 * @return The client's key seed
	 */
	public long getSeed() {
		return Long.parseLong(seed);
	}
	
	public void setSeed(long seed) {
		this.seed = String.valueOf(seed);
	}

	@Override
	public int getCtrlCode() {
		return 1;
	}

	@Override
	public String getData() {
		return seed == null ? "0" : seed;
	}

	@Override
	public void setData(String seed) {
		this.seed = new String(seed);
	}

	@Override
	public int handle(Agency agency, final ServerDispatcher dispatcher) {
		try {
			return dispatcher.Register(agency, this) ? 0 : 1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		}
	}

}
