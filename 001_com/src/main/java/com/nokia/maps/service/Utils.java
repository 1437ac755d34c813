package com.nokia.maps.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.microedition.io.StreamConnection;

/**
 * <p> This class includes static helper methods for input and output tasks
 * and time constrained operations such as waiting underlaying objects
 * for a specified amount of time.</p>
 *
 * <p> This class is not instantiated directly; subclasses inherit the session
 * id handling. Helper methods are suitable for other class implementations.</p>
 */
public class Utils {
	/**
	 * Not instantiated directly: each subclass instance gets its own session id and timestamp from
	 * the field initializers below.
	 */
	protected Utils(){}
	
	
	/**
	 * Computed once per instance at construction, so the first id exists before getSessionId is
	 * ever called.
	 */
	private String cachedId = generateId();
	/**
	 * Held in seconds, not milliseconds, to match the ten-minute check in getSessionId.
	 */
	private long cachedTime = System.currentTimeMillis() / 1000;

	
	/* Returns a session id, which is regenerated once it is older than 10 minutes.
	 */
	protected final String getSessionId(){
		// Age is compared in whole seconds against 600. An id exactly 600 seconds old is still
		// reused, and one at 601 seconds is regenerated.
		if ((System.currentTimeMillis() / 1000) - cachedTime > 10 * 60) {
			// The id and its timestamp are replaced together, so the next ten-minute window starts
			// from this regeneration.
			cachedId = generateId();
			cachedTime = System.currentTimeMillis() / 1000;
		}
		return cachedId;
	}
	
	
	
	

	

	//####################################################################
	//                             SessionId
	//####################################################################


	/* Creates a md5 hash from device seed and the current system time in milliseconds.
	 */
	private static String generateId()
	{
		// Time and device seed are combined with a bitwise AND before hashing.
		long seed = System.currentTimeMillis() & getDeviceSeed();
		// The decimal text of the seed is hashed, not its raw eight bytes.
		byte[] buf = String.valueOf(seed).getBytes();
		byte[] md5sum = new byte[16];
		try {
			// Both digest exceptions are only printed, so an id string is always returned.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(buf,0,buf.length);
			md5.digest( md5sum, 0, 16 );
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (DigestException e) {
			e.printStackTrace();
		}	

		StringBuffer sb = new StringBuffer();
		for (int i=0, c=md5sum.length; i<c; i++){
			// Maps a signed byte to 0..255, for example -1 becomes 255 and gives "ff". Two digits
			// are written per byte, so 5 gives "05" and the result is always 32 hex characters.
			int elem = (md5sum[i]+256) % 256;
			sb.append( Integer.toHexString( elem>>4 ) );
			sb.append( Integer.toHexString( elem & 0xf));	
		}	
		// Groups the 32 characters as 8-4-4-4-12, which gives a 36-character id.
		return formatUuid(sb.toString());		
	}

	
	/* Returns the device IMEI as a number, or a random value when it is not available.
	 */
	private static long getDeviceSeed(){
		// The three properties are tried in this order, and the first non-null one is used.
		try{
			String imei = System.getProperty("com.nokia.imei");
			if (imei == null){
				imei = System.getProperty("com.nokia.mid.imei");
				if (imei == null){
					imei = System.getProperty("phone.imei");
				}
			}
			// A missing property (null) and a non-numeric value both raise NumberFormatException,
			// which falls back to a random seed.
			return Long.parseLong( imei );
		}catch (NumberFormatException e){
			e.getMessage();
			return new Random().nextLong();
		}
	}
	
	private static String formatUuid(String key){
		StringBuffer tmp  = new StringBuffer();
		for (int i=0, c=key.length(); i<c; i++){
			// A dash goes before indexes 8, 12, 16 and 20. Keys shorter than 21 characters get
			// only the dashes they reach.
			if ( i == 8 ) tmp.append("-");
			if ( i == 12) tmp.append("-");
			if ( i == 16) tmp.append("-");
			if ( i == 20) tmp.append("-");
			tmp.append(key.charAt(i));
		}
		return tmp.toString();
	}





	//####################################################################
	//                             InputOutput Utils
	//####################################################################	

	
	
	/**
	 * Closes the given input stream quietly. Catches all the possible IOExceptions,
	 * and marks the actual file closed. For the null instances calls are ignored.
	 * @param inputStream an input stream to be closed quitely.
	 */
	public static void closeQuietly(InputStream inputStream) {
		// A null stream is ignored and an IOException on close is swallowed. The same rule applies
		// to the two overloads below.
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			//Closed quietly
		}
	}


