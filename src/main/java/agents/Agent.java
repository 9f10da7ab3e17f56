package agents;

import crypto.Key;

import java.io.Serializable;
import java.security.SecureRandom;

public class Agent implements Serializable {
	
	/**
	 * Serial Identifier
	 */
	private static final long serialVersionUID = -1710769432036898456L;
	private int uid;
	private transient Key key;
	
	/**
	 * Default Agency Key
	 */
	public static final Key SERVER_KEY = new Key(79824387432L); // server's
	
	/**
	 * Agent Constructor, picks a random UID and uses the default key seed
	 */
	public Agent() {
		SecureRandom r = new SecureRandom();
		uid = r.nextInt();
		key = new Key(26L);
	}
	
	/**
	 * Agent Constructor, picks a random UID and builds the key from the given seed
	 */
	public Agent(long seed) {
		SecureRandom r = new SecureRandom();
		uid = r.nextInt();
		key = new Key(seed);
	}
	
	/**
	 * Returns the Agent's UID
	 * @return Agent's UID
	 */
	public int getUid() {
		return uid;
	}

	protected void setUid(int uid) {
		this.uid = uid;
	}
	
	/**
	 * Returns the Key for the Agent
	 * @return The Agent's Key
	 */
	public Key getKey() {
		return key;
	}
	
	/**
	 * Sets the Key for the Agent
	 * @param key
	 */
	public void setKey(Key key) {
		this.key = key;
	}
	
	public boolean equals(Object o) {
		if(!(o instanceof Agent))
			return false;
		Agent agent = (Agent)o;
		if(agent.getUid() == this.getUid())
			return true;
		return false;
	}
	
	public int hashCode() {
		return this.getUid();
	}

}
