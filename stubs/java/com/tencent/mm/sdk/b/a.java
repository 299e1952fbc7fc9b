/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: a plain stand-in;
 * the SDK's log, written through the first commit's b (a.a_2). It logs what level allows: info at 2
 * or below, debug at 1 or below, errors at 4 or below.
 */
package com.tencent.mm.sdk.b;

public class a {

	static int level = 2;

	interface a_2 {
		int b();

		void d(String tag, String msg);

		void e(String tag, String msg);

		void f(String tag, String msg);
	}

	private static final a_2 log = new b();

	/** Logs an info line. */
	public static void i(String tag, String msg) {
		log.d(tag, msg);
	}
}
