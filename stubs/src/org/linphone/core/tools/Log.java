// Stand-in for the logger of linphone-sdk-android (org.linphone.core.tools.Log, not served):
// writes to the android log.
package org.linphone.core.tools;

public class Log {

	public static void i(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		android.util.Log.i("Linphone", sb.toString());
	}
}
