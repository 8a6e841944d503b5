// Stand-in backend: push commands (8xxxx, on P.ashx) and the push message page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class PushCommands {
	static void register(StubServer s) {
		Map<String, String> addrs = new HashMap<String, String>();
		s.commands.put(80006, c -> poll(c, addrs));
		// 80004 IEMI, Addr: the device's address, asked for with 81002
		s.commands.put(80004, c -> addrs.put(c.param("IEMI"), c.param("Addr")));
	}

	// 80006 IEMI, ClientVersion (= the count of seed push messages the device has had, "" at first):
	// 81003 with ResultList = encrypted NewsEntity list of the newer ones; else 81002 while the device's address is unknown.
	// ResultStr = the new count, which the app sends back as ClientVersion.
	static void poll(StubServer.Call c, Map<String, String> addrs) throws Exception {
		JsonArray all = c.store.list("pushMessages");
		String cv = c.param("ClientVersion");
		int had = cv == null || cv.isEmpty() ? 0 : Integer.parseInt(cv);
		c.res.ResultStr = String.valueOf(all.size());
		if (had < all.size()) {
			JsonArray news = new JsonArray();
			for (int i = had; i < all.size(); i++) news.add(all.get(i));
			c.list(news, true);
			c.res.CmdCode = 81003;
		} else if (!addrs.containsKey(c.param("IEMI"))) {
			c.res.CmdCode = 81002;
		}
	}

	// PushView.aspx?P=NewsId (TaskCommands answers task ids first): the push message
	static void pushView(StubServer s, StubServer.Request r) throws Exception {
		JsonObject m = s.store.find("pushMessages", "NewsId", String.valueOf(r.query("P")));
		s.log("page PushView.aspx " + r.query("P"));
		if (m == null) r.html(Pages.html("未找到", "<p>未找到该消息。</p>"));
		else r.html(Pages.html(m.get("NewsTitle").getAsString(), Pages.info(m) + Pages.text(m)));
	}
}
