package communication.dispatchers;

import Elrafen.Platform;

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
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import logs.Loger;

/**
 * A server dispatcher class, based on {@code Dispatcher}.
 * This class implements the listenMessage(Key) method and making use of the
 * parent's Open Connection and deliver methods, implements the
 * methods used to resolve request from a client, manage them and send back
 * the appropriate response.
 *
 */
public class ServerDispatcher extends Dispatcher 
{
    private ServerSocket sockListener;

    /**
     * Instanciate a new ServerDispatcher
     *
     * @param agency 
     *         The Agency to asign the dispatchers ServerSocket port
     */
    public ServerDispatcher(Agency agency) throws IOException
    {
        super();
        this.sockListener = new ServerSocket(agency.getPortAddr());
    }
    
    /**
     * Listen to a message.
     *
     * @param myKey
     *          The key used to decrypt the message
     * @return The decrypted message
     */
    public Message listenMessage(Key myKey) throws IOException, ClassNotFoundException
    {
        //Accept a new connection
        openConnection(sockListener.accept());
        //Receive a new message
        Message msg = receiveMessage();
        Loger.logInfo(Key.class.getName(), "New message from Agent "+ msg.getSource().getUid()+". Ecnrypted message: "+ msg.getData());
        return (myKey.decrypt(msg));
    }
    
    /**
     * Listen for a message and match the appropriate 
     * agent to its regspective key.
     *
     * @param agency
     *          The agency that search its agents
     * @return The decrypted message
     */
    public Message listenMessage(Agency agency) throws IOException, ClassNotFoundException
    {
        openConnection(sockListener.accept());
        Message msg = receiveMessage();
        Loger.logInfo(Key.class.getName(), "New message from Agent "+ msg.getSource().getUid()+". Ecnrypted message: "+ msg.getData());
        if(agency.containsAgent(msg.getSource()) && !(msg instanceof HandShake))
            return (agency.getAgentKey(msg.getSource()).decrypt(msg));
        else
            return (Agent.SERVER_KEY.decrypt(msg));
    }
    
        /**
     * Send a message back the destination set inside a Message instance.
     *
     * @param msg Message instance
     * @param key The key used to encrypt the message
     */
    @Override
    public void sendMessage(Message msg, Key key) throws UnknownHostException, IOException
    {
        Message encMsg = key.encrypt(msg);
        Loger.logInfo(Key.class.getName(), "New message to Agent "+ encMsg.getDestination().getUid()+". Ecnrypted message: "+ encMsg.getData());
        deliverMessage(encMsg);
    }
    
    /**
     * Register a new agent.
     *
     * @param agency
     *          The server to connect to
     * @return Request status
     */
    public boolean Register(Agency agency, HandShake c) throws UnknownHostException, IOException
    {
        boolean success = true;
        Agent cliAgent = c.getSource();
        if(c.getSeed()==987654321){
            if(agency.addAgent(cliAgent)==1) //capacity ok
            {
                /*Generate a new symetric key for this user.*/
                Key sks = new Key();
                /*Create a new acceptance message carrying the key's seed*/
                HandShake s = new HandShake(agency, cliAgent, sks.getSeed());
               //Done! 
                cliAgent.setKey(sks);
                sendMessage(s,Agent.SERVER_KEY );
                Platform.write("Agent " + cliAgent.getUid() + " registered.");
                Loger.logInfo(ServerDispatcher.class.getName(), "Agent " + cliAgent.getUid() + " registered with key uid: " +sks.getUid()) ;
            }
            else
            {
                /*Complile a response error code*/
                sendErrorMsg(new HandShake(agency, cliAgent),ControlMessage.AGENT_UID_EXIST);
                success = false;
            }
        }
        else 
        { 
             sendErrorMsg(new HandShake(agency, cliAgent),ControlMessage.INCORRECT_CHALLENGE);
             success = false;
        }
        return (success);
    }
    
    /**
     * Promotes an agent to a secret agent. if the <paramref>password/<paramref>provided
    * matches the integrated password
     *
     * @param agency
     *          The server of the request
     * @return Request status
     */
    public boolean adminLogin(Agency agency, AdminAuthenticateMessage c) throws UnknownHostException, IOException, NoSuchAlgorithmException
    {
        boolean success = true;
        try{
            SecretAgent cliAgent = (SecretAgent) c.getSource();
            //is an agent?
            if(agency.containsAgent(cliAgent))
            {
                String hashPass = Key.getHashStr(c.getPassStr()); 
                //is the password correct??
                if(Agency.getPassHash().equals(hashPass))
                {
                    //promote and send response
                    agency.promoteAgent(new SecretAgent(agency.getAgent(cliAgent),hashPass));
                    AdminAuthenticateMessage s = new AdminAuthenticateMessage(agency, cliAgent, hashPass);
                    sendMessage(s,agency.getAgentKey(cliAgent));
                    Platform.write("Secret agent " + cliAgent.getUid() + " login succesful." );
                    Loger.logInfo(ServerDispatcher.class.getName(), "Secret agent " + cliAgent.getUid() + " login succesful." );
                }
                else
                {
                    sendErrorMsg( new AdminAuthenticateMessage(agency, cliAgent), ControlMessage.AUTH_FAIL);
                    success = false;
                }
            }
            else //not find user
            {
            sendErrorMsg( new AdminAuthenticateMessage(agency, cliAgent), ControlMessage.NOT_REGISTERED);
            success = false;
            }
        }
        //cast failiure === Agent is not SecretAgent
        catch(ClassCastException e)
        {
            Agent cliAgent = c.getSource();
            sendErrorMsg( new AdminAuthenticateMessage(agency, cliAgent), ControlMessage.UNAUTHORIZED);
            success = false;
        }
        return (success);
    }
    
