package stubserver;

/** The backend's paths for the consult screens. */
public class ConsultArea implements StubServer.Area {
	@Override
	public void register(StubServer s) {
	}
}
