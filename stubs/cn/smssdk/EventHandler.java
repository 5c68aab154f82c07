package cn.smssdk;

/**
 * Stand-in for the SMS verification SDK's callback (cn.smssdk.EventHandler): SMSSDK calls
 * afterEvent with the event, its result and the data (a Throwable when the result is an error).
 */
public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
