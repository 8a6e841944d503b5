// Stand-in backend: news commands (2xxxx) — columns, news lists, pictures, surveys.
package stubserver;

final class NewsCommands {
	static void register(StubServer s) {
		// 20022 GetNewsModelCmd: encrypted list of NewsModel, ResultStr = version stamp
		s.commands.put(20022, c -> {
			c.list(c.store.list("newsModels"), true);
			c.res.ResultStr = c.store.str("newsModelVersion");
		});
	}
}