	/**
	 * Closes the given output stream quietly. Catches all the possible IOExceptions,
	 * and marks the actual file closed. For the null instances calls are ignored.
	 * @param outputStream an output stream to be closed quietly.
	 */
	public static void closeQuietly(OutputStream outputStream) {       
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			//Closed quietly
		}
	}



	/**
	 * Closes the given stream connection quietly. Catches all the possible IOExceptions,
	 * and marks the actual connection object closed.  For the null instances calls are 
	 * ignored.
	 * @param connection a connection object to be closed quietly 
	 */
	public static void closeQuietly(StreamConnection connection) {       
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
			//Closed quietly
		}
	}
	
	
	
	

	
	
	//####################################################################
	//                             CheckMemory
	//####################################################################
	
	
    public static boolean hasFreeMemoryInfo() {
		// True whenever the key is set as a setting or a system property, even if its value is not
		// numeric.
		String value = getConfigValue("com.nokia.memoryramfree");
		if (null != value) {			
			return true;
		}
        return false;
    }

    public static long getFreeMemory() {
        long ret = 0;
		String value = getConfigValue("com.nokia.memoryramfree");
        if (null == value) {
        	ret = Runtime.getRuntime().freeMemory();
        } else {
        	// The configured value takes precedence over the runtime figure. A non-numeric value
        	// throws NumberFormatException to the caller.
        	ret = (Long.parseLong(value.trim()));
        }
        return ret;
    }
	
	
	
	

	
	

	//####################################################################
	//                             Settings
	//####################################################################	
	
	/**
	 * Retrieves configuration value, falling back to the system property.
	 * @param key configuration key
	 * @return configuration value by given key
	 */
	public static String getConfigValue(String key) {
		// A service setting wins over a system property of the same key.
		String value = TransitService.getInstance().getSetting(key);
		if (value != null) {
			return value;
		}
				
		return System.getProperty(key);
	}
	
	


	//####################################################################
	//                             API Key Utils
	//####################################################################	

	public static boolean isValidKey(String key){
		if (key == null) return false;
		if (0 == key.length()) return false;
		// Accepted keys are 4 to 64 characters long.
		if (key.length() > 64) return false;
		if (key.length() < 4) return false;
		// Allowed characters are ASCII letters and digits plus '%', '~', '.', '-' and '_'. Any
		// other character rejects the whole key.
		for(int i=0; i<key.length(); i++){
			char c = key.charAt(i);
			if (!((c>='0' && c<='9') ||
					(c>='a' && c<='z') ||
					(c>='A' && c<='Z') ||
					(c=='%') ||
					(c=='~') ||
					(c=='.') ||
					(c=='-') ||
					(c=='_'))){
				return false;
			}
		}	
		return true;
	}
	
	
	
	
	
	
	

	//####################################################################
	//                             Timer
	//####################################################################	


	/**
	 * Pauses  the current thread execution until the given object is notified.
	 * 
	 * @param o an object to wait for
	 * @return <tt>true</tt> if thread has been interrupted; <tt>false</tt> otherwise
	 */
	public static boolean waitQuietly(Object o) {
		try {
			// The monitor must be held to call wait, otherwise IllegalMonitorStateException is
			// thrown. Any wakeup, including a notify meant for another waiter, returns false.
			synchronized (o) {
				o.wait();
			}
			return false;
		} catch (InterruptedException e) {
			return true;
		}
	}


	/**
	 * Pauses  the current thread execution for the given time period.
	 * 
	 * @param o an object to wait for
	 * @param millis time to wait before returning control to the caller, in milliseconds 
	 * @return <tt>true</tt> if thread has been interrupted; <tt>false</tt> otherwise
	 */
	public static boolean waitQuietly(Object o, long millis) {
		try {
			synchronized (o) {
				// A millis value of 0 waits without a timeout, the same as the single-argument
				// overload.
				o.wait(millis);
			}
			return false;
		} catch (InterruptedException e) {
			return true;
		}
	}
	
	
	
	

	//####################################################################
	//                             URLEncoder
	//####################################################################

	public static String urlEncode(String unencodedAdress){      
		try{
			StringBuffer encodedAdress = new StringBuffer();	
			// Works on UTF-8 bytes, so a non-ASCII character becomes several escapes. For example
			// 'é' becomes "%C3%A9".
			byte[] bytes = unencodedAdress.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int c = bytes[i];
				// Turns a negative Java byte into its unsigned value, for example -61 becomes 195
				// (0xC3).
				if (c < 0)  c+=256; // Convert back negative half to use positive codes
				// Values 0..15 give only one hex digit, so the leading zero is written here. For
				// example 10 becomes "%0A", and space (32) becomes "%20" in the last branch.
				if (c <= 15)
				{
					encodedAdress.append("%0");
					encodedAdress.append(  (Integer.toHexString(c)).toUpperCase() );
				}else if (c>='0' && c<='9' || c>='a' && c<= 'z' || c>='A' && c<= 'Z' || c=='~' || c=='.' || c=='-' || c=='_')
				{
					encodedAdress.append( (char)c);
				}else
				{
					encodedAdress.append("%");
					encodedAdress.append(  (Integer.toHexString(c)).toUpperCase() );
				}
			}	
			return encodedAdress.toString();
		}catch(Exception e){
			// Any failure, including a null argument, reaches the caller as an unchecked
			// RuntimeException.
			throw new RuntimeException(("An unrecovarable error has occured in the encoding. " + e.getMessage()));
		}
	}






	//Rational approximation of the arc tangent for a reduced argument
	private static  double atanCore(double x) {		
		// Odd in x (x times a ratio in x squared), so atanCore(-x) equals -atanCore(x).
		double y = x*x;
		return 
			((896.7859740366387+y*(1780.406316433197+y*(1153.029351540485+y*(268.42548195503974+y*16.15364129822302))))
					/
					(896.7859740366387+y*(2079.33497444541+y*(1666.7838148816338+y*(536.2653740312153+y*(58.95697050844462+y))))))*x;
	}

	private static double atanReduce(double x) {
		// The thresholds are tan(pi/8) and tan(3*pi/8). Large arguments use atan(x) = pi/2 -
		// atan(1/x). The middle range uses pi/4 + atan((x-1)/(x+1)), so the core only sees small
		// arguments.
		if(x<0.41421356237309503) return atanCore(x);
		else if(x>2.414213562373095) return 1.5707963267948966 - atanCore(1/x);
		else  return 0.7853981633974483 + atanCore((x-1)/(x+1) );
	}	

	/**
	 * Calculates the arc tangent of the given value.
	 * 
	 * @param x X coordinate
	 * @return arc tangent from the result
	 */
	public static double atan(double x){
		// Negative arguments are reflected, using atan(-x) = -atan(x), because atanReduce assumes
		// a non-negative input.
		return ( (x>0) ? atanReduce(x) : -atanReduce(-x));		
	}








}
