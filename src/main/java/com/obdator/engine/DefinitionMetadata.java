/*
 * Holds a detected threat's name, category and numeric id, and round-trips name and category
 * through a JSONObject for persistence; the id is set only by the three-argument constructor and
 * is neither written nor read as JSON.
 */
package com.obdator.engine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes data about what category we detected a particular threat under
 * as well as the name of that particular threat
 *
 */
public class DefinitionMetadata {
	private String m_name;
	private long m_id;
	private DefinitionCategoryEnum m_category;

	protected DefinitionMetadata(final String name, final DefinitionCategoryEnum category, final long id) {
		m_name = name;
		m_category = category;
		m_id = id;
	}

	/**
	 * A JSON read failure is logged and swallowed, leaving the fields null; getCategory then
	 * reports Unclassified.
	 */
	protected DefinitionMetadata(final JSONObject decoded) throws JSONException {
		try {
			m_name = decoded.getString("name");
			m_category = DefinitionCategoryEnum.fromValue(decoded.getInt("category"));
					
		} catch (final JSONException e) {
			Logging.e("Exception loading persisted DefinitionMetadata, skipping: " + decoded.toString(), e);
		}
	}

	public String getName() {
		return m_name;
	}
	public DefinitionCategoryEnum getCategory() {
		if (m_category == null) {
			m_category = DefinitionCategoryEnum.Unclassified;
		}
		return m_category;
	}

	protected long getId() { return m_id; }

	/**
	 * Returns null instead of throwing if a put fails.
	 */
	protected JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", m_name);
			obj.put("category", getCategory().getCategory());
		} catch (final JSONException e) {
			Logging.e("Exception saving off DefinitionMetadata", e);
			obj = null;
		}
		return obj;
	}

}
