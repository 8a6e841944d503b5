// Stand-in backend: web pages the app shows in WebViews (NewsView.aspx …), plain HTML of the stored items.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Pages {
	static void register(StubServer s) {
		s.routes.put("NewsView.aspx", r -> newsView(s, r));
	}

	// NewsView.aspx?P=encrypt(category+NewsId)[&I=page]: the article; pages after the first have no more text
	static void newsView(StubServer s, StubServer.Request r) throws Exception {
		String p = StubServer.decrypt(r.query("P"));
		String page = r.query("I");
		s.log("page NewsView.aspx " + p + (page == null ? "" : " I=" + page));
		JsonObject news = null;
		for (JsonElement e : s.store.list("news"))
			if (p.endsWith(e.getAsJsonObject().get("NewsId").getAsString())) news = e.getAsJsonObject();
		if (news == null) {
			r.html(html("未找到", "<p>未找到该新闻。</p>"));
			return;
		}
		String body = "<p class=\"info\">" + esc(news.get("NewsPubTime").getAsString()) + " " + esc(news.get("NewsFrom").getAsString()) + "</p>";
		if (page == null || page.equals("0")) {
			for (String para : news.get("NewsContent").getAsString().split("\n")) body += "<p>" + esc(para) + "</p>";
			body += NewsListCommands.links(s, r, news);
		} else {
			body += "<p>没有更多内容了。</p>";
		}
		r.html(html(news.get("NewsTitle").getAsString(), body));
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
