// Stand-in backend: picture sets, online-interview replies and their page Views/MyReplyInfo.aspx, surveys with captcha votes,
// the older vote screen and VoteView.aspx.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class SurveyCommands {
	private static final int PAGE_SIZE = 2;
	private static final String[][] SORTS = { { "最新发布", "1" }, { "参与最多", "2" }, { "最早发布", "3" } };
	private static final String[][] FILTERS = { { "全部", "0" }, { "进行中", "1" }, { "已结束", "2" } };

	/** What users create: survey counts (s,g,d), captcha codes by id, who voted. */
	final Map<String, int[]> counts = new HashMap<String, int[]>();
	final Map<String, String> captchas = new HashMap<String, String>();
	final Set<String> voted = new HashSet<String>();
	private final Random random = new Random();

	static void register(StubServer s) {
		SurveyCommands h = new SurveyCommands();
		for (Map.Entry<String, JsonElement> e : s.store.seed.getAsJsonObject("surveyVotes").entrySet()) {
			JsonArray a = e.getValue().getAsJsonArray();
			h.counts.put(e.getKey(), new int[] { a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt() });
		}
		// 20007 NewsOid,Category: encrypted list of the set's pictures (TopPicNews)
		s.commands.put(20007, c -> {
			JsonObject set = c.store.find("pictureSets", "NewsId", c.param("NewsOid"));
			JsonArray images = new JsonArray();
			if (set != null) for (JsonElement e : set.getAsJsonArray("Images")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("NewsImgPath", c.url(o.get("NewsImgPath").getAsString()));
				images.add(o);
			}
			c.list(images, true);
		});
		// 20009 NewsOid: encrypted VoteEntity of the older vote screen
		s.commands.put(20009, c -> {
			JsonObject vote = c.store.find("votes", "newsOid", c.param("NewsOid"));
			c.res.ResultStr = vote == null ? "" : StubServer.encrypt(StubServer.GSON.toJson(h.voteInfo(c, vote)));
		});
		// 20010 NewsOid (option): "1" counted, "2" vote ended, "7" this device has voted in it, "9" no such option
		s.commands.put(20010, c -> c.res.ResultStr = h.voteOption(c));
		// 20011 ModelOid,PageIndex,SortType,FilterType: plain NewsEntity list; counts in NewsTopContent,NewsImages,NewsFrom
		s.commands.put(20011, c -> c.list(h.surveys(c), false));
		// 20013 / 20014: encrypted SurveyEntity lists of the sort and filter options
		s.commands.put(20013, c -> c.list(options(SORTS), true));
		s.commands.put(20014, c -> c.list(options(FILTERS), true));
		// 20015 NewsOid,SupportType,VerificationId,Code: checks the code, counts once per device and survey
		s.commands.put(20015, c -> c.res.ResultStr = h.surveyVote(c));
		// 20016 NewsOid: "satisfied,generic,dissatisfied"
		s.commands.put(20016, c -> {
			int[] n = h.count(c.param("NewsOid"));
			c.res.ResultStr = n[0] + "," + n[1] + "," + n[2];
		});
		// 20017: a 32-character id followed by the Base64 PNG of a 4-digit code
		s.commands.put(20017, c -> {
			String id = UUID.randomUUID().toString().replace("-", "");
			String code = String.format("%04d", h.random.nextInt(10000));
			synchronized (h) {
				h.captchas.put(id, code);
			}
			c.server.log("captcha " + id + " " + code);
			c.res.ResultStr = id + captcha(code);
		});
		// 20019: "1" when the signed-in user (ClientId) may post (the user's IsCanSay), else "0"
		s.commands.put(20019, c -> c.res.ResultStr = mayPost(c) ? "1" : "0");
		// 20020 NewsOid,PostType(1 text, 2 OSS object key),PostValue: keeps the reply for the interview page and the user's replies page
		s.commands.put(20020, c -> {
			if (!mayPost(c)) {
				c.res.ResultStr = "您暂时不能发言";
			} else if (c.param("PostValue") == null || c.param("PostValue").isEmpty()) {
				c.res.ResultStr = "回复内容不能为空";
			} else {
				Map<String, String> reply = new HashMap<String, String>(c.params);
				reply.put("UserOid", c.cmd.ClientId);
				c.store.replies.add(reply);
				c.res.ResultStr = "发表成功";
			}
		});
		s.routes.put("Views/MyReplyInfo.aspx", r -> myReplies(s, r));
		s.routes.put("VoteView.aspx", r -> {
			String oid = r.query("NewsOid");
			s.log("page VoteView.aspx " + oid);
			JsonObject news = s.store.find("news", "NewsId", oid == null ? "" : oid);
			if (news == null) {
				r.html(Pages.html("未找到", "<p>未找到该调查。</p>"));
				return;
			}
			int[] n = h.count(oid);
			String body = "<p class=\"info\">" + Pages.esc(news.get("NewsPubTime").getAsString()) + "</p>" + Pages.text(news);
			body += "<p>满意 " + n[0] + "，一般 " + n[1] + "，不满意 " + n[2] + "</p>";
			r.html(Pages.html(news.get("NewsTitle").getAsString(), body));
		});
	}

	synchronized int[] count(String newsOid) {
		return counts.getOrDefault(newsOid, new int[3]).clone();
	}

	synchronized String surveyVote(StubServer.Call c) {
		String code = captchas.remove(String.valueOf(c.param("VerificationId")));
		if (code == null || !code.equalsIgnoreCase(String.valueOf(c.param("Code")).trim())) return "验证码错误，请重新输入";
		String oid = c.param("NewsOid");
		JsonObject news = c.store.find("news", "NewsId", String.valueOf(oid));
		if (news == null) return "该调查不存在";
		if (!"1".equals(news.get("IsCanSay").getAsString())) return "该调查已结束";
		int type = "1".equals(c.param("SupportType")) ? 0 : "2".equals(c.param("SupportType")) ? 1 : "3".equals(c.param("SupportType")) ? 2 : -1;
		if (type < 0) return "投票失败";
		if (!voted.add(c.cmd.DeviceId + "|" + oid)) return "您已参与过该调查";
		counts.computeIfAbsent(oid, k -> new int[3])[type]++;
		return "投票成功，感谢您的参与";
	}

	List<JsonObject> surveys(StubServer.Call c) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		String filter = c.param("FilterType");
		for (JsonElement e : c.store.list("news")) {
			JsonObject o = e.getAsJsonObject();
			if (!o.has("ModelOid") || !o.get("ModelOid").getAsString().equals(c.param("ModelOid"))) continue;
			boolean open = "1".equals(o.get("IsCanSay").getAsString());
			if (("1".equals(filter) && !open) || ("2".equals(filter) && open)) continue;
			o = NewsListCommands.entity(c.base, o);
			int[] n = count(o.get("NewsId").getAsString());
			o.addProperty("NewsTopContent", String.valueOf(n[0]));
			o.addProperty("NewsImages", String.valueOf(n[1]));
			o.addProperty("NewsFrom", String.valueOf(n[2]));
			all.add(o);
		}
		Comparator<JsonObject> byTime = Comparator.comparing(o -> o.get("NewsPubTime").getAsString());
		String sort = c.param("SortType");
		if ("2".equals(sort)) all.sort(Comparator.comparingInt((JsonObject o) -> total(o)).reversed());
		else if ("3".equals(sort)) all.sort(byTime);
		else all.sort(byTime.reversed());
		int page = Math.max(1, Integer.parseInt(c.param("PageIndex")));
		return all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE));
	}

	private static int total(JsonObject o) {
		return Integer.parseInt(o.get("NewsTopContent").getAsString()) + Integer.parseInt(o.get("NewsImages").getAsString())
				+ Integer.parseInt(o.get("NewsFrom").getAsString());
	}

	synchronized JsonObject voteInfo(StubServer.Call c, JsonObject vote) {
		JsonObject o = vote.deepCopy();
		int total = 0;
		for (JsonElement e : o.getAsJsonArray("voteList")) {
			JsonObject item = e.getAsJsonObject();
			int n = item.get("voteCount").getAsInt() + count(item.get("newsOid").getAsString())[0];
			item.addProperty("voteCount", String.valueOf(n));
			item.addProperty("voteImageUrl", c.url(item.get("voteImageUrl").getAsString()));
			total += n;
		}
		o.addProperty("voteTotalCount", String.valueOf(total));
		o.addProperty("voteDescriptionImageUrl", c.url(o.get("voteDescriptionImageUrl").getAsString()));
		return o;
	}

	synchronized String voteOption(StubServer.Call c) {
		String oid = String.valueOf(c.param("NewsOid"));
		for (JsonElement v : c.store.list("votes")) {
			JsonObject vote = v.getAsJsonObject();
			for (JsonElement e : vote.getAsJsonArray("voteList")) {
				if (!oid.equals(e.getAsJsonObject().get("newsOid").getAsString())) continue;
				if (vote.get("voteEndTime").getAsString().compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0) return "2";
				if (!voted.add(c.cmd.DeviceId + "|" + vote.get("newsOid").getAsString())) return "7";
				counts.computeIfAbsent(oid, k -> new int[3])[0]++;
				return "1";
			}
		}
		return "9";
	}

	private static List<Map<String, String>> options(String[][] pairs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String[] p : pairs) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("KeyName", p[0]);
			m.put("KeyValue", p[1]);
			list.add(m);
		}
		return list;
	}

	private static String captcha(String code) throws Exception {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.BLUE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		g.drawString(code, 10, 23);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static boolean mayPost(StubServer.Call c) {
		JsonObject user = UserCommands.user(c, "UserId", c.cmd.ClientId);
		return user != null && "1".equals(user.get("IsCanSay").getAsString());
	}

	// Views/MyReplyInfo.aspx?P=encrypt(userOid): the user's interview replies, newest first
	static void myReplies(StubServer s, StubServer.Request r) throws Exception {
		String userOid = StubServer.decrypt(r.query("P"));
		s.log("page Views/MyReplyInfo.aspx " + userOid);
		String body = "";
		for (int i = s.store.replies.size() - 1; i >= 0; i--) {
			Map<String, String> reply = s.store.replies.get(i);
			if (!userOid.equals(reply.get("UserOid"))) continue;
			JsonObject news = s.store.find("news", "NewsId", String.valueOf(reply.get("NewsOid")));
			body += "<h4>" + Pages.esc(news == null ? String.valueOf(reply.get("NewsOid")) : news.get("NewsTitle").getAsString()) + "</h4><p>"
					+ ("1".equals(reply.get("PostType")) ? Pages.esc(reply.get("PostValue")) : "[图片]") + "</p>";
		}
		r.html(Pages.html("我的回复", body.isEmpty() ? "<p>暂无回复。</p>" : body));
	}
}
