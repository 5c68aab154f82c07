package stubserver;

/** The backend's paths for the me screens. */
public class MeArea implements StubServer.Area {
	@Override
	public void register(StubServer s) {
	}
}
