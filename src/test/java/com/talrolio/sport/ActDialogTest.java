/*
 * Tests the dialog for picking a promotion, and supplies two helpers that other order tests reuse.
 * addCodePromotion seeds the server store with a running promotion that needs an invite code.
 * pickWithCode opens the dialog on an order screen and submits the code for row 1. The test feeds
 * ActDialog two parsed beans directly, one closed and one waiting for a code. The closed one must
 * be refused with a toast and a wrong code must be rejected by the server. The right code must
 * clear the bean's invite flag, so the row can be picked and the dialog closes.
 */
package com.talrolio.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.coach.CoachTest;
import com.talrolio.data.ActivityBean;
import com.talrolio.forum.ForumFixture;
import com.talrolio.widget.ActDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import json.JsonUtils;

/** Picking a promotion while ordering: closed ones can't be picked, an invite code is checked on the server first. */
@RunWith(RobolectricTestRunner.class)
public class ActDialogTest {

	/** A running promotion that takes the invite code RUN2026 (type 1), listed second by the order screens. */
	public static void addCodePromotion() throws Exception {
		// The promotion is appended to the shared "promotions" list, so it stays there for the
		// rest of the calling test. Its act_id p9 is the same id the beans in the test below
		// carry.
		server.Store.list("promotions").put(new JSONObject().put("act_id", "p9").put("act_name", "邀请码立减10元").put("act_amount", 10)
				.put("status", 1).put("type", 1).put("invite_code", "RUN2026"));
	}

	/** On an order screen: 选择优惠, then the code for the promotion in row 1, checked on the server. */
	public static void pickWithCode(Activity order) {
		order.findViewById(R.id.rlt_select_act).performClick();
		Screens.settle(50);
		// The promotion list is found by searching the latest dialog's view tree for a ListView.
		// The settle before it gives that list time to lay out its rows, so that child 1 exists.
		View row = CoachTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getChildAt(1);
		((EditText) row.findViewById(R.id.et_code)).setText("run2026");
		// The code goes in as lower case while the seeded code is upper case, and the test below
		// expects the server to accept it that way.
		row.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void onlyOpenPromotionsArePickedAndAnInviteCodeIsCheckedOnTheServer() throws Exception {
		new ForumFixture(true);
		addCodePromotion();
		List<ActivityBean> promotions = new ArrayList<ActivityBean>();
		// The beans are built from JSON so status and invite hold the values the dialog reads. p0
		// is closed (status 0), and p9 is open but waits for a code (invite 1).
		promotions.add(JsonUtils.parse("{\"act_id\":\"p0\",\"act_name\":\"已结束的活动\",\"status\":0,\"invite\":0}", ActivityBean.class));
		promotions.add(JsonUtils.parse("{\"act_id\":\"p9\",\"act_name\":\"邀请码立减10元\",\"status\":1,\"invite\":1}", ActivityBean.class));
		Activity order = Robolectric.buildActivity(Activity.class).setup().get();
		ActDialog dialog = new ActDialog(order);
		final ActivityBean[] picked = new ActivityBean[1];
		// The listener writes into a one-element array so the lambda can report the pick; null
		// there means nothing has been picked.
		dialog.setOnItemListener(activity -> picked[0] = activity);
		dialog.UpdateData(promotions);
		dialog.show();
		Screens.settle(50);
		ListView list = dialog.findViewById(R.id.activity_list);

		// Clicking the closed row must raise the refusal toast without ever calling the listener.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("您不能参加此活动", ShadowToast.getTextOfLatestToast());
		assertNull(picked[0]);

		EditText code = list.getChildAt(1).findViewById(R.id.et_code);
		code.setText("WRONG");
		list.getChildAt(1).findViewById(R.id.btn_submit).performClick();
		// The test waits on the toast instead of asserting at once, because the code is checked on
		// the server and the answer arrives later.
		Screens.until(() -> "邀请码错误".equals(ShadowToast.getTextOfLatestToast()));
		code.setText("run2026");
		list.getChildAt(1).findViewById(R.id.btn_submit).performClick();
		// Acceptance shows up on the very bean passed to UpdateData: its invite flag drops to 0.
		Screens.until(() -> promotions.get(1).getInvite() == 0);
		// With the flag cleared, the row can be picked. The picked bean carries the entered code,
		// and the dialog has dismissed itself.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("p9", picked[0].getAct_id());
		assertEquals("run2026", picked[0].getInviteCode());
		assertTrue(!dialog.isShowing());
	}
}
