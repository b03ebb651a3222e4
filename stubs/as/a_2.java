// Stand-in for the Weibo SDK's SSO handler under its obfuscated name as.a_2: b(listener) authorises, a(...) takes the
// activity result. Every Weibo sign-in reports that the user cancelled.
package as;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
	private ar.c_2 listener;

	public a_2(Activity activity, ar.a_2 authInfo) {
	}

	public void b(ar.c_2 listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				a(0, Activity.RESULT_CANCELED, null);
			}
		});
	}

	public void a(int requestCode, int resultCode, Intent data) {
		if (listener == null) return;
		ar.c_2 pending = listener;
		listener = null;
		pending.a();
	}
}
