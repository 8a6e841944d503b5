// Stand-in backend: push commands (8xxxx, on P.ashx) and the background work's other server side: push message page,
// ad picture list (10004), a generic upload handler.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class PushCommands {
	static void register(StubServer s) {
		Map<String, String> addrs = new HashMap<String, String>();
		s.commands.put(80006, c -> poll(c, addrs));
		// 80004 IEMI, Addr: the device's address, asked for with 81002
		s.commands.put(80004, c -> addrs.put(c.param("IEMI"), c.param("Addr")));
		// 10004 GetADPicsCmd: ResultStr = absolute ad picture URLs, comma separated (plain)
		s.commands.put(10004, c -> {
			String urls = "";
			for (JsonElement p : c.store.list("adPics")) urls += (urls.isEmpty() ? "" : ",") + c.url(p.getAsString());
			c.res.ResultStr = urls;
		});
		s.routes.put("PushView.aspx", r -> pushView(s, r));
		s.routes.put("Upload.ashx", r -> upload(s, r));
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

	// PushView.aspx?P=NewsId: the push message
	static void pushView(StubServer s, StubServer.Request r) throws Exception {
		JsonObject m = s.store.find("pushMessages", "NewsId", String.valueOf(r.query("P")));
		s.log("page PushView.aspx " + r.query("P"));
		if (m == null) {
			r.html(Pages.html("未找到", "<p>未找到该消息。</p>"));
			return;
		}
		String body = "<p class=\"info\">" + Pages.esc(m.get("NewsPubTime").getAsString()) + " " + Pages.esc(m.get("NewsFrom").getAsString()) + "</p>";
		for (String para : m.get("NewsContent").getAsString().split("\n")) body += "<p>" + Pages.esc(para) + "</p>";
		r.html(Pages.html(m.get("NewsTitle").getAsString(), body));
	}

	// Upload.ashx: multipart field Filedata; stores the file as files/upload/<name> and answers that path
	static void upload(StubServer s, StubServer.Request r) throws Exception {
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(r.body(), StandardCharsets.ISO_8859_1);
		int part = body.indexOf("name=\"Filedata\"");
		int nameAt = body.indexOf("filename=\"", part) + 10;
		String name = body.substring(nameAt, body.indexOf('"', nameAt));
		int start = body.indexOf("\r\n\r\n", part) + 4;
		String path = "files/upload/" + name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		s.store.files.put(path, body.substring(start, body.indexOf(boundary, start)).getBytes(StandardCharsets.ISO_8859_1));
		s.log("upload " + path);
		r.reply(200, "text/plain; charset=utf-8", path.getBytes(StandardCharsets.UTF_8));
	}
}
