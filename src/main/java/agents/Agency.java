package agents;

import crypto.Key;

import java.util.ArrayList;

public class Agency extends Agent {

	private static final long serialVersionUID = 7787872352428145606L;
	private transient ArrayList<Agent> agents;
	private static final String PASS_HASH = "a97d075868437cdeabb692969ba18a63";
	private transient String flag;
	private int portAddr;
	private String hostName;

	public Agency(String hostName, int portAddr) {
		this.hostName = hostName;
		this.portAddr = portAddr;
		agents = new ArrayList<Agent>();
		setKey(Agent.SERVER_KEY);	// The default key for the agency
		flag = System.getenv("SEC_FLAG");
		if(flag != null)
			flag = flag.toLowerCase();
		else
			flag = "ONA{}";
	}

	public Agency(String hostName, int portAddr, String flag) {
		this.hostName = hostName;
		this.portAddr = portAddr;
		agents = new ArrayList<Agent>();
		setKey(Agent.SERVER_KEY);	// The default key for the agency
		this.flag = flag.toLowerCase();
	}
	
	public int getPortAddr() {
		return portAddr;
	}

	public void setPortAddr(int portAddr) {
		this.portAddr = portAddr;
	}

	public String getHostName() {
		return hostName;
	}
	
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	/**
	 * Sets the key for the specified client agent
	 * 
	 * @param cliAgent
	 *            The agent to set the key for
	 * @param key
	 *            The key to be set
	 * @return 1 if the key was set, 0 if the agent is not in the list
	 */
	public int setAgentKey(Agent cliAgent, Key key) {
		if (containsAgent(cliAgent)) {
			agents.get(agents.indexOf(cliAgent)).setKey(key);
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Retrieves the key for the specified agent
	 * 
	 * @param cliAgent
	 *            The Agent to get key for
	 * @return Agent's key or the server key if agent not in list
	 */
	public Key getAgentKey(Agent cliAgent) {
		if (containsAgent(cliAgent)) {
			return agents.get(agents.indexOf(cliAgent)).getKey();
		}
		return Agent.SERVER_KEY;
	}
	
	public void promoteAgent(SecretAgent agent) {
		removeAgent(agent);
		addAgent(agent);
	}
	
	public String getFlag() {
		return flag;
	}

	/**
	 * checks if an agent, identified by an Agent object, is currently connected
	 * to the Agency
	 * 
	 * @param cliAgent
	 *            The client agent to check for
	 * @return Returns true if the agent is found, false otherwise
	 */
	public boolean containsAgent(Agent cliAgent) {
		return agents.contains(cliAgent);
	}

	/**
	 * Adds an agent to the list of connected agents
	 * 
	 * @param cliAgent
	 *            The client agent to add
	 * @return 1 if the agent was added, 0 if it was already present
	 */
	public int addAgent(Agent cliAgent) {
		if (!containsAgent(cliAgent)) {
			agents.add(cliAgent);
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Removes an agent from the list of connected Agents
	 * 
	 * @param cliAgent
	 * The agent to be removed fromt he list
	 * @return 1 if the agent was removed, 0 if it was not present
	 */
	public int removeAgent(Agent cliAgent) {
		if (containsAgent(cliAgent)) {
			agents.remove(cliAgent);
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Retrieves an agent, if present, given a Agent object
	 * 
	 * @param cliAgent
	 *            The client agent to retrieve
	 * @return The Agent object or null if the agent is not connected
	 */
	public Agent getAgent(Agent cliAgent) {
		if (containsAgent(cliAgent)) {
			return agents.get(agents.indexOf(cliAgent));
		} else {
			return null;
		}
	}

	public static String getPassHash() {
		return PASS_HASH;
	}
}
