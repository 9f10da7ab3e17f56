package crypto;

import communication.Message;

import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;

public class Key implements Serializable{
	
	private static final long serialVersionUID = 1780996760611862919L;
	private String key;
	private double uid;
	public final static int SIZE = 26; 
	private transient long seed;
	
	public Key() {
		this(new SecureRandom().nextLong());
	}
	/* a key shorter than SIZE characters is padded, a longer one is cut to SIZE
	 * the uid of a key instantiated from a string is -1
	 * */
	public Key(String key) {
		key += "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; // in case the key is smaller than SIZE
		this.key = key.substring(0, SIZE);
		this.uid = -1;
		this.seed = -1;
	}
	
	
	public Key(long seed) {
		this.seed = seed;
		Random r = new Random(seed);
		this.uid = r.nextDouble();
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<SIZE; i++) {
			sb.append((char)(r.nextDouble()*256));
		}
		key = sb.toString();
	}
	
	public double getUid() {
	   return uid;
	}
	public long getSeed() {
		return seed;
	}
	public String getKeyStr() {
		return key;
	}
	
	// ' ' and '~', '.' and '|' swap places through '\uffff', which no text holds, so none is lost
	private static String swapSymbols(String data) {
		data = data.replace('~', '\uffff').replace(' ', '~').replace('\uffff', ' ');
		return data.replace('|', '\uffff').replace('.', '|').replace('\uffff', '.');
	}
	
	// encrypt a string
	protected String encrypt(String data) {
		data = swapSymbols(data);
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<data.length();i++) {
			int indx = i%SIZE;
			char enc = (char)(data.charAt(i) ^ key.charAt(indx));
			sb.append(enc);
		}
		
		return Base64.getEncoder().encodeToString( sb.toString().getBytes(StandardCharsets.UTF_8) );
	}
	
	protected String decrypt(String data) {
		String decData = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<decData.length();i++) {
			int indx = i%SIZE;
			char dec = (char)(decData.charAt(i) ^ key.charAt(indx));
			sb.append(dec);
		}
		String out = sb.toString();
		out = swapSymbols(out);
		
		return out;
	}
	
	//encryption of m.getData
	public Message encrypt(Message m) {
		m.setData(encrypt(m.getData()));
		return m;
	}
	
	//decryption of m.getData
	public Message decrypt(Message m) {
		m.setData(decrypt(m.getData()));
		return m;
	}
	
	@Override
	public boolean equals(Object o) {
		Key other = (Key) o;
		if(!other.getKeyStr().equals(this.getKeyStr()))
			return false;
		return true;
	}

	
	/*MD5 hash of a password as a 32 digit hex string*/
	public static String getHashStr(String pass) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] messageDigest = md.digest(pass.getBytes());
		BigInteger no = new BigInteger(1, messageDigest);
		String hashtext = no.toString(16);
		while (hashtext.length() < 32) {
			hashtext = "0" + hashtext;
		}
		return hashtext;
	}

}
