/*
 * Wraps a single AES/CBC/PKCS7Padding cipher whose key is the MD5 digest of a passphrase and whose
 * IV is a fixed 16-byte constant, so any two instances built from the same phrase can read each
 * other's output. Strings are encrypted to Base64 text and decrypted back, byte arrays are handled
 * directly, and whole streams can be decrypted. Every operation re-initialises the one shared
 * Cipher in the needed mode before use. That is why those methods are synchronized. Decryption
 * failures are logged and return null, while encryption failures throw RuntimeException.
 */
package com.obdator.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCipher {
	/**
	 * Shared, stateful object. Its mode is set by whichever method called init last, so every use
	 * re-initialises it under the instance lock.
	 */
	private Cipher cipher;
	private SecretKey secretKey;
	private IvParameterSpec ivSpec;

	private static String transformation = "AES/CBC/PKCS7Padding";
	private static String algorithmName = "AES";
	private static String digestAlgorithm = "MD5";

	/**
	 * Construct a new AesCipher using the keyPhrase provided
	 * 
	 * @param keyPhrase
	 *            The key phrase to use for encryption and decryption
	 */
	public AesCipher(String keyPhrase) {
		// MD5 always yields 16 bytes, so the key is AES-128 and the same phrase always gives the
		// same key.
		byte[] keyBytes = md5Digest(keyPhrase);
		try {
			cipher = Cipher.getInstance(transformation);
		} catch (NoSuchAlgorithmException ex) {
			Logging.e("No such algorithm " + algorithmName, ex);
		} catch (NoSuchPaddingException ex) {
			Logging.e("No such padding PKCS7", ex);
		}
		// If md5Digest returned null, this constructor throws IllegalArgumentException.
		secretKey = new SecretKeySpec(keyBytes, algorithmName);
		// The IV is constant, so any other party decrypting this output must use these exact bytes
		// together with the same key.
		ivSpec = new IvParameterSpec(
				new byte[] { 32, 50, 24, 114, 127, 45, 81, 28, 84, 68, 48, 25,
						66, 1, 49, 18 });
	}

	public synchronized void decryptStream(InputStream input, OutputStream output)
			throws IOException {
		try {
			// Init failures below are only logged, so the method then returns normally having
			// written nothing.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

			InputStream in = new CipherInputStream(input, cipher);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of input. The final padded block is only released once the
			// CipherInputStream reaches that end.
			while ((len = in.read(buf)) >= 0) {
				output.write(buf, 0, len);
			}
			// Only output is closed here. The caller still owns input, and output cannot be
			// written to after this call.
			output.close();

		} catch (IOException ex) {
			Logging.e("IOException decrypting stream", ex);
			throw ex;
		} catch (InvalidKeyException ex) {
			Logging.e("InvalidKeyException decrypting stream", ex);
		} catch (InvalidAlgorithmParameterException ex) {
			Logging.e("InvalidAlgorithmParameterException decrypting stream",
					ex);
		}
	}

	/**
	 * Decrypts the base64 string passed in
	 * 
	 * @param base64Data
	 *            The base64 string to decrypt
	 * @return - The plain text version of the base64 encoded string passed in
	 */
	public String decryptBase64String(String base64Data) {
		String decrypted = "";
		try {
			byte[] decodedBytes = Base64.decode(base64Data);
			decrypted = decryptToString(decodedBytes);
		} catch (IOException ex) {
			Logging.e("IO exception", ex);
			// A decode failure gives null, and a decryption failure also reaches the caller as
			// null through decryptToString.
			return null;
		}
		return decrypted;
	}

	/**
	 * Decrypts the bytes passed in
	 * 
	 * @param encryptedBytes
	 *            The bytes to decrypt
	 * 
	 * @return - The decrypted bytes, or null on failure
	 */
	public synchronized byte[] decryptBytes(byte[] encryptedBytes) {
		byte[] decrypted = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		} catch (InvalidKeyException ex) {
			Logging.e("Invalid key", ex);
			// Returns null without touching the cipher further, so a failed init yields the same
			// result as a failed doFinal.
			return decrypted;
		} catch (InvalidAlgorithmParameterException ex) {
			Logging.e("Invalid alrogithm " + algorithmName, ex);
			return decrypted;
		}
		try {
			decrypted = cipher.doFinal(encryptedBytes);
		} catch (IllegalBlockSizeException ex) {
			Logging.e("Illegal block size", ex);
		} catch (BadPaddingException ex) {
			Logging.e("Bad padding", ex);
		} catch (IllegalStateException ex) {
			Logging.e("Illegal State Exception decrypting", ex);
		}
		return decrypted;
	}

	public String decryptToString(byte[] encryptedBytes) {
		byte[] output = decryptBytes(encryptedBytes);
		// Uses the platform default charset, matching the getBytes() call in encryptString. Both
		// sides must share that default for text to round-trip.
		return (output != null ? new String(output) : null);
	}

	public String encryptToBase64String(byte[] data) {
		// Unlike decryption, encryptBytes throws RuntimeException on failure, so a Base64 string
		// is returned only for a completed encryption.
		return Base64.encodeBytes(encryptBytes(data));
	}

	/**
	 * Encrypt and return the base64 string representation of the passed in
	 * String
	 * 
	 * @param plainText
	 *            The text to encrypt
	 * @return - The base64 string representation of the encrypted byte[] data
	 *         passed in
	 */
	public String encryptString(String plainText) {
		return encryptToBase64String(plainText.getBytes());
	}

	/***
	 * Accepts bytes to encrypt and returns the encrypted bytes
	 * 
	 * @param data
	 *            The bytes to encrypt
	 * @return The encrypted bytes
	 */
	private synchronized byte[] encryptBytes(byte[] data) {
		String message;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			byte[] returnBytes = cipher.doFinal(data);
			return returnBytes;
		} catch (InvalidKeyException e) {
			message = "Invalid key";
			Logging.e(message, e);
			throw new RuntimeException(message, e);
		} catch (InvalidAlgorithmParameterException e) {
			message = "Invalid algorithm " + algorithmName;
			Logging.e(message, e);
			throw new RuntimeException(message, e);
		} catch (IllegalBlockSizeException e) {
			message = "Illegal block size";
			Logging.e(message, e);
			throw new RuntimeException(message, e);
		} catch (BadPaddingException e) {
			message = "Bad padding";
			Logging.e(message, e);
			throw new RuntimeException(message, e);
		} catch (IllegalStateException ex) {
			message = "Illegal State Exception encrypting";
			Logging.e(message, ex);
			throw new RuntimeException(message, ex);
		}
	}

	/**
	 * @param input
	 *            - The String to digest
	 * @return -The MD5 digest of the bytes of the String passed in
	 */
	private byte[] md5Digest(String input) {
		try {
			MessageDigest messageDigest = MessageDigest
					.getInstance(digestAlgorithm);

			// Encodes with UTF-8 explicitly, so the key does not depend on the platform charset,
			// unlike the encrypted text.
			return messageDigest.digest(input.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException ex) {
			Logging.e("No such algorithm " + digestAlgorithm, ex);
		} catch (UnsupportedEncodingException ex) {
			Logging.e("Unsupported encoding " + digestAlgorithm, ex);
		}
		return null;
	}
}
