/*
 * Abstract base for serializable messages between agents: it holds the source and destination, and
 * each subclass supplies a control code, a string payload and a handle method that acts on an
 * Agency through a ServerDispatcher and returns a status number.
 */
package communication;

import agents.Agency;
import agents.Agent;

import communication.dispatchers.ServerDispatcher;

import java.io.Serializable;

public abstract class Message implements Serializable {

	/**
	 * Serial Identifier for the Message superclass
	 */
	private static final long serialVersionUID = 4945975477395339596L;
	
	/**
	 * Static, so one count is shared by every message and is not serialized; getCodeNumber returns
	 * this running total, not a number for the message it is called on.
	 */
	private static int codeNumber = 0;
	
	private Agent source;
	private Agent destination;
	

	/**
	 * Default constructor for messages
	 * @param srcAgent
	 * @param dstAgent
	 */
	public Message(Agent srcAgent, Agent dstAgent) {
		source = srcAgent;
		destination = dstAgent;
		codeNumber += 1;
	}
	
	public abstract int getCtrlCode();
	
	public abstract String getData();
	
	public abstract void setData(String data);
		
	public Agent getSource() {
		return source;
	}
	
	public void setSource(Agent srcAgent) {
		source = srcAgent;
	}
	
	public Agent getDestination() {
		return destination;
	}
	
	public void setDestination(Agent destination) {
		this.destination = destination;
	}
	
	public int getCodeNumber() {
		return codeNumber;
	}
	
	public abstract int handle(Agency agency, ServerDispatcher dispatcher);


}
