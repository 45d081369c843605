package no.evromex.fmdm.models.request;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * Generic class for status reporting.
 */
public class GenericReport implements Serializable {

	/**
	 * Boxed Integer so the element can be missing when the status is set to null.
	 */
	@Element(name = "Status", required = false)
	Integer mStatusCode;

	/**
	 * @param statusCode integer representation of status code
	 */
	public GenericReport(final int statusCode) {
		// The int is autoboxed, so the constructor never leaves the status null.
		mStatusCode = statusCode;
	}

	public void setStatusCode(Integer code) {
		mStatusCode = code;
	}

	public Integer getStatusCode() {
		return mStatusCode;
	}

}
