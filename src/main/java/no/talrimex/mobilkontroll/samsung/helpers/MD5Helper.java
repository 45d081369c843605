package no.talrimex.mobilkontroll.samsung.helpers;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import no.talrimex.mobilkontroll.samsung.global.Constants;

/**
 * Utility class to calculate the md5 hash for file/string content
 */
public class MD5Helper implements Constants {
	
	/**
	 * Unused in this class.
	 */
	private final static String CLASS_TAG = "MD5Helper: ";
	
	/**
	 * Gets MD5 fingerprint as String from file content
	 * @param filePath
	 * @return
	 */
	public static String getMd5ForFile(String filePath) {
	    // Stays null when the file is missing, unreadable, or MD5 is unavailable.
	    String value=null;       
	    InputStream input = null;
	    try {              
	        MessageDigest digester = MessageDigest.getInstance("MD5");       
	        input = new BufferedInputStream(new FileInputStream(filePath));
	        final int BUFFER_SIZE = 8192;
	        byte[] buffer = new byte[BUFFER_SIZE];
	        int n = input.read(buffer, 0, BUFFER_SIZE);
	        // The loop stops when read returns -1 at end of stream; a zero-length read would also
	        // end it early.
	        while (n > 0) {
	            digester.update(buffer, 0, n);           
	            n = input.read(buffer, 0, BUFFER_SIZE);
	        }
	        // 16 digest bytes become 32 lowercase hex characters.
	        byte[] hash = digester.digest();        
	        value = asHex(hash);       
	    } catch (NoSuchAlgorithmException e) {
	    } catch (FileNotFoundException e) {
	    } catch (IOException e) {
	    } finally {
	        if (input != null ) {
	            try {
	                input.close();
	            } catch (IOException e) { }
	        }
	    }
	    return value; 
	}
	
	/**
	 * Gets MD5 fingerprint as String for provided plain text
	 * @param str
	 * @return
	 */
	public static String getMd5ForString(String str){
		String value=null;  
		try {              
		        MessageDigest digester = MessageDigest.getInstance("MD5");       
		        // Uses the platform default charset, so non-ASCII input can hash differently
		        // across devices.
		        byte[] buffer = str.getBytes();
		        digester.update(buffer, 0, buffer.length);		       
		        byte[] hash = digester.digest();        
		        value = asHex(hash);       
		    } catch (NoSuchAlgorithmException e) {
		    } 
		return value;
	}
	
	
	// return the hex string representation of the byte array
	// used in this class to convert the digest to a hex string for comparison
	private static final  char[] HEX_CHARS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

	private static String asHex (byte [] hash) {
	    char buf[] = new char[hash.length * 2];
	    for (int i = 0, x = 0; i < hash.length; i++) {
	        // The mask keeps only the high nibble after sign extension; byte 0xAB gives 'a' then
	        // 'b'.
	        buf[x++] = HEX_CHARS[(hash[i] >>> 4) & 0xf];
	        buf[x++] = HEX_CHARS[hash[i] & 0xf];
	    }
	    return new String(buf);
	}	
}
