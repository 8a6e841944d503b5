// Stand-in backend: push and task commands (8xxxx), also answered on P.ashx.
package stubserver;

final class PushCommands {
	static void register(StubServer s) {
	}
}
