// Stand-in backend: complaints and reports (main.RebellionFragment) — the photo upload UploadInfo.ashx and the post command 30004.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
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
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(r.body(), StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"Filedata\"")) + 4;
		int end = body.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
		String id = UUID.randomUUID().toString();
		s.store.files.put("files/info/" + id + ".jpg", body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		s.log("upload info " + id + " from " + StubServer.decrypt(r.query("P")));
		r.reply(200, "text/plain; charset=utf-8", id.getBytes(StandardCharsets.UTF_8));
	}
}