    /**
     * Set a new secret key to a secret agent.
     *
     * @param agency
     *          The server of the request
     * @return Request status
     */
    public boolean setAgentKey(Agency agency, AdminKeyMessage c) throws UnknownHostException, IOException
    {
        boolean success = true;
        try{
            SecretAgent cliAgent = (SecretAgent) c.getSource();
            try{
                cliAgent = (SecretAgent) agency.getAgent(cliAgent);
                //set key
                agency.setAgentKey(cliAgent,new Key(c.getKeyStr()));
                AdminKeyMessage s = new AdminKeyMessage(agency, cliAgent);
                sendMessage(s,agency.getAgentKey(cliAgent));
                Platform.write("Secret agent " + cliAgent.getUid() + " has set a new secret key." );
                Loger.logInfo(ServerDispatcher.class.getName(), "Secret agent " + cliAgent.getUid() + " has set a new secret key." );
            }
            //cast failiure === registered agent is not promoted to SecretAgent
            catch(ClassCastException e)
            {
                sendErrorMsg(new AdminKeyMessage(agency, c.getSource()),ControlMessage.UNAUTHENTICATED);
                success = false;
            }
        }
        //cast failiure === Agent is not SecretAgent
        catch(ClassCastException e)
        {
            sendErrorMsg(new AdminKeyMessage(agency, c.getSource()),ControlMessage.UNAUTHORIZED);
            success = false;
        } 
        return (success);
    }

       /**
     * Retrieve the servers flag.
     *
     * @param agency
     *          The server of the request
     * @return Request status
     */
    public boolean retrieveFlag(Agency agency, FlagMessage c) throws UnknownHostException, IOException
    {
        boolean success = true;
        try{
            SecretAgent cliAgent = (SecretAgent) c.getSource();
            try{
                cliAgent = (SecretAgent) agency.getAgent(cliAgent);
                FlagMessage s = new FlagMessage(agency, cliAgent, agency.getFlag());
                sendMessage(s,cliAgent.getKey());
                Platform.write("Flag sent to secret agent " + cliAgent.getUid() + "." );
                Loger.logInfo(ServerDispatcher.class.getName(), "Flag sent to secret agent " + cliAgent.getUid() + "." );
            }
            //cast failiure === registered agent is not promoted to SecretAgent
            catch(ClassCastException e)
            {
                sendErrorMsg(new FlagMessage(agency, c.getSource()),ControlMessage.UNAUTHENTICATED);
                success = false;
            }
        }
        //cast failiure === Agent is not SecretAgent
        catch(ClassCastException e)
        {
            sendErrorMsg(new FlagMessage(agency, c.getSource()),ControlMessage.UNAUTHORIZED);
            success = false;
        } 
        return (success);
    }
    
    /**
     * Close a connection to an Agency Server or remove one of its users
     *
     * @param agency
     *          The server of the request
     * @return Request status
     */
    public boolean CloseConnection(Agency agency, CloseConnectionMessage c) throws UnknownHostException, IOException
    {
        boolean success = true;
        //is an agent?
        if(agency.containsAgent(c.getSource()))
        {
            Agent cliAgent = agency.getAgent(c.getSource());
            agency.removeAgent(cliAgent);
            CloseConnectionMessage s = new CloseConnectionMessage(agency, cliAgent);
            sendMessage(s,cliAgent.getKey());//confirm the closing to the agent
            Platform.write("Agent " + cliAgent.getUid() + " disconnected." );
            Loger.logInfo(ServerDispatcher.class.getName(), "Agent " + cliAgent.getUid() + " disconnected." );
        }
        else //not find user
        {
           sendErrorMsg( new CloseConnectionMessage(agency, c.getSource()), ControlMessage.NOT_REGISTERED);
           success = false;
        }
        return (success);
    }

    /**
     * Show an agent's message and send back a reply typed by the operator,
     * or "ACK" if the operator chooses not to reply.
     *
     * @param agency
     *          The server of the request
     * @return Request status
     */
    public boolean communicate(Agency agency, DataMessage c) throws UnknownHostException, IOException {
        boolean success = true;
        //is an agent?
        if(agency.containsAgent(c.getSource()))
        {
            Agent cliAgent = agency.getAgent(c.getSource());
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
            //Print new message from client
            Platform.write(timeStamp +": New message from Agent "+ cliAgent.getUid()+ ": "+c.getData());
            Loger.logInfo(ServerDispatcher.class.getName(), "New message from Agent "+ cliAgent.getUid() +".");
            String msg;
            //should we reply to this message?
            char option = Platform.writeReadChar("Replay Message[Y/n]");
            if(Character.toUpperCase(option)!='N')
            { 
                boolean badChar ;
                do{
                    badChar = false;
                    //read and send the server's message
                    msg = Platform.writeRead("Message :");
                    for(int i=0;i<msg.length();i++)
                    {
                        //check message vs acceptable characters
                        if(((msg.charAt(i) < 'a') || (msg.charAt(i) > '~')) 
                                && (msg.charAt(i) != ' ') &&(msg.charAt(i) != '.'))
                        {
                            badChar = true;
                            break;
                        }
                    }
                    if(badChar)
                        Platform.write("Message can contain only lowercase characters, spaces and the following symbols .{}");
                }
                while(badChar);
             }
             else msg = "ACK";
             Loger.logInfo(ServerDispatcher.class.getName(), "New response to Agent "+ cliAgent.getUid() +".");
            DataMessage s = new DataMessage(agency, cliAgent, msg);
            sendMessage(s,agency.getAgentKey(c.getSource()));
        }
        else //not find user
        {
           sendErrorMsg( new HandShake(agency, c.getSource()), ControlMessage.NOT_REGISTERED);
           success = false;
        }
        return (success);
    }
}
