/*
 * Server replacement (stubs/): its in-memory store. Tables of JSON records (one JsonObject each),
 * seeded from stubs/resources/stubserver/seed.json, where each key is a table; what the app sends
 * is added to or changed in these tables by Api.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Store {

	private final Map<String, JsonArray> tables = new HashMap<>();
	private int seq;

	/** Drops what was stored and loads the seed again. */
	void reset() {
		tables.clear();
		seq = 1000;
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
			for (String name : seed.keySet()) {
				tables.put(name, seed.getAsJsonArray(name));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	JsonArray table(String name) {
		if (tables.isEmpty()) {
			reset();
		}
		return tables.computeIfAbsent(name, k -> new JsonArray());
	}

	List<JsonObject> all(String table) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : table(table)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** The records of a table whose field has the value. */
	List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject r : all(table)) {
			if (value != null && value.equals(Api.str(r, field))) {
				list.add(r);
			}
		}
		return list;
	}

	/** The first record of a table whose field has the value, or null. */
	JsonObject find(String table, String field, String value) {
		List<JsonObject> list = where(table, field, value);
		return list.isEmpty() ? null : list.get(0);
	}

	JsonObject add(String table, JsonObject record) {
		table(table).add(record);
		return record;
	}

	void remove(String table, JsonObject record) {
		table(table).remove(record);
	}

	/** A new id: the prefix and a number no other record got since the reset. */
	String next(String prefix) {
		return prefix + (++seq);
	}
}
