package stubserver;

/** The backend's paths for the visit screens. */
public class VisitArea implements StubServer.Area {
	@Override
	public void register(StubServer s) {
	}
}
