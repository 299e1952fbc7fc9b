/*
 * Orders JSONObjects by their "letter" string: entries with "@" come first, entries with "#" come
 * last, and all other letters follow String order.
 */
package com.almefen.listview;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class PinyinComparator implements Comparator<JSONObject> {

	public int compare(JSONObject o1, JSONObject o2) {
		// The result stays -2 when either object has no "letter" key, because the JSONException is
		// only printed.
		int value=-2; 
		try {
			if (o1.getString("letter").equals(o2.getString("letter"))) {
				value= 0;
			} else if (o1.getString("letter").equals("@")
					|| o2.getString("letter").equals("#")) {
				value= -1;
			} else if (o1.getString("letter").equals("#")
					|| o2.getString("letter").equals("@")) {
				value= 1;
			} else {
				value= o1.getString("letter").compareTo(o2.getString("letter"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

}
