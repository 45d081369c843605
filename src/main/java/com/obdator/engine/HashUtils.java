package com.obdator.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

	private HashUtils() {}
	
	/**
	 * Upper-case hex MD5 of the string's bytes in the platform default charset. An empty string
	 * gives the digest of no input.
	 */
	public static String hashString2MD5(String inString) {
		// Get the MD5 digest, will be needed whenever code succeeds
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("this should never happen: " + e.getLocalizedMessage());
		}
		if (inString.length() > 0) {
			byte[] buffer = inString.getBytes();
			md5.update(buffer, 0, buffer.length);
		}
		String result = new String();
		byte[] hash = md5.digest();
		for (int j=0; j < hash.length; j++)
			result +=Integer.toString(( hash[j] & 0xff ) + 0x100, 16).substring( 1 );
		result = result.toUpperCase();
		return result;
	}
	
	/**
	 * Returns "" if the file cannot be opened or read, otherwise 32 upper-case hex characters.
	 */
	public static String hashFile2MD5(String filename) {
		String result = new String();
		// Open the requested file for reading into the hash code
		InputStream inputStream;
		try {
			inputStream = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			// The file cannot be opened and therefore hashed,
			// the result must be left as an empty string
			return result;
		}


		// Get the MD5 digest, now that code should succeed
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			try {
				inputStream.close();
			} catch (Exception e2) {
				// do nothing
			}
			// this exception should never happen
			throw new RuntimeException("this should never happen: " + e.getLocalizedMessage());
		}
		result = digestStream(inputStream, md5);
		return result;
	}

	private static String digestStream(InputStream inputStream, MessageDigest md5) {
		String result = new String();
		int bytes;
		byte[] buffer = new byte[32768];

		for (;;) {
			try {
				bytes = inputStream.read(buffer);
				// A read of 0 bytes does not end the loop; only -1 does.
				if (bytes > 0) {
					md5.update(buffer, 0, bytes);
				}
				if (bytes == -1) {
					break;
				}
			} catch (IOException e) {
				// on a read error the result is left as an empty string
				return result;
			}
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			// unable to close the file, return an empty result
			return result;
		}
		// Reached only after the whole stream was read and closed.
		byte[] hash = md5.digest();
		for (int j=0; j < hash.length; j++) {
			result +=Integer.toString(( hash[j] & 0xff ) + 0x100, 16).substring( 1 );
		}
		result = result.toUpperCase();
		return result;
	}

	/**
	 * returns a String object that contains the lower case hex form of the file's SHA-256 digest
	 * 
	 * @param filename	file to be hashed
	 * @return	the String object representing the hashed output, null if an error occurs
     */
	protected static final String hashFile2SHA256_LC(final String filename) {
		// The variable md5 here holds a SHA-256 digest. Any failure, including a missing file,
		// returns null instead of a partial result.
		final StringBuilder digest = new StringBuilder();
		try {
			final InputStream inputStream = new FileInputStream(new File(filename));
			final MessageDigest md5 = MessageDigest.getInstance("SHA-256");
	
			
			// read the file, and calculate the digest
			final byte[] buffer = new byte[1024];
			int bytes;
			try {
				do {
					bytes = inputStream.read(buffer);
					if (bytes > 0) {
						md5.update(buffer, 0, bytes);
					}
				}
				while (bytes != -1);
	        }
			finally {
				// The stream is closed even when a read throws.
				inputStream.close();
			}

	        final byte[] hash = md5.digest();
            //Convert it to hexadecimal format
            for (int j = 0; j < hash.length; j++) {
            	digest.append( Integer.toString( ( hash[j] & 0xff ) + 0x100, 16).substring( 1 ));
            }
        }
		catch (Exception e) {
			// intentionally do nothing
			return null;
		}
		return digest.toString().toLowerCase();
	}


}
