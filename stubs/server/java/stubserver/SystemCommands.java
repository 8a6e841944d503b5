// Stand-in backend: system commands (1xxxx) — device check-in with the version record, version check, home background, ad pictures.
package stubserver;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class SystemCommands {
	static void register(StubServer s) {
		s.commands.put(10001, SystemCommands::postMachineId);
		// 10002 GetSystemBgCmd: ResultStr = background image URL (plain)
		s.commands.put(10002, c -> c.res.ResultStr = c.url(c.store.str("background")));
		// 10003 GetVersionCmd: the seed version record, encrypted
		s.commands.put(10003, c -> c.res.ResultStr = StubServer.encrypt(c.store.seed.get("version").toString()));
		// 10004 GetADPicsCmd: ResultStr = absolute ad picture URLs, comma separated (plain)
		s.commands.put(10004, c -> {
			String urls = "";
			for (JsonElement p : c.store.list("adPics")) urls += (urls.isEmpty() ? "" : ",") + c.url(p.getAsString());
			c.res.ResultStr = urls;
		});
	}

	// 10001 PostMachineId: registers the device by IMEI, issues a token and answers the current version record (the app compares it with AppNo), empty without one
	static void postMachineId(StubServer.Call c) throws Exception {
		Map<String, String> device = new LinkedHashMap<String, String>(c.params);
		c.res.TokenId = UUID.randomUUID().toString();
		device.put("TokenId", c.res.TokenId);
		c.store.devices.put(c.param("IMEI"), device);
		JsonElement v = c.store.seed.get("version");
		c.res.ResultStr = v == null ? "" : StubServer.encrypt(v.toString());
	}
}
