// Stand-in backend: user commands (19xxx) — registration, verification codes, login, passwords, profile.
package stubserver;

final class UserCommands {
	static void register(StubServer s) {
	}
}
