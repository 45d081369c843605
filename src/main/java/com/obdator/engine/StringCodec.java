/*
 * Converts definition strings to and from Base64 text and decrypts definition streams with
 * AesCipher keyed by Definitions.getSuperString. Codec IOExceptions are logged and rethrown as
 * RuntimeException, so callers such as DefinitionsDatabase need no checked handling.
 */
package com.obdator.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Base64 string encoding/decoding and stream decryption for definition values.
 */
class StringCodec
{
	/**
	 * The first parameter is not read. Decrypted bytes go into the caller's output stream, and
	 * runtime failures are logged and rethrown.
	 */
	public static void decodeStream(String ignored, InputStream in, ByteArrayOutputStream out) throws IOException
    {
		try
		{
			new AesCipher(Definitions.getSuperString()).decryptStream(in, out);
			return;
		}
		catch (RuntimeException rx)
		{
			Logging.e("DefunkifyStream failed: " + getSuperPrefix());
			throw rx;
		}
    }

	public static String encodeString(String value)
    {
		try
        {
            // getBytes() uses the platform default charset, and decodeString rebuilds the text
            // with the same default.
            return Base64.encodeBytes(value.getBytes(), 32);
		}
        catch (IOException ex)
        {
			Logging.e("Funkify failed due to exception ", ex);
            throw new RuntimeException(ex);
        }
    }

	public static String decodeString(String value)
    {
        try
        {
            return new String(Base64.decode(value, 32));
        }
		catch (IOException ex)
        {
			Logging.e("Defunkify failed due to exception ", ex);
			throw new RuntimeException(ex);
        }
    }

	/**
	 * Returns "unk" when the key string is shorter than three characters or the lookup throws, so
	 * the log line above is still written.
	 */
	private static String getSuperPrefix()
	{
		String result = "unk";
		try
		{
			result = Definitions.getSuperString().substring(0, 3);
		}
		catch (Exception ex)
		{   // Ignore
		}
		return result;
	}
}
