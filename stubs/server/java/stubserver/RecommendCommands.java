// Stand-in backend: recommendation commands (9xxxx).
package stubserver;

final class RecommendCommands {
	static void register(StubServer s) {
	}
}
