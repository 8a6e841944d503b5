// Stand-in backend: the news page the app shows in WebViews (NewsView.aspx), plain HTML of the stored item,
// and the plain upload handler Upload.ashx (helper.AsyncUpload).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Pages {
	static void register(StubServer s) {
		s.routes.put("NewsView.aspx", r -> newsView(s, r));
		// Upload.ashx: multipart field Filedata; stores the file as files/upload/<name> and answers that path
		s.routes.put("Upload.ashx", r -> r.text(s.upload(r, "files/upload/", null)));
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
		String body = info(news);
		if (page == null || page.equals("0")) body += text(news) + NewsListCommands.links(s, r, news);
		else body += "<p>没有更多内容了。</p>";
		r.html(html(news.get("NewsTitle").getAsString(), body));
	}

	/** The item's time and source line. */
	static String info(JsonObject o) {
		return "<p class=\"info\">" + esc(o.get("NewsPubTime").getAsString()) + " " + esc(o.get("NewsFrom").getAsString()) + "</p>";
	}

	/** The item's NewsContent, one paragraph a line. */
	static String text(JsonObject o) {
		String body = "";
		for (String para : o.get("NewsContent").getAsString().split("\n")) body += "<p>" + esc(para) + "</p>";
		return body;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
