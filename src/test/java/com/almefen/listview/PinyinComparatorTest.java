/*
 * Sorts five JSON entries on their letter field with PinyinComparator and expects "@ABC#": the "@"
 * entry first, the letters in alphabetical order, then "#".
 */
package com.almefen.listview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The city and brand lists sort their entries by first letter: "@" leads, "#" trails. */
@RunWith(RobolectricTestRunner.class)
public class PinyinComparatorTest {

	@Test
	public void sortsLettersWithAtFirstAndHashLast() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// The input starts with "#" and has "@" in the middle, so neither end of the expected
		// order is already in place.
		for (String letter : new String[] { "#", "C", "@", "A", "B" }) {
			list.add(new JSONObject().put("letter", letter));
		}
		Collections.sort(list, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (JSONObject o : list) {
			order.append(o.getString("letter"));
		}
		assertEquals("@ABC#", order.toString());
	}
}
