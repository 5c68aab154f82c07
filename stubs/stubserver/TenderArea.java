package stubserver;

/** The backend's paths for the tender screens. */
public class TenderArea implements StubServer.Area {
	@Override
	public void register(StubServer s) {
	}
}
