package com.talrolio.account;

import android.content.Intent;
import android.widget.EditText;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.LoginActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.util.PriceFormatter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** Shared by the tests: a fresh account on the server stand-in, logged in through the app's own login screen. */
public final class TestLogin {
	private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 10000000));

	private TestLogin() {
	}

	/** Registers the phone with its password, then logs in through LoginActivity as a user would. */
	public static void asNewUser(String phone, String password) {
		register(phone, password);
		login(phone, password);
	}

	/** Logs in through LoginActivity as a user would. */
	public static void login(String phone, String password) {
		server.StubServer.start();
		LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Screens.until(login::isFinishing);
	}

	/** An 11-digit phone number no earlier call returned. */
	public static String newPhone() {
		return String.format("199%08d", next.incrementAndGet() % 100000000);
	}

	/** Registers on the server through MyssxfApi, as RegisterActivity sends it (SMS type "4", encrypted password). */
	public static void register(String phone, String password) {
		server.StubServer.start();
		MyssxfApi api = new MyssxfApi(RuntimeEnvironment.getApplication());
		api.getSmsCode(phone, "4");
		api.phoneRegister(phone, PriceFormatter.encrypt(password), server.Store.smsCode(phone));
	}

	/** The server stand-in's row for the user with this phone or id, or null. */
	static JSONObject serverUser(String phoneOrId) {
		try {
			JSONObject user = server.Store.find("users", "phone", phoneOrId);
			return user != null ? user : server.Store.user(phoneOrId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
