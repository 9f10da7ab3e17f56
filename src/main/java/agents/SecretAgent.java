/*
 * Adds a password to Agent; like the key, the password is transient, so serializing a SecretAgent
 * keeps only its uid.
 */
package agents;

public class SecretAgent extends Agent {

	private static final long serialVersionUID = -2070827682014224202L;

	private transient String password;

	public SecretAgent(String pass) {
		this.password = pass;
	}
	
	public SecretAgent(Agent agent, String pass) {
		this.setKey(agent.getKey());
		// Taking the given agent's uid makes this object equal to it, since Agent compares by uid
		// alone.
		this.setUid(agent.getUid());
		this.password = pass;
	}

	public SecretAgent(String pass, long seed) {
		super(seed);
		this.password = pass;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
