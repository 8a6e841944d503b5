// Stand-in backend: unit users' tasks (80002) and the page PushView.aspx (a task, else a push message).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TaskCommands {
	static final int PAGE_SIZE = 3;

	static void register(StubServer s) {
		s.commands.put(80002, TaskCommands::myTasks);
		// PushView.aspx?P=oid: a task's page; any other oid is a push message
		s.routes.put("PushView.aspx", r -> {
			JsonObject t = s.store.find("tasks", "oid", String.valueOf(r.query("P")));
			if (t != null) r.html(Pages.html(t.get("title").getAsString(), "<p>" + Pages.esc(t.get("descinfo").getAsString())
					+ "</p><p>" + Pages.esc(t.get("content").getAsString()) + "</p><p>位置：" + t.get("jd").getAsString() + "," + t.get("wd").getAsString() + "</p>"));
			else PushCommands.pushView(s, r);
		});
	}

	// 80002 PageIndex,NowTask("1" pending / "0" handled within BeginDate..EndDate): the request user's (ClientId) tasks, encrypted MyTaskEntity list
	static void myTasks(StubServer.Call c) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		boolean now = "1".equals(c.param("NowTask"));
		Date begin = f.parse(c.param("BeginDate")), end = f.parse(c.param("EndDate"));
		List<JsonObject> ls = new ArrayList<JsonObject>();
		for (JsonElement e : c.store.list("tasks")) {
			JsonObject t = e.getAsJsonObject();
			if (!t.get("UserId").getAsString().equals(c.cmd.ClientId) || t.get("handled").getAsBoolean() == now) continue;
			// handled tasks carry the day they were handled, as days before today
			Date day = f.parse(f.format(new Date(System.currentTimeMillis() - t.get("daysAgo").getAsLong() * 86400000L)));
			if (now || !day.before(begin) && !day.after(end)) ls.add(t);
		}
		int from = (Integer.parseInt(c.param("PageIndex")) - 1) * PAGE_SIZE;
		c.list(ls.subList(Math.min(from, ls.size()), Math.min(from + PAGE_SIZE, ls.size())), true);
	}
}
