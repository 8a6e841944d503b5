// Stand-in backend: news columns (20022) and government units (30001), each an encrypted list with a version stamp.
package stubserver;

final class ModelCommands {
	static void register(StubServer s) {
		models(s, 20022, "newsModels", "newsModelVersion");
		models(s, 30001, "zwModels", "zwModelVersion");
	}

	// ResultList = encrypted JSON of the seed list kind, ResultStr = the seed stamp version
	static void models(StubServer s, int code, String kind, String version) {
		s.commands.put(code, c -> {
			c.list(c.store.list(kind), true);
			c.res.ResultStr = c.store.str(version);
		});
	}
}
