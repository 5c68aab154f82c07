package cn.smssdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK). The SMS service is not rebuilt:
 * asking for a code completes at once; the code the user types is checked by the app's server,
 * never here. Handlers are called on a worker thread, as the SDK does.
 */
public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Each registered handler gets afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null).
	 */
	public static void getVerificationCode(String country, String phone) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (EventHandler handler : handlers) {
					handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
				}
			}
		}).start();
	}
}
