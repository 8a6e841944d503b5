// Stand-in backend: recommendation commands (9xxxx) — each user may name one recommender by mobile number.
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class RecommendCommands {
	static void register(StubServer s) {
		// user id → the recommender's mobile number
		Map<String, String> recommenders = new HashMap<String, String>();
		// 90002: "1" while the request user (ClientId) has named no recommender, else ""
		s.commands.put(90002, c -> c.res.ResultStr = recommenders.containsKey(c.cmd.ClientId) ? "" : "1");
		// 90003 imei: how many users named the request user as their recommender (plain count)
		s.commands.put(90003, c -> {
			JsonObject user = UserCommands.user(c, "UserId", c.cmd.ClientId);
			int n = 0;
			if (user != null) for (String m : recommenders.values()) if (m.equals(user.get("UserMobile").getAsString())) n++;
			c.res.ResultStr = String.valueOf(n);
		});
		// 90004 phoneNumber: "1" saved, "2" no user has it, "3" not a mobile number, "4" the user's own number, "5" already named one
		s.commands.put(90004, c -> {
			String phone = c.param("phoneNumber");
			JsonObject user = UserCommands.user(c, "UserId", c.cmd.ClientId);
			if (phone == null || !phone.matches("1\\d{10}")) c.res.ResultStr = "3";
			else if (recommenders.containsKey(c.cmd.ClientId)) c.res.ResultStr = "5";
			else if (user != null && phone.equals(user.get("UserMobile").getAsString())) c.res.ResultStr = "4";
			else if (user == null || UserCommands.user(c, "UserMobile", phone) == null) c.res.ResultStr = "2";
			else {
				recommenders.put(c.cmd.ClientId, phone);
				c.res.ResultStr = "1";
			}
		});
	}
}
