package com.talrolio.forum;

import android.content.Context;
import android.content.Intent;

import com.talrolio.Screens;
import com.talrolio.account.TestLogin;
import com.talrolio.activity.HomeActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.LocationData;
import com.talrolio.util.AppUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The app as it stands after its start in Chengdu, optionally with a new user logged in (forum and sport tests). */
public final class ForumFixture {
	public final Context context = RuntimeEnvironment.getApplication();
	public final String phone = TestLogin.newPhone();
	public JSONObject user;

	public ForumFixture(boolean login) throws Exception {
		server.StubServer.start();
		if (login) {
			TestLogin.asNewUser(phone, "123456");
			user = server.Store.find("users", "phone", phone);
		}
		AppUtils.saveStaticData(context, new MyssxfApi(context).getStaticData().getData());
		AppUtils.saveCity(AppUtils.getStaticData(context).getCities().get(0), context);
		LocationData location = new LocationData();
		location.setLatitude(30.6586);
		location.setLongitude(104.0648);
		AppUtils.saveLocation(context, location);
	}

	public String userId() throws Exception {
		return user.getString("user_id");
	}

	public HomeActivity home() {
		if (AppUtils.getCountResponse(context) == null) {
			// the welcome screen saves an empty counts record on the first launch, before home's requests answer
			AppUtils.saveCountResponse(new com.talrolio.data.CountResponse(), context);
		}
		return Screens.open(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("code", "").putExtra("value", ""));
	}
}
