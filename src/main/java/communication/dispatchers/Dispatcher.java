package communication.dispatchers;

import agents.Agency;
import agents.Agent;

import communication.Message;
import communication.control.ControlMessage;

import crypto.Key;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Base of the client and server dispatchers: one TCP connection at a time,
 * carrying serialized, encrypted messages.
 * The input stream is created at the first receive, so opening a connection
 * never waits for the other side.
 *
 */
public abstract class Dispatcher 
{
    private Socket socket;
    private ObjectOutputStream out;
    private ObjectInputStream in;

    /**
     * Listen to a message.
     *
     * @param myKey
     *          The key used to decrypt the message
     * @return The decrypted message
     */
    public abstract Message listenMessage(Key myKey) throws IOException, ClassNotFoundException;

    /**
     * Connect to an Agency server.
     */
    public void openConnection(Agency agency) throws UnknownHostException, IOException
    {
        openConnection(new Socket(agency.getHostName(), agency.getPortAddr()));
    }

    /**
     * Use an already connected socket.
     */
    public void openConnection(Socket socket) throws IOException
    {
        this.socket = socket;
        this.in = null;
        this.out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
    }

    /**
     * Read one message from the connection.
     */
    public Message receiveMessage() throws IOException, ClassNotFoundException
    {
        if (in == null)
            in = new ObjectInputStream(socket.getInputStream());
        return ((Message) in.readObject());
    }

    /**
     * Write one message to the connection.
     */
    public void deliverMessage(Message msg) throws IOException
    {
        out.writeObject(msg);
        out.flush();
    }

    /**
     * Encrypt a message with the given key and deliver it.
     */
    public void sendMessage(Message msg, Key key) throws UnknownHostException, IOException
    {
        deliverMessage(key.encrypt(msg));
    }

    /**
     * Send a control message that carries only an error code, encrypted with
     * the server's shared key (the destination agent's own key is not sent).
     */
    public void sendErrorMsg(ControlMessage msg, int code) throws UnknownHostException, IOException
    {
        msg.setErrorCode(code);
        sendMessage(msg, Agent.SERVER_KEY);
    }

    /**
     * Close the connection, if any. Never throws.
     */
    public void closeConnection()
    {
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (IOException e)
        {
        }
        socket = null;
        out = null;
        in = null;
    }
}
