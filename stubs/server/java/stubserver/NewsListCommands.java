// Stand-in backend: news and government news lists, top pictures, special topics, read/praise/criticism counts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class NewsListCommands {
	static final int PAGE_SIZE = 2;

	/** NewsId → {read, praise, criticism}, for news the seed holds. */
	final Map<String, int[]> counts = new HashMap<String, int[]>();

	static void register(StubServer s) {
		NewsListCommands h = new NewsListCommands();
		// 20001 ModelOid,PageIndex / 30008 (a unit's news): plain NewsEntity list of the column, one page
		s.commands.put(20001, c -> c.list(page(c, "ModelOid", c.param("ModelOid"), null), false));
		s.commands.put(30008, c -> c.list(page(c, "ModelOid", c.param("ModelOid"), null), false));
		// 30002 ModelOid,PageIndex: news of the unit and of the units under it
		s.commands.put(30002, c -> c.list(page(c, "ModelOid", c.param("ModelOid"), c.param("ModelOid")), false));
		// 20004 / 30009 ZTOid,PageIndex: plain NewsEntity list of the special topic
		s.commands.put(20004, c -> c.list(page(c, "ZTOid", c.param("ZTOid"), null), false));
		s.commands.put(30009, c -> c.list(page(c, "ZTOid", c.param("ZTOid"), null), false));
		// 20003 ModelOid / 30003 Type,ModelOid (Type "1" also the units under it): encrypted TopPicNews list
		s.commands.put(20003, c -> c.list(topPics(c, null), true));
		s.commands.put(30003, c -> c.list(topPics(c, "1".equals(c.param("Type")) ? c.param("ModelOid") : null), true));
		// 20008 NewsOid,PraiseType(1 read, 2 praise, 3 criticism): "praise,criticism"; "" for news the server does not hold
		s.commands.put(20008, c -> {
			String id = c.param("NewsOid");
			if (c.store.find("news", "NewsId", id) == null && c.store.find("topPicNews", "NewsId", id) == null) {
				c.res.ResultStr = "";
				return;
			}
			int[] n = h.counts.get(id);
			if (n == null) h.counts.put(id, n = new int[3]);
			n[Integer.parseInt(c.param("PraiseType")) - 1]++;
			c.res.ResultStr = n[1] + "," + n[2];
		});
	}

	/** Items of a list whose field is value (or, with parent set, whose unit's ParentGuid is parent), paged, as NewsEntity. */
	static JsonArray page(StubServer.Call c, String field, String value, String parent) {
		int index = Integer.parseInt(c.param("PageIndex"));
		JsonArray ls = new JsonArray();
		int n = 0;
		for (JsonElement e : c.store.list("news")) {
			JsonObject o = e.getAsJsonObject();
			if (!matches(c, o, field, value, parent) || n++ / PAGE_SIZE != index - 1) continue;
			ls.add(entity(c.base, o));
		}
		return ls;
	}

	/** A seed news item as the app's NewsEntity, paths made absolute. */
	static JsonObject entity(String base, JsonObject o) {
		o = o.deepCopy();
		for (String k : new String[] { "ModelOid", "ZTOid", "NewsContent", "NewsVideo", "Lat", "Lon" }) o.remove(k);
		o.addProperty("NewsImgPath", url(base, o.get("NewsImgPath").getAsString()));
		String images = "";
		for (String p : o.get("NewsImages").getAsString().split(",")) images += (images.isEmpty() ? "" : ",") + url(base, p);
		o.addProperty("NewsImages", images);
		return o;
	}

	/** NewsView.aspx links for the app's ZgyWeb bridge: map, video, the special topic, the next item of the same list. */
	static String links(StubServer s, StubServer.Request r, JsonObject news) throws Exception {
		String html = "";
		if (news.has("Lat")) html += link("clickOnAndroid(" + news.get("Lat").getAsString() + "," + news.get("Lon").getAsString() + ")", "查看地图");
		if (news.has("NewsVideo")) html += link("PlayVideo('" + url(r.base, news.get("NewsVideo").getAsString()) + "')", "播放视频");
		if ("2".equals(news.get("NewsType").getAsString())) html += link("doLink('','2')", "进入专题");
		String field = news.has("ModelOid") ? "ModelOid" : "ZTOid";
		JsonObject next = null;
		boolean after = false;
		for (JsonElement e : s.store.list("news")) {
			JsonObject o = e.getAsJsonObject();
			if (after && next == null && o.has(field) && o.get(field).equals(news.get(field))) next = o;
			after |= o == news;
		}
		if (next != null) html += link("doLink('" + StubServer.encrypt(entity(r.base, next).toString()) + "','1')", "下一条：" + Pages.esc(next.get("NewsTitle").getAsString()));
		return html;
	}

	static String link(String js, String text) {
		return "<p><a href=\"javascript:ZgyWeb." + js + "\">" + text + "</a></p>";
	}

	static JsonArray topPics(StubServer.Call c, String parent) {
		JsonArray ls = new JsonArray();
		for (JsonElement e : c.store.list("topPicNews")) {
			JsonObject o = e.getAsJsonObject();
			if (!matches(c, o, "ModelOid", c.param("ModelOid"), parent)) continue;
			o = o.deepCopy();
			o.remove("ModelOid");
			o.addProperty("NewsImgPath", url(c.base, o.get("NewsImgPath").getAsString()));
			ls.add(o);
		}
		return ls;
	}

	static boolean matches(StubServer.Call c, JsonObject o, String field, String value, String parent) {
		if (!o.has(field)) return false;
		String v = o.get(field).getAsString();
		if (v.equals(value)) return true;
		JsonObject unit = parent == null ? null : c.store.find("zwModels", "ModelGuid", v);
		return unit != null && unit.get("ParentGuid").getAsString().equals(parent);
	}

	static String url(String base, String path) {
		return path.isEmpty() ? "" : base + path;
	}
}
