package com.obdator.engine;

/**
 * Holding structure for data related to a scan.   This
 * includes the file name and the file contents, as well as an optional "tag" string
 * that may be used to place annotations on the data.
 */
class ScanPayload 
{
	/**
	 * The name defaults to an empty string, while data and tag default to null.
	 */
	private String name = "";
	private byte[] data = null;
	private String tag = null;
	
	public ScanPayload()
	{
	}
	
	/**
	 * Sets the tag for the payload.  The tag is an
	 * optional string that the caller may use to associate the payload with results.
	 */
	protected void setTag(String tag)
	{
		this.tag = tag;
	}
	
	/**
	 * Sets the name of the file
	 */
	protected void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the name of the file
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the binary data of the file
	 */
	protected void setData(byte[] data) 
	{
		this.data = data;
	}

	/**
	 * Gets the binary data of the file
	 */
	public byte[] getData() 
	{
		return data;
	}
	
	/**
	 * Gets the file data encoded as Base64
	 */
	public String getEncodedData()
	{
		// Base64 here is this package's class, which is called before data has been checked for
		// null.
		return Base64.encodeBytes(data);
	}

	/**
	 * Gets the tag.  
	 * 
	 * @return						Returns the tag, or null if it has not been set.
	 */
	public String getTag()
	{
		return tag;
	}
}
