package communication.dispatchers;

import agents.Agency;
import agents.Agent;
import agents.SecretAgent;

import communication.DataMessage;
import communication.Message;
import communication.control.AdminAuthenticateMessage;
import communication.control.AdminKeyMessage;
import communication.control.CloseConnectionMessage;
import communication.control.ControlMessage;
import communication.control.FlagMessage;
import communication.control.HandShake;

import crypto.Key;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

/**
 * A client dispatcher class, based on {@code Dispatcher}.
 * This class implements the listenMessage(Key) method and, making use of the
 * parent's sendMessage method, implements the
 * methods used to send request to a server and manages the response.
 *
 */
public class ClientDispatcher extends Dispatcher 
{
    /**
     * Listen to a message.
     *
     * @param myKey
     *          The key used to decrypt the message
     * @return The decrypted message
     */
    public Message listenMessage(Key myKey) throws IOException, ClassNotFoundException
    {
        Message msg = receiveMessage();
        return (myKey.decrypt(msg));
    }
    
    /**
     * Attempt registration at the systems's Server.
     *
     * @param agent
     *          The agent attempting to register
     * @param agency
     *          The server to connect to
     * @return The error code of the request responces
     * if succesful then it also sets the agents  and agency's key
     */
    public int Register(Agent agent, Agency agency) throws UnknownHostException, IOException, ClassNotFoundException
    {
        /*The seed isn't random: it is the fixed value the server expects.*/ 
        long seed = 987654321;
        /* Create a new handshake message to be send*/
        HandShake c = new HandShake(agent, agency, seed);
        sendMessage(c,Agent.SERVER_KEY );//send request
        HandShake s = (HandShake)listenMessage(Agent.SERVER_KEY);
        if (s.getErrorCode() == ControlMessage.NO_ERROR)
        {
            /*Create new simetric key from the recieved seed*/
            Key sks = new Key(s.getSeed());
            //Set keys for agent and agency
            agent.setKey(sks);
            agency.setKey(sks);
        }
        return (s.getErrorCode());
    }
    
    /**
     * Logs an agent to the systems's Server.
     * (if successful the server also promotes the agent to a secret agent)
     *
     * @param agent
     *          The agent attempting to login
     * @param agency
     *          The server to connect to
     * @return The error code of the request responces
     */
    public int adminLogin(SecretAgent agent, Agency agency) throws UnknownHostException, IOException, NoSuchAlgorithmException, ClassNotFoundException
    {
        AdminAuthenticateMessage c = new AdminAuthenticateMessage(agent, agency, agent.getPassword());
        sendMessage(c,agency.getKey());//send request
        AdminAuthenticateMessage s = (AdminAuthenticateMessage) listenMessage(agent.getKey());
        return (s.getErrorCode());
    }
    
    /**
     * Set a new secret key.
     *
     * @param agent
     *          The agent requesting the key change
     * @param agency
     *          The server that that the requet is sent
     * @param newKey
     *          The new key to set
     * @return The error code of the request responces
     */
    public int setAgentKey(Agent agent, Agency agency, Key newKey) throws UnknownHostException, IOException, ClassNotFoundException
    {
        AdminKeyMessage c = new AdminKeyMessage(agent, agency, newKey);
        sendMessage(c,agency.getKey());//send request
        AdminKeyMessage s = (AdminKeyMessage) listenMessage(agent.getKey());
        if (s.getErrorCode() == ControlMessage.NO_ERROR)
        {
            /*set new secret  key*/
            agency.setKey(newKey);
            agent.setKey(newKey);
        }
        return (s.getErrorCode());
    }
    
    /**
     * Retrieve the secret agency's flag.
     *
     * @param agent
     *          The agent requesting the flag
     * @param agency
     *          The server of the request
     * @param flag
     *          A string builder containing the retieved flag
     * @return The error code of the request responces
     */
    public int retrieveFlag(SecretAgent agent, Agency agency, StringBuilder flag) throws UnknownHostException, IOException, ClassNotFoundException
    {
        FlagMessage c = new FlagMessage(agent, agency);
        sendMessage(c,agency.getKey());//send request
        FlagMessage s = (FlagMessage) listenMessage(agent.getKey());
        if (s.getErrorCode() == ControlMessage.NO_ERROR)
        {
            flag.delete(0, flag.length());
            flag.append(s.getData());
        }
        return (s.getErrorCode());
    }
    
    /**
     * Used to close connection between client and server or terminate a user session.
     * 
     * @param agent
     *          The an agent's requesting term session
     * @param agency
     *          The server that will recieve the closing message
     * @return The error code of the request responces
     */
    public int CloseConnection(Agent agent, Agency agency) throws UnknownHostException, IOException, ClassNotFoundException
    {
        CloseConnectionMessage c = new CloseConnectionMessage(agent, agency);
        sendMessage(c,agency.getKey());//send request
        CloseConnectionMessage s = (CloseConnectionMessage) listenMessage(agent.getKey());
        return (s.getErrorCode());
    }

    /**
     * Send a text message to the server and wait for its reply.
     *
     * @return The reply text, or null if the reply is not a data message
     */
    public String communicate(Agent agent, Agency agency, String msg) throws UnknownHostException, IOException, ClassNotFoundException {
        Message c = new DataMessage(agent, agency, msg);
        sendMessage(c,agency.getKey());//send request
        Message s =  listenMessage(agent.getKey());
        try{
        return ((DataMessage)s).getData();
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
