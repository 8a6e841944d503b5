// Stand-in backend's data: the seed (columns, news, units, version) plus what clients create, held in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	/** seed.json as loaded; handlers may change it (per server instance). */
	public final JsonObject seed;
	/** IMEI → the device's last check-in parameters plus the issued TokenId. */
	public final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
	/** Stored uploads by path (served at base + path). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Interview replies (20020) in the order posted: NewsOid, PostType, PostValue, UserOid. */
	public final List<Map<String, String>> replies = new ArrayList<Map<String, String>>();

	Store(File seedFile) {
		try (Reader in = Files.newBufferedReader(seedFile.toPath(), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public JsonArray list(String kind) {
		return seed.getAsJsonArray(kind);
	}

	public String str(String key) {
		return seed.get(key).getAsString();
	}

	/** The first item of a list whose field equals value, or null. */
	public JsonObject find(String kind, String field, String value) {
		for (JsonElement e : list(kind)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
		}
		return null;
	}
}
