package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.talrolio.api.MyssxfApi;
import com.talrolio.data.UserBean;
import com.talrolio.util.PriceFormatter;

import android.app.Application;

import com.talrolio.R;

import config.ConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import base.BaseResponse;

/** The server stand-in through MyssxfApi as the screens call it: register with the issued SMS code, log in, refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountFlowTest {

	@Test
	public void registersLogsInAndRefusesWrongPassword() throws Exception {
		ConfigLoader.load(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.config));
		StubServer.start();
		MyssxfApi api = new MyssxfApi(RuntimeEnvironment.getApplication());
		String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
		String password = PriceFormatter.encrypt("secret123");

		assertEquals(0, api.getSmsCode(phone, "4").getCode());
		String code = Store.smsCode(phone);
		BaseResponse wrongCode = api.phoneRegister(phone, password, code.equals("000000") ? "111111" : "000000");
		assertEquals(30, wrongCode.getCode());
		assertEquals(0, api.phoneRegister(phone, password, code).getCode());
		assertEquals(11, api.phoneRegister(phone, password, code).getCode());

		UserBean user = api.login(phone, password);
		assertEquals(0, user.getCode());
		assertEquals("0000", user.getStatus());
		assertNotNull(user.getLogin_encode());
		assertEquals(phone, Store.user(user.getLogin_encode()).optString("phone"));
		assertEquals(phone, api.getProfileInfo(user.getUser_id()).getData().getUser_info().getPhone());

		UserBean refused = api.login(phone, PriceFormatter.encrypt("secret124"));
		assertNotEquals(0, refused.getCode());
		assertEquals("密码错误", refused.getMsg());
	}
}
