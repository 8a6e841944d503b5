// Stand-in backend: the unit and town pages the government tabs load (H5/ZW01.aspx, H5/XZ01.aspx), plain HTML of the unit
// with links for the app's ZgyWeb bridge: its columns (OpenModel) and its shown sub-units (OpenDetail).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class GovernmentPages {
	static void register(StubServer s) {
		s.routes.put("H5/ZW01.aspx", r -> unit(s, r));
		s.routes.put("H5/XZ01.aspx", r -> unit(s, r));
	}

	// ?Id=ModelGuid: the unit's name, picture, the unit it belongs to; where it has sub-units (its columns) a link to them and one to each shown sub-unit
	static void unit(StubServer s, StubServer.Request r) throws Exception {
		s.log("page " + r.path + " " + r.query("Id"));
		JsonObject unit = s.store.find("zwModels", "ModelGuid", r.query("Id"));
		if (unit == null) {
			r.html(Pages.html("未找到", "<p>未找到该单位。</p>"));
			return;
		}
		JsonObject parent = s.store.find("zwModels", "ModelGuid", unit.get("ParentGuid").getAsString());
		String guid = unit.get("ModelGuid").getAsString(), subUnits = "";
		for (JsonElement e : s.store.list("zwModels")) {
			JsonObject sub = e.getAsJsonObject();
			if (guid.equals(sub.get("ParentGuid").getAsString()) && "1".equals(sub.get("IsShow").getAsString()))
				subUnits += NewsListCommands.link("OpenDetail('" + sub.get("ModelGuid").getAsString() + "')", Pages.esc(sub.get("ModelName").getAsString()));
		}
		r.html(Pages.html(unit.get("ModelName").getAsString(), "<p><img src=\"" + r.base + unit.get("ModelPicPath").getAsString() + "\" width=\"100%\"></p>"
				+ (parent == null ? "" : "<p>所属：" + Pages.esc(parent.get("ModelName").getAsString()) + "</p>")
				+ (subUnits.isEmpty() ? "" : NewsListCommands.link("OpenModel('" + guid + "')", "新闻栏目") + subUnits)));
	}
}
