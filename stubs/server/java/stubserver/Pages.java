// Stand-in backend: the news page the app shows in WebViews (NewsView.aspx), plain HTML of the stored item
// (an interview also lists the questions posted to it),
// and the plain upload handler Upload.ashx (helper.AsyncUpload).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Pages {
	/** The bucket the app's OSS uploads go to (utils.UploadByAliyun). */
	static final String OSS_BUCKET = "football-hz";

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
		if ("6".equals(news.get("NewsType").getAsString())) body += questions(s, r, news.get("NewsId").getAsString());
		r.html(html(news.get("NewsTitle").getAsString(), body));
	}

	/** An interview's questions (20020), newest first: the asker's name, then the text or the picture stored in OSS. */
	static String questions(StubServer s, StubServer.Request r, String newsId) {
		String html = "";
		for (int i = s.store.replies.size() - 1; i >= 0; i--) {
			Map<String, String> q = s.store.replies.get(i);
			if (!newsId.equals(q.get("NewsOid"))) continue;
			JsonObject user = s.store.find("users", "UserId", String.valueOf(q.get("UserOid")));
			html += "<p>" + esc(user == null ? "网友" : user.get("ExtColumn1").getAsString()) + "："
					+ ("1".equals(q.get("PostType")) ? esc(q.get("PostValue")) : "<br><img src=\"" + r.base + "oss/" + OSS_BUCKET + "/" + esc(q.get("PostValue")) + "\" width=\"100%\">") + "</p>";
		}
		return "<h4>网友提问</h4>" + (html.isEmpty() ? "<p>暂无提问。</p>" : html);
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
