package my.fun.cam.liveview_0;

import android.app.Activity;

// the registration screen; the doorbell login asks it whether an account id is a phone number
public class AccountRegisterActivity extends Activity {

	// a phone number as typed without its country code: 5 to 15 digits and nothing else (E.164 allows 15 digits)
	public static boolean isValidPhoneNumber(String number) {
		return number != null && number.matches("[0-9]{5,15}");
	}
}
