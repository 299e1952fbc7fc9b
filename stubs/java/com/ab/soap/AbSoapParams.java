/*
 * Stand-in for AndBase (com.ab), an outside library that no registry serves: a working
 * replacement of the members the app calls. The parameters of one SOAP call, kept in the order
 * they were put, since the server reads them by position.
 */
package com.ab.soap;

import java.util.LinkedHashMap;
import java.util.Map;

public class AbSoapParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	Map<String, String> entries() {
		return params;
	}
}
