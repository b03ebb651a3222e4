/*
 * Lists the user's member cards in two sections. Cards with status 0 go to an unbound section
 * whose button opens MemberVerifyActivity, and the others go to an active section whose rows open
 * MemberCardDetialActivity. CardListTask fetches the list, and the shared loadListener then shows
 * the network-error state, the no-card layout, or the rows built by populateCards. The screen also
 * has a two-entry pay-password setup (showSetPasswordDialog, then showPasswordInput, then
 * SetPasswordTask) and a CardUnbindTask that works on noAddCards at selectedIndex and reloads on
 * success. Every returned activity reloads the list.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetCardListData;
import com.talrolio.data.GetCardListResponse;
import com.talrolio.data.ScanCardData;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.Titlebar;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;
import common.DialogUtil;
import common.ScreenUtil;

public class MemberListActivity extends BaseActivity implements OnClickListener {

	private Button addButton;
	private TextView vipInfoView;
	private TextView vipInfoView2;
	/**
	 * Empty until the user info gives a card URL; both info links pass it to WebViewActivity.
	 */
	String cardHelpUrl="";
	RelativeLayout noCardLayout;
	private Titlebar titlebar;
	private LinearLayout noCardTextLayout;
	GetCardListResponse cardListResponse;
	/**
	 * Each data list runs parallel to its view list: entry i of activeCards belongs to view i of
	 * activeCardViews, and the same holds for the unbound pair.
	 */
	List<GetCardListData> noAddCards, activeCards;
	List<View> activeCardViews, noAddCardViews;
	LinearLayout haveCardLayout, noAddLayout;
	/**
	 * CardUnbindTask reads noAddCards at this index, so it must hold a valid index before that
	 * task runs. The -1 set in initData is not one.
	 */
	int selectedIndex;
	BaseResponse unbindResult;
	Dialog setPasswordDialog;
	PasswordDialog passwordDialog;
	/**
	 * 0 while the first password entry is awaited and 1 while its confirmation is awaited.
	 */
	int passwordStep;
	String firstPassword;
	BaseResponse setPasswordResult;
	String cardNo, selectedPhone;

	ScrollView scrollView;
	EmptyLayout emptyLayout;

	@Override
	protected int setLayout() {
		return R.layout.activity_member_list;
	}

	@Override
	protected void findView() {
		noCardLayout = (RelativeLayout) getViewById(R.id.rlt_no_card);
		addButton = (Button) getViewById(R.id.btn_add);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		vipInfoView = (TextView) getViewById(R.id.tv_vip_info);
		vipInfoView2 = (TextView) getViewById(R.id.tv_vip_info2);

		noCardTextLayout = (LinearLayout) getViewById(R.id.llt_text);

		activeCards = new ArrayList<GetCardListData>();
		noAddCards = new ArrayList<GetCardListData>();

		activeCardViews = new ArrayList<View>();
		noAddCardViews = new ArrayList<View>();

		haveCardLayout = (LinearLayout) getViewById(R.id.llt_have_add);
		noAddLayout = (LinearLayout) getViewById(R.id.llt_no_add);
		
		scrollView = (ScrollView) getViewById(R.id.scroll);
        emptyLayout = new EmptyLayout(this, scrollView);
        emptyLayout.setGravity(titlebar, Gravity.LEFT);
        // The refresh button reruns the same list load that initData starts.
        emptyLayout.setRefreshButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadCards();
			}
		});
        
        EventTracker.track(this, "my_page_click_card");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		addButton.setOnClickListener(this);
		vipInfoView.setOnClickListener(this);
		vipInfoView2.setOnClickListener(this);
		selectedIndex = -1;
		// The URL is copied only when both the user info and its card URL are present; otherwise
		// the empty string stays.
		if(AppUtils.getUserInfoDetail(this) != null && AppUtils.getUserInfoDetail(this).getUser_card_url() != null) {
			cardHelpUrl = AppUtils.getUserInfoDetail(this).getUser_card_url();
		}
		loadCards();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	TaskListener loadListener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {

		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {

			if (task instanceof CardListTask) {
				// No reply at all switches to the network-error state and leaves the rest of the
				// screen untouched.
				if (cardListResponse == null) {
					emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
					return;
				}
				
				// A reply with a status other than "0" is ignored, so the error state is not
				// cleared.
				if(!"0".equals(cardListResponse.getStatus())) {
					return;
				}
				
				// An empty list shows the no-card layout instead of the scroll view, but still
				// hides the error state below.
				if (cardListResponse.getData().size() == 0) {
					noCardLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				} else {

					populateCards();

					noCardLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);

				}
				 emptyLayout.setErrorType(EmptyLayout.HIDE_ALL);
			} else if (task instanceof CardUnbindTask) {
				if (unbindResult == null) {
					return;
				}
				if (passwordDialog != null) {
					passwordDialog.dismiss();
				}
				// On success the whole list reloads, so the card moves between sections.
				if ("0".equals(unbindResult.getStatus())) {
					loadCards();
				}
			} else if (task instanceof SetPasswordTask) {
				if (setPasswordResult == null) {
					return;
				}
				if (setPasswordDialog != null) {
					setPasswordDialog.dismiss();
				}
			}
		}

		@Override
		public void onCancelled(BaseTask task) {

		}

		public void onCancelled() {

		}

	};

	class CardListTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {

			MyssxfApi api = new MyssxfApi(MemberListActivity.this);
			cardListResponse = api.getCardList(AppUtils.getUserId(MemberListActivity.this),
					AppUtils.getSessionId(MemberListActivity.this));

			return TaskResult.OK;
		}

	}

	class CardUnbindTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {

			MyssxfApi api = new MyssxfApi(MemberListActivity.this);
			unbindResult = api.cardBind(AppUtils.getUserId(MemberListActivity.this),
					noAddCards.get(selectedIndex).getCard_no(), noAddCards
							.get(selectedIndex).getCard_mobile_phone());

			return TaskResult.OK;
		}

	}

	class SetPasswordTask extends BaseTask {

		private String password;

		public void setEncryptedPassword(String encryptPassword) {
			try {
				// If encryption throws, password stays null and the task sends null.
				this.password = PriceFormatter.encrypt(encryptPassword);
			} catch (Exception e) {

			}
		}

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {

			MyssxfApi api = new MyssxfApi(MemberListActivity.this);
			setPasswordResult = api
					.setPayPassword(AppUtils.getUserId(MemberListActivity.this), password);

			return TaskResult.OK;
		}
	}

	final void loadCards() {
		CardListTask task = new CardListTask();
		task.setListener(loadListener);
		task.execute();
	}

	final void showSetPasswordDialog() {
		setPasswordDialog = new Dialog(MemberListActivity.this);
		View view = getLayoutInflater().inflate(R.layout.dialog_set_password,
				null);
		setPasswordDialog = DialogUtil.showDialog(MemberListActivity.this, view,
				setPasswordDialog);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		Button confirmButton = (Button) view.findViewById(R.id.btn_set);
		OnClickListener removeClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btn_cancel:
					setPasswordDialog.dismiss();
					break;
				// Confirming closes this dialog before the two-step password entry starts.
				case R.id.btn_set:
					setPasswordDialog.dismiss();
					showPasswordInput();
					break;
				}
			}
		};
		cancelButton.setOnClickListener(removeClickListener);
		confirmButton.setOnClickListener(removeClickListener);
	}

	final void showPasswordInput() {
		// Every new prompt starts at the first entry.
		passwordStep = 0;
		passwordDialog = new PasswordDialog(MemberListActivity.this);
		passwordDialog.setTitle("请输入密码");
		passwordDialog.setOnConfirmListener(new PasswordDialog.OnConfirmPasswordListener() {

			@Override
			public void onConfirm(String password) {
				// The first confirm keeps the entry and relabels the dialog. The second entry is
				// encrypted and sent only when it matches the first; otherwise entry starts over.
				if (passwordStep == 0) {
					firstPassword = password;
					passwordDialog.setTitle("请再次输入密码");
					passwordStep = 1;
				} else if (password == null || !password.equals(firstPassword)) {
					firstPassword = null;
					passwordDialog.setTitle("请输入密码");
					passwordStep = 0;
				} else {
					firstPassword = null;
					passwordDialog.dismiss();
					SetPasswordTask task = new SetPasswordTask();
					task.setEncryptedPassword(password);
					task.setListener(loadListener);
					task.execute();
				}
			}

		});

	}

	final void populateCards() {
		// A reload replaces the rows shown before.
		activeCards.clear();
		noAddCards.clear();
		activeCardViews.clear();
		noAddCardViews.clear();
		// The layouts are emptied along with the lists so that a reload does not add the rows
		// twice.
		haveCardLayout.removeAllViews();
		noAddLayout.removeAllViews();
		for (int i = 0; i < cardListResponse.getData().size(); i++) {
			// Status 0 cards go to the unbound section. Their button opens MemberVerifyActivity.
			if (cardListResponse.getData().get(i).getCard_status() == 0) {
				noAddCards.add(cardListResponse.getData().get(i));
				View v = this.getLayoutInflater().inflate(
						R.layout.adapter_member_vip_list, null);
				TextView nameView = (TextView) v.findViewById(R.id.tv_name);
				Button img_select = (Button) v.findViewById(R.id.img_select);
				

				nameView.setText(cardListResponse.getData().get(i).getName());
				// The row's card is copied into a ScanCardData before the loop moves on, and the
				// final local is captured by the click listener.
				final ScanCardData card = AppUtils.copyFields(cardListResponse.getData().get(i), new ScanCardData());
				img_select.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.track(MemberListActivity.this, "my_page_click_card_bind");
						
						Intent intent = new Intent(MemberListActivity.this,MemberVerifyActivity.class);
						intent.putExtra("data", card);
						startActivityForResult(intent, 0);
					}
				});
				
				noAddCardViews.add(v);
				noAddLayout.addView(v);
			} else {
				activeCards.add(cardListResponse.getData().get(i));
				View v = this.getLayoutInflater().inflate(
						R.layout.adapter_member_list_item, null);
				TextView nameView = (TextView) v.findViewById(R.id.tv_name);
				TextView cardNoView = (TextView) v.findViewById(R.id.tv_card);
				TextView balanceView = (TextView) v.findViewById(R.id.tv_balance);

				nameView.setText(cardListResponse.getData().get(i).getName());
				cardNoView.setText(cardListResponse.getData().get(i)
						.getCard_no());
				balanceView.setText(PriceFormatter.format(cardListResponse
						.getData().get(i).getBalance())
						+ "");

				// The card is found by the row's position in activeCardViews. This works because
				// views and data are added in the same order.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.track(MemberListActivity.this, "my_page_click_card_detail");
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("data",
								activeCards.get(activeCardViews.indexOf(v)));
						startActivity(MemberListActivity.this,MemberCardDetialActivity.class,
								bundle, 1);

					}
				});

				activeCardViews.add(v);
				// Each active row gets a 20 dp top margin; unbound rows are added without extra
				// layout params.
				ViewGroup.MarginLayoutParams layoutParam = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParam.topMargin = ScreenUtil.dp2px(20.0f);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						layoutParam);
				haveCardLayout.addView(v, linearParams);

			}
		}

		// The unbound-cards text shows only when at least one unbound card exists.
		if (noAddCards.size() == 0) {
			noCardTextLayout.setVisibility(View.GONE);
		} else {
			noCardTextLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left: {
			finish();
		}
			break;
		// The title's right button and the add button both open CaptureActivity with request code
		// 2.
		case R.id.tv_main_title_right: // 扫一扫
		case R.id.btn_add: {
			startActivity(MemberListActivity.this,CaptureActivity.class, null, 2);
		}
			break;
		// Both info links open the same help page with the same URL and title.
		case R.id.tv_vip_info:{
			Bundle bundle = new Bundle();
			bundle.putString("url", cardHelpUrl);
			bundle.putString("title", "会员卡说明");
			startActivity(MemberListActivity.this, WebViewActivity.class, bundle, 0);
			EventTracker.track(this, "card_help_page");
		}break;
		case R.id.tv_vip_info2: {
			Bundle bundle = new Bundle();
			bundle.putString("url", cardHelpUrl);
			bundle.putString("title", "会员卡说明");
			startActivity(MemberListActivity.this, WebViewActivity.class, bundle, 0);
			EventTracker.track(this, "card_help_page");
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads the list after every returned activity, whatever its codes.
		loadCards();

	}

}
