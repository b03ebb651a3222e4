/*
 * Opens two screens through Screens.open and checks them: MainActivity only for having a content
 * view, and TestActivity by clicking its four buttons and then the error view's refresh button,
 * reading the EmptyLayoutTest state after each click.
 */
package com.talrolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.MainActivity;
import com.talrolio.activity.TestActivity;
import com.welsanor.widget.EmptyLayoutTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity and TestActivity, opened as their manifest entries allow. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {
	@Test
	public void mainActivityShowsItsLayout() {
		MainActivity main = Screens.open(MainActivity.class, new Intent());
		assertNotNull(main.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	@Test
	public void testActivityButtonsSwitchStatesAndRefreshShowsLoading() {
		TestActivity test = Screens.open(TestActivity.class, new Intent());
		EmptyLayoutTest empty = test.findViewById(R.id.mEmptyLayout);
		int[] buttons = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };
		int[] states = { EmptyLayoutTest.TYPE_EMPTY, EmptyLayoutTest.TYPE_LOADING, EmptyLayoutTest.TYPE_ERROR, EmptyLayoutTest.TYPE_OK };
		// buttons and states are parallel arrays: clicking buttons[i] must leave the layout in
		// states[i], so btn_2 gives TYPE_LOADING.
		for (int i = 0; i < buttons.length; i++) {
			test.findViewById(buttons[i]).performClick();
			assertEquals(states[i], empty.getEmptyType());
		}
		// The loop ends in TYPE_OK, so btn_3 is pressed again to bring back the error view for the
		// refresh check.
		test.findViewById(R.id.btn_3).performClick();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.view_error).getVisibility());
		// Refresh must move the layout from error to loading, showing the loading view and hiding
		// the error view.
		empty.findViewById(R.id.reflash_btn).performClick();
		assertEquals(EmptyLayoutTest.TYPE_LOADING, empty.getEmptyType());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.view_loading).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.view_error).getVisibility());
	}
}
