// Stand-in backend: complaints and reports (main.RebellionFragment) — the photo upload UploadInfo.ashx and the post command 30004.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

final class ComplaintCommands {
	static void register(StubServer s) {
		s.routes.put("UploadInfo.ashx", r -> upload(s, r));
		// 30004 GetPostInfoCmd: PostInfo = PostInfoEntity JSON, kept in seed "complaints" with its new PostId; ResultStr = that id (plain)
		s.commands.put(30004, c -> {
			JsonObject post = JsonParser.parseString(c.param("PostInfo")).getAsJsonObject();
			c.res.ResultStr = UUID.randomUUID().toString();
			post.addProperty("PostId", c.res.ResultStr);
			if (!c.store.seed.has("complaints")) c.store.seed.add("complaints", new JsonArray());
			c.store.list("complaints").add(post);
		});
	}

	// UploadInfo.ashx?P=encrypt(md5,clientId,userOid): multipart field Filedata, stored as files/info/<id>.jpg; answers the 36-char picture id
	static void upload(StubServer s, StubServer.Request r) throws Exception {
		String id = UUID.randomUUID().toString();
		s.upload(r, "files/info/", id + ".jpg");
		r.text(id);
	}
}
