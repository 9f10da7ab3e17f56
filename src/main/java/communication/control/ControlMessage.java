/*
 * Adds an error code to Message for control messages; the status numbers returned by subclasses'
 * handle methods are separate from this field.
 */
package communication.control;

import agents.Agent;

import communication.Message;

public abstract class ControlMessage extends Message {

	private static final long serialVersionUID = -5966622694499434812L;
	
	/**
	 * Error codes run from 0 to 6; a new message starts with NO_ERROR until setErrorCode changes
	 * it.
	 */
	public static final int NO_ERROR = 0;
	public static final int INCORRECT_CHALLENGE = 1;
	public static final int AGENT_UID_EXIST = 2;
	public static final int AUTH_FAIL = 3;
	public static final int UNAUTHORIZED = 4;
	public static final int UNAUTHENTICATED = 5;
	public static final int NOT_REGISTERED = 6;
	
	private int errorCode = NO_ERROR;

	public ControlMessage(Agent srcAgent, Agent dstAgent) {
		super(srcAgent, dstAgent);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
