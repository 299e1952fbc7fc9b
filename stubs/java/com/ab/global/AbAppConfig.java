/*
 * Stand-in for AndBase (com.ab), an outside library that no registry serves: the one constant the
 * app reads.
 */
package com.ab.global;

public class AbAppConfig {

	/** The onFailure content of a call that could not reach the server or timed out. */
	public static String CONNECT_EXCEPTION = "Cannot connect to the server";
}
