package io.rong.imlib.model;

/**
 * Stand-in for the RongIM IM SDK's conversation model (io.rong.imlib.model.Conversation): only
 * the conversation types the app names.
 */
public class Conversation {

	public enum ConversationType {
		PRIVATE, CUSTOMER_SERVICE, SYSTEM, GROUP
	}
}
