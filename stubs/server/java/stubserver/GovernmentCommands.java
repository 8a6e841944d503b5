// Stand-in backend: government-affairs commands (3xxxx) — units, towns, their news, complaints.
package stubserver;

final class GovernmentCommands {
	static void register(StubServer s) {
		// 30001 GetZWModelCmd: encrypted list of ZWModelEntity, ResultStr = version stamp
		s.commands.put(30001, c -> {
			c.list(c.store.list("zwModels"), true);
			c.res.ResultStr = c.store.str("zwModelVersion");
		});
	}
}
