package stubserver;

/** The backend's paths for the login screens. */
public class LoginArea implements StubServer.Area {
	@Override
	public void register(StubServer s) {
	}
}
