/*
 * Stand-in for AndBase (com.ab), an outside library that no registry serves: a working
 * replacement of the members the app calls. The callbacks of one SOAP call, all run on the main
 * thread: onStart, then onSuccess or onFailure (or onTokenFail, see AbSoapUtil), then onFinish.
 */
package com.ab.soap;

public abstract class AbSoapListener {

	public void onStart() {
	}

	public void onFinish() {
	}

	public abstract void onSuccess(int statusCode, String content);

	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** Called instead of onSuccess when the server answers code 100 (login token no longer valid). */
	public void onTokenFail() {
	}
}
