package stubserver;

/** The backend's paths for the chat screens. */
public class ChatArea implements StubServer.Area {
	@Override
	public void register(StubServer s) {
	}
}
