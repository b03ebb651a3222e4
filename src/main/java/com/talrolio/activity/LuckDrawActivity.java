/*
 * Runs a twelve-square prize wheel: it loads the gift list and the user's credit, spins a
 * highlight around the squares while a draw request is pending, then spins again to stop on the
 * square the server picked and shows the prize. Three API tasks write their replies into fields
 * and share taskListener, which handles whichever reply is present, in the order draw, top-20
 * winners, gift list. Spin animations run on plain threads that sleep between steps and post
 * message codes to uiHandler, so all view changes happen on the handler's thread. The flags
 * drawFinished and drawing are written both by the click handler and by those threads, and they
 * decide when a new draw may start. The top-20 winners fill four five-row pages, and a separate
 * thread turns those pages every four seconds until onDestroy.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.ViewListPagerAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetGiftListDataGift;
import com.talrolio.data.GetGiftListResponse;
import com.talrolio.data.GetLuckyTop20Data;
import com.talrolio.data.GetLuckyTop20Response;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.LuckyDrawResponse;
import com.talrolio.data.UserBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.MyViewPager;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import common.DialogUtil;

public class LuckDrawActivity extends BaseActivity implements OnClickListener {

	LayoutInflater inflater;

	Button recordButton;
	TextView singleCredit, totalCredit;
	TextView nameText, awardText;
	/**
	 * prizeNameN and prizeButtonN are the label and square for gift index N-1 of giftList;
	 * fillPrizeLabels and the handler codes address them by that numbering.
	 */
	TextView prizeName1, prizeName2, prizeName3,prizeName4,prizeName5,prizeName6,prizeName7,prizeName8,prizeName9,prizeName10,prizeName11,prizeName12;
	RelativeLayout prizeButton1, prizeButton2, prizeButton3,prizeButton4,prizeButton5,prizeButton6,prizeButton7,prizeButton8,prizeButton9,prizeButton10,prizeButton11,prizeButton12;
	RelativeLayout spinButton, luckyListLayout;
	ImageView bgImage;
	MyViewPager awardPager;
	ViewListPagerAdapter awardPagerAdapter;
	LoadingView loadingView;
	Button ruleButton;

	Titlebar titlebar;
	ReboundScrollView scrollView;

	int screenWidth = 0;

	private LinearLayout awardColumn1, awardColumn2, awardColumn3, awardColumn4;

	/**
	 * Descriptions shown when a square is tapped; fillPrizeLabels sets one per loaded gift, and
	 * squares without a gift keep the empty string.
	 */
	String prize1Desc = "", prize2Desc = "", prize3Desc = "",prize4Desc = "", prize5Desc = "", prize6Desc = "",
			prize7Desc = "",prize8Desc = "", prize9Desc = "", prize10Desc = "", prize11Desc = "",prize12Desc = "";

	/**
	 * Step counters of spinToPrize and startSpin; each is reset on the UI thread and then advanced
	 * only by its own spin thread.
	 */
	int drawIndex = 0, spinCount = 0;
	/**
	 * Set true by a loaded gift list and at the end of each spin thread, and false at the start of
	 * each spin.
	 */
	boolean drawFinished = false;

	private String userToken = "";
	/**
	 * Fixed page number sent with every gift-list request.
	 */
	private String pageIndex = "1";

	long spinStartDelay = 60, spinStepDelay = 50;
	int currentPrizeIndex = 0;

	GetGiftListResponse giftListResponse;
	GetStaticData staticData;
	LuckyDrawResponse drawResponse;
	List<GetGiftListDataGift> giftList = new ArrayList<GetGiftListDataGift>();
	GetLuckyTop20Response top20Response;
	List<GetLuckyTop20Data> top20List = new ArrayList<GetLuckyTop20Data>();
	/**
	 * Local credit balance: loaded from the gift list, lowered by 10 per draw before the server
	 * answers, and raised by 10 again if the draw is refused.
	 */
	int userCredit = 0, spinRound = 0;
	/**
	 * Rule page link from the gift list, opened by the rule button; empty until the list loads.
	 */
	String ruleUrl = "";
	/**
	 * Credit rule link from the cached static data, opened from the low-credit dialog.
	 */
	String creditRuleUrl = "";

	/**
	 * Page shown by the winners pager; atomic because the rotation thread changes it while
	 * scrollHandler reads it on the UI thread.
	 */
	AtomicInteger rotatePageIndex = new AtomicInteger(0);
	/**
	 * Cleared in onDestroy to end the rotation thread's loop.
	 */
	boolean autoRotate = true;
	/**
	 * True from a draw tap until message 99999 or a refused draw; while it is set, taps on prize
	 * squares show nothing.
	 */
	boolean drawing = false;

	/**
	 * Backing list handed to awardPagerAdapter; refreshAwardList replaces its contents and then
	 * notifies the adapter.
	 */
	List<View> pageViews = new ArrayList<View>();

	/**
	 * Created with no Looper argument, so it handles messages on the thread that builds the
	 * activity; spin threads post here because views may only be changed on that thread. Codes
	 * 11–19 and 110–112 light squares 1–12.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The single-digit, 20, 30–38 and 110000 cases only set one name's colour and bold
			// state and leave the backgrounds as they are.
			case 1:
				prizeName1.setTextColor(getResources().getColor(R.color.white));
				prizeName1.getPaint().setFakeBoldText(true);
				break;

			case 0:
				prizeName1.setTextColor(getResources().getColor(R.color.white));
				prizeName1.getPaint().setFakeBoldText(false);
				break;
			case 2:
				prizeName2.setTextColor(getResources().getColor(R.color.white));
				prizeName2.getPaint().setFakeBoldText(true);
				break;

			// resetPrizeBackgrounds clears the previous highlight before this square is marked, so
			// only one square is lit at a time.
			case 11:
				prizeName1.setTextColor(getResources().getColor(R.color.white));
				prizeName1.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton1.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 12:
				prizeName2.setTextColor(getResources().getColor(R.color.white));
				prizeName2.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton2.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 13:
				prizeName3.setTextColor(getResources().getColor(R.color.white));
				prizeName3.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton3.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 14:
				prizeName4.setTextColor(getResources().getColor(R.color.white));
				prizeName4.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton4.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 15:
				prizeName5.setTextColor(getResources().getColor(R.color.white));
				prizeName5.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton5.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 16:
				prizeName6.setTextColor(getResources().getColor(R.color.white));
				prizeName6.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton6.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 17:
				prizeName7.setTextColor(getResources().getColor(R.color.white));
				prizeName7.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton7.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 18:
				prizeName8.setTextColor(getResources().getColor(R.color.white));
				prizeName8.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton8.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 19:
				prizeName9.setTextColor(getResources().getColor(R.color.white));
				prizeName9.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton9.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			// Squares 10–12 arrive as 110–112 because sendDelayedMessage adds 90 to any code above
			// 19.
			case 110:
				prizeName10.setTextColor(getResources().getColor(R.color.white));
				prizeName10.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton10.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 111:
				prizeName11.setTextColor(getResources().getColor(R.color.white));
				prizeName11.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton11.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 112:
				prizeName12.setTextColor(getResources().getColor(R.color.white));
				prizeName12.getPaint().setFakeBoldText(true);
				resetPrizeBackgrounds();
				prizeButton12.setBackgroundResource(R.drawable.btn_luck_on);
				break;
			case 20:
				prizeName2.setTextColor(getResources().getColor(R.color.white));
				prizeName2.getPaint().setFakeBoldText(false);
				break;
			case 3:
				prizeName3.setTextColor(getResources().getColor(R.color.white));
				prizeName3.getPaint().setFakeBoldText(true);
				break;
			case 30:
				prizeName3.setTextColor(getResources().getColor(R.color.white));
				prizeName3.getPaint().setFakeBoldText(false);
				break;
			case 31:
				prizeName4.setTextColor(getResources().getColor(R.color.white));
				prizeName4.getPaint().setFakeBoldText(false);
				break;
			case 4:
				prizeName4.setTextColor(getResources().getColor(R.color.white));
				prizeName4.getPaint().setFakeBoldText(true);
				break;
			case 32:
				prizeName5.setTextColor(getResources().getColor(R.color.white));
				prizeName5.getPaint().setFakeBoldText(false);
				break;
			case 5:
				prizeName5.setTextColor(getResources().getColor(R.color.white));
				prizeName5.getPaint().setFakeBoldText(true);
				break;
			case 33:
				prizeName6.setTextColor(getResources().getColor(R.color.white));
				prizeName6.getPaint().setFakeBoldText(false);
				break;
			case 6:
				prizeName6.setTextColor(getResources().getColor(R.color.white));
				prizeName6.getPaint().setFakeBoldText(true);
				break;
			case 34:	
				prizeName7.setTextColor(getResources().getColor(R.color.white));
				prizeName7.getPaint().setFakeBoldText(false);
				break;
			case 7:	
				prizeName7.setTextColor(getResources().getColor(R.color.white));
				prizeName7.getPaint().setFakeBoldText(true);
				break;
			case 35:
				prizeName8.setTextColor(getResources().getColor(R.color.white));
				prizeName8.getPaint().setFakeBoldText(false);
				break;
			case 8:
				prizeName8.setTextColor(getResources().getColor(R.color.white));
				prizeName8.getPaint().setFakeBoldText(true);
				break;
			case 36:
				prizeName9.setTextColor(getResources().getColor(R.color.white));
				prizeName9.getPaint().setFakeBoldText(false);
				break;
			case 9:	
				prizeName9.setTextColor(getResources().getColor(R.color.white));
				prizeName9.getPaint().setFakeBoldText(true);
				break;
			case 37:
				prizeName10.setTextColor(getResources().getColor(R.color.white));
				prizeName10.getPaint().setFakeBoldText(false);
				break;
			case 10:
				prizeName10.setTextColor(getResources().getColor(R.color.white));
				prizeName10.getPaint().setFakeBoldText(true);
				break;
			case 38:
				prizeName11.setTextColor(getResources().getColor(R.color.white));
				prizeName11.getPaint().setFakeBoldText(false);
				break;
			case 110000:
				prizeName12.setTextColor(getResources().getColor(R.color.white));
				prizeName12.getPaint().setFakeBoldText(true);
				break;
				
			// Final message of a result spin. drawing is reset here and when a draw is refused; this
			// also shows the credit and prize name carried in the message bundle.
			case 99999:
				drawing = false;
				// Clears the last highlight before the prize dialog opens.
				resetPrizeBackgrounds();
				singleCredit.setText(msg.getData().getString("next_credit"));
				showWinDialog(msg.getData().getString("award_name"));
				break;
			}
		};
	};

	int defaultWhat = 11111;
	String pendingText = "";

	/**
	 * Shared by all three tasks. Each task stores its reply in a field, and this callback handles
	 * the first non-null one in the order draw, top-20, gift list, then returns; the draw and
	 * top-20 fields are set back to null so a later callback goes on to the next reply.
	 */
	TaskListener taskListener = new TaskListener() {
		
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Hidden on each completion, whichever task has finished.
			loadingView.setVisibility(View.GONE);
			if(drawResponse!=null){
				// A missing base_response maps to -1, so it falls through to default and the
				// message comes from getMsg().
				switch(drawResponse.base_response == null ? -1 : drawResponse.base_response.code){
				// Code 10001 and any other non-zero code both refund the 10 credits and end the
				// drawing state before showing the server's message.
				case 10001:
					giveDrawCreditBack();
					showTipsDialog(drawResponse.base_response.message);
					break;
					case 0:
						// Stored before the spin starts because the spin thread reads pendingText
						// only after its last step, to put it into message 99999.
						pendingText = drawResponse.data.description;
						EventTracker.trackEvent(LuckDrawActivity.this, "click_get_award");
						// draw_gift_index is the zero-based position in giftList, and spinToPrize
						// stops the highlight on that square.
						spinToPrize(drawResponse.data.draw_gift_index);
						break;
					default:
						giveDrawCreditBack();
						showTipsDialog(drawResponse.base_response == null ? drawResponse.getMsg() : drawResponse.base_response.message);
						break;
				}
				// Cleared only after spinToPrize has copied next_credit, so later callbacks skip
				// this branch.
				drawResponse = null;
				return;
			}
			if(top20Response!=null){
				switch (top20Response.base_response == null ? -1 : top20Response.base_response.code) {
				case 0:
					// Replaces the winners list and rebuilds the pager pages.
					top20List = top20Response.data;
					refreshAwardList();
					break;
				default:
					showTipsDialog(top20Response.base_response == null ? top20Response.getMsg() : top20Response.base_response.message);
					break;
				}
				top20Response = null;
				return;
			}
			
			if(giftListResponse!=null){
				if (giftListResponse != null) {
					switch (giftListResponse.base_response == null ? -1 : giftListResponse.base_response.code) {
					case 0:
						// A loaded list sets the balance, the rule link and the square labels, and
						// drawFinished = true is what first allows a draw tap.
						giftList = giftListResponse.data.gift_list;
						userCredit = giftListResponse.data.credit;

						totalCredit.setText("" + userCredit);
						ruleUrl = giftListResponse.data.roll_rule_url;

						fillPrizeLabels();
						drawFinished = true;

						break;
					default:
						showTipsDialog(giftListResponse.base_response == null ? giftListResponse.getMsg() : giftListResponse.base_response.message);
						break;
					}
				}
			}
		}
		
		@Override
		public void onPreExecute(BaseTask task) {
			loadingView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Each holds the last dialog of its kind; the button handlers dismiss whatever the field
	 * refers to at click time.
	 */
	Dialog tipsDialog = null;
	Dialog exitDialog = null;

	String pendingTitle = "";
	String pendingUrl = "";
	String pendingTag = "";
	String pendingNote = "";

	/**
	 * Dismisses a dialog when Back is released, and returns false so the key event is not marked
	 * as consumed.
	 */
	DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_UP) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}

			}
			return false;
		}
	};

	Dialog creditTipDialog = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_luck_draw;
	}

	@Override
	protected void findView() {

		inflater = getLayoutInflater();
		// Read by the sizing helpers below, so it is set before them.
		screenWidth = AppUtils.getScreenWidth(this);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		loadingView = (LoadingView) getViewById(R.id.pb_loading);
		scrollView = (ReboundScrollView) getViewById(R.id.sv_re);

		spinButton = (RelativeLayout) getViewById(R.id.tl_btn);
		bgImage = (ImageView) getViewById(R.id.iv_bg);

		prizeButton1 = (RelativeLayout) getViewById(R.id.btn01);
		prizeButton2 = (RelativeLayout) getViewById(R.id.btn02);
		prizeButton3 = (RelativeLayout) getViewById(R.id.btn03);
		prizeButton4 = (RelativeLayout) getViewById(R.id.btn04);
		prizeButton5 = (RelativeLayout) getViewById(R.id.btn05);
		prizeButton6 = (RelativeLayout) getViewById(R.id.btn06);
		prizeButton7 = (RelativeLayout) getViewById(R.id.btn07);
		prizeButton8 = (RelativeLayout) getViewById(R.id.btn08);
		prizeButton9 = (RelativeLayout) getViewById(R.id.btn09);
		prizeButton10 = (RelativeLayout) getViewById(R.id.btn10);
		prizeButton11 = (RelativeLayout) getViewById(R.id.btn11);
		prizeButton12 = (RelativeLayout) getViewById(R.id.btn12);
		
		prizeName1 = (TextView) getViewById(R.id.tv_text11);
		prizeName2 = (TextView) getViewById(R.id.tv_text22);
		prizeName3 = (TextView) getViewById(R.id.tv_text33);
		prizeName4 = (TextView) getViewById(R.id.tv_text44);
		prizeName5 = (TextView) getViewById(R.id.tv_text55);
		prizeName6 = (TextView) getViewById(R.id.tv_text66);
		prizeName7 = (TextView) getViewById(R.id.tv_text77);
		prizeName8 = (TextView) getViewById(R.id.tv_text88);
		prizeName9 = (TextView) getViewById(R.id.tv_text99);
		prizeName10 = (TextView) getViewById(R.id.tv_textaa);
		prizeName11 = (TextView) getViewById(R.id.tv_textbb);
		prizeName12 = (TextView) getViewById(R.id.tv_textcc);
		
		nameText = (TextView) getViewById(R.id.tv_name);
		awardText = (TextView) getViewById(R.id.tv_award);

		totalCredit = (TextView) getViewById(R.id.total_credit);
		singleCredit = (TextView) getViewById(R.id.single_credit);
		luckyListLayout = (RelativeLayout) getViewById(R.id.llt_lucky_list);
		awardPager = (MyViewPager) getViewById(R.id.mvp_award_list);

		recordButton = (Button) getViewById(R.id.btn_record);
		ruleButton = (Button) getViewById(R.id.btn_rule);

		// The adapter is given pageViews, which stays empty until refreshAwardList fills it and
		// notifies the adapter.
		awardPagerAdapter = new ViewListPagerAdapter(LuckDrawActivity.this, pageViews);
		awardPager.setAdapter(awardPagerAdapter);

		// Creates the four page columns that refreshAwardList fills later.
		initAwardColumns();

		// Squares are 3/16 of the screen width, so 135 pixels each on a 720-pixel screen; the spin
		// button at 3/8 is 270 pixels.
		setSquareSize(prizeButton1, 3, 16);
		setSquareSize(prizeButton2, 3, 16);
		setSquareSize(prizeButton3, 3, 16);
		setSquareSize(prizeButton4, 3, 16);
		setSquareSize(prizeButton5, 3, 16);
		setSquareSize(prizeButton6, 3, 16);
		setSquareSize(prizeButton7, 3, 16);
		setSquareSize(prizeButton8, 3, 16);
		setSquareSize(prizeButton9, 3, 16);
		setSquareSize(prizeButton10, 3, 16);
		setSquareSize(prizeButton11, 3, 16);
		setSquareSize(prizeButton12, 3, 16);
		setSquareSize(spinButton, 3, 8);
		// The background takes the full width and 16/15 of it as height: 768 pixels on a 720-pixel
		// screen.
		setHeightByRatio(bgImage, 16, 15);
		setBannerLayout(luckyListLayout);

		EventTracker.trackEvent(this, "enter_lucky_draw");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		userToken = AppUtils.getUserToken(this);
		staticData = AppUtils.getStaticData(this);
		if (staticData != null) {
			creditRuleUrl = staticData.getCredit_rule_url();
		}

		// After 400 ms it scrolls the page 300 pixels down and loads the gift list and credit;
		// until that reply arrives drawFinished stays false and the spin button does nothing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 300);

				LoadLuckDrawTask loadLuckDrawTask = new LoadLuckDrawTask();
				loadLuckDrawTask.setListener(taskListener);
				loadLuckDrawTask.execute();
			}
		}, 400);

		titlebar.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		recordButton.setOnClickListener(this);
		ruleButton.setOnClickListener(this);

		prizeButton1.setOnClickListener(this);
		prizeButton2.setOnClickListener(this);
		prizeButton3.setOnClickListener(this);
		prizeButton4.setOnClickListener(this);
		prizeButton5.setOnClickListener(this);
		prizeButton6.setOnClickListener(this);
		prizeButton7.setOnClickListener(this);
		prizeButton8.setOnClickListener(this);
		prizeButton9.setOnClickListener(this);
		prizeButton10.setOnClickListener(this);
		prizeButton11.setOnClickListener(this);
		prizeButton12.setOnClickListener(this);
		spinButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tl_btn:
			EventTracker.trackEvent(this, "click_draw_button");
			// each draw costs 10 credits
			if (userCredit >= 10) {
				// drawFinished is false until the gift list loads and again while startSpin's
				// thread runs, and drawing stays true until the spin to the prize is over. Taps
				// during either spin therefore start no second draw.
				if (drawFinished && !drawing) {
					// The request goes out first, and startSpin turns the wheel three rounds while
					// the reply is awaited; a successful reply then starts spinToPrize.
					DrawTask getDatesTask = new DrawTask();
					getDatesTask.setListener(taskListener);
					getDatesTask.execute();

					// While drawing is true the prize squares show no description. Message 99999
					// or a refused draw clears it.
					drawing = true;
					startSpin();
					// Credits are taken before the server answers, for example 30 becomes 20 at
					// once and is saved to the stored user; giveDrawCreditBack restores the 10 if
					// the draw fails.
					totalCredit.setText("" + (userCredit -= 10));

					UserBean ub = AppUtils.getUserBean(this);
					ub.setCredit(userCredit);
					AppUtils.saveUserBean(ub, this);

					// Each draw also reloads the winners; this is the only place they are
					// requested, so the pager stays empty until the first draw.
					LoadTop20Task loadTop20Task = new LoadTop20Task();
					loadTop20Task.setListener(taskListener);
					loadTop20Task.execute();

				}
			}else{
				// Below 10 credits a dialog offers the credit rules page instead of a draw.
				showCreditTipDialog("您的积分不足");
			}
			break;
		case R.id.btn01:
			if (!drawing) {
				showTipsDialog(prize1Desc);
			}
			break;
		case R.id.btn02:
			if (!drawing) {
				showTipsDialog(prize2Desc);
			}
			break;
		case R.id.btn03:
			if (!drawing) {
				showTipsDialog(prize3Desc);
			}
			break;
		case R.id.btn04:
			if (!drawing) {
				showTipsDialog(prize4Desc);
			}
			break;
		case R.id.btn05:
			if (!drawing) {
				showTipsDialog(prize5Desc);
			}
			break;
		case R.id.btn06:
			if (!drawing) {
				showTipsDialog(prize6Desc);
			}
			break;
		case R.id.btn07:
			if (!drawing) {
				showTipsDialog(prize7Desc);
			}
			break;
		case R.id.btn08:
			if (!drawing) {
				showTipsDialog(prize8Desc);
			}
			break;
		case R.id.btn09:
			if (!drawing) {
				showTipsDialog(prize9Desc);
			}
			break;
		case R.id.btn10:
			if (!drawing) {
				showTipsDialog(prize10Desc);
			}
			break;
		case R.id.btn11:
			if (!drawing) {
				showTipsDialog(prize11Desc);
			}
			break;
		case R.id.btn12:
			if (!drawing) {
				showTipsDialog(prize12Desc);
			}
			break;
		case R.id.btn_record:
			startActivity(LuckDrawActivity.this, LuckyRecordActivity.class, null, 0);
			break;
		case R.id.btn_rule:
			Bundle bundle = new Bundle();
			bundle.putString("url", ruleUrl);
			bundle.putString("title", "抽奖规则");
			startActivity(LuckDrawActivity.this, WebViewActivity.class, bundle, 0);
			break;
		// Reloads the gift list and credit through the same listener.
		case R.id.reflash_btn:

			LoadLuckDrawTask loadingData = new LoadLuckDrawTask();
			loadingData.setListener(taskListener);
			loadingData.execute();

			break;
		default:
			break;
		}
	}

	/**
	 * Fetches gift-list page pageIndex for the user and leaves the reply in giftListResponse; it
	 * returns OK whatever the reply, so taskListener judges success by the reply's code.
	 */
	class LoadLuckDrawTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi sportsApi = new MyssxfApi(LuckDrawActivity.this);
			giftListResponse = sportsApi.getGiftList(pageIndex, userToken);
			return TaskResult.OK;
		}
	}

	/**
	 * Fetches the top-20 winners into top20Response; no user token is sent.
	 */
	class LoadTop20Task extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi sportsApi = new MyssxfApi(LuckDrawActivity.this);
			top20Response = sportsApi.getLuckyTop20();
			return TaskResult.OK;
		}
	}

	/**
	 * Sends one draw request with the user token and leaves the reply in drawResponse for
	 * taskListener.
	 */
	class DrawTask extends BaseTask {

		private DrawTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi sportsApi = new MyssxfApi(LuckDrawActivity.this);
			drawResponse = sportsApi.luckyDraw(userToken);
			return TaskResult.OK;
		}
	}

	/**
	 * Changes the view's existing params object in place and returns it; multiplying before
	 * dividing rounds only once, e.g. 1080 * 3 / 16 = 202.
	 */
	public ViewGroup.LayoutParams setSquareSize(View view, int up, int down) {
		// square view whose side is a fraction of the screen width
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = screenWidth * up / down;
		params.height = params.width;

		return params;
	}

	/**
	 * Width is the screen width and height is width * up / down, in integer arithmetic.
	 */
	public ViewGroup.LayoutParams setHeightByRatio(View view, int up, int down) {
		// full screen width, height derived from the given ratio
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = screenWidth;
		params.height = params.width * up / down;

		return params;
	}

	/**
	 * On a 720-pixel screen the banner is 537 by 307: 720 * 478 / 640 = 537, then 537 * 274 / 478
	 * = 307.
	 */
	public ViewGroup.LayoutParams setBannerLayout(View view) {
		// 478x274 design scaled against a 640 wide screen
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = screenWidth * 478 / 640;
		params.height = params.width * 274 / 478;

		return params;
	}

	/**
	 * Runs three full rounds on a background thread, and step n lights square n % size + 1. For 12
	 * gifts that is 36 steps: the first 16 at 33 ms, the next 12 at 66 ms and the last 8 at 120
	 * ms, about 2.3 s in all. With an empty gift list the loop body never runs.
	 */
	private void startSpin() {
		spinCount = 0;
		// drawFinished stays false for the length of this spin and becomes true when its loop
		// ends.
		drawFinished = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (spinCount <= giftList.size() * 3 - 1) {
					if (spinCount > giftList.size() * 3 - 1 - 8) {
						sendDelayedMessage(120, 10 + spinCount % giftList.size() + 1);
					} else if (spinCount > giftList.size() * 3 - 1 - 20) {
						sendDelayedMessage(66, 10 + spinCount % giftList.size() + 1);
					} else {
						sendDelayedMessage(33, 10 + spinCount % giftList.size() + 1);
					}
					spinCount = spinCount + 1;
				}

				drawFinished = true;
			}
		}).start();
	}

	/**
	 * Sleeps on the calling thread before posting, so the delay paces the spin loop and must not
	 * run on the UI thread. Codes above 19 get 90 added: square 10 is 20 → 110 and square 12 is 22
	 * → 112, while 11–19 pass unchanged. With more than 12 gifts, codes past 112 match no case and
	 * that step lights nothing.
	 */
	private void sendDelayedMessage(long delayTime, int what) {
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			// An interrupt only cuts the pause short; the step is still posted.
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = what > 19 ? what + 90 : what;
		uiHandler.sendMessage(msg);
	}

	/** A refused or failed draw: the prize squares answer again and the 10 credits taken for it come back, shown and saved. */
	private void giveDrawCreditBack() {
		drawing = false;
		totalCredit.setText("" + (userCredit += 10));
		UserBean ub = AppUtils.getUserBean(this);
		ub.setCredit(userCredit);
		AppUtils.saveUserBean(ub, this);
	}

	/**
	 * Spins two full rounds plus the won index on a background thread, then posts message 99999.
	 * For 12 gifts and index 4, stopIndex is 28: 29 steps, the last at 28 % 12 = 4, code 15,
	 * square 5. Steps 0–8 take 33 ms, 9–20 take 66 ms and 21–28 take 120 ms, about 2 s.
	 */
	private void spinToPrize(int prizeIndex) {
		drawIndex = 0;
		drawFinished = false;
		// Copied now because taskListener sets drawResponse to null as soon as this method
		// returns, before the thread would read it.
		final String nextCredit = drawResponse.data.next_credit;
		// two full rounds before stopping on the won prize
		final int stopIndex = prizeIndex + giftList.size() * 2;
		Runnable spinRunnable = new Runnable() {

			@Override
			public void run() {
				// The bound is inclusive, so the final step lights stopIndex % size, which equals
				// prizeIndex when it is below the gift count.
				while (drawIndex <= stopIndex) {
					if (drawIndex > stopIndex - 8) {
						sendDelayedMessage(120, 10 + drawIndex % giftList.size() + 1);
					} else if (drawIndex > stopIndex - 20) {
						sendDelayedMessage(66, 10 + drawIndex % giftList.size() + 1);
					} else {
						sendDelayedMessage(33, 10 + drawIndex % giftList.size() + 1);
					}
					drawIndex = drawIndex + 1;
				}

				Message showMsg = new Message();
				Bundle messageBundle = new Bundle();

				messageBundle.putString("next_credit", nextCredit);
				messageBundle.putString("award_name",pendingText);

				showMsg.setData(messageBundle);
				showMsg.what = 99999;
				// Sent from the same thread after the last highlight step, so the handler receives
				// it after that step.
				uiHandler.sendMessage(showMsg);

				drawFinished = true;
			}
		};
		new Thread(spinRunnable).start();
	}

	/**
	 * Returns once the activity is finishing, so a late task reply opens no dialog on a closing
	 * screen. DialogUtil.createDialog gets the new Dialog and the inflated view, and the dialog it
	 * returns is the one kept.
	 */
	private void showTipsDialog(String message) {
		if (isFinishing()) {
			return;
		}
		tipsDialog = new Dialog(this);
		View mView = inflater.inflate(R.layout.dialog_tips, null);
		tipsDialog = DialogUtil.createDialog(this, mView, tipsDialog, false);
		tipsDialog.setOnKeyListener(dialogKeyListener);

		TextView messageText = (TextView) mView.findViewById(R.id.text);
		Button sureButton = (Button) mView.findViewById(R.id.sure_bth);
		messageText.setText(message);

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tipsDialog.dismiss();
			}
		});
	}

	/**
	 * Shown by message 99999 with the prize description. The sure button opens the lucky record
	 * screen and closes this one; the cancel button only dismisses, so the user can draw again.
	 */
	final void showWinDialog(String message) {
		if (isFinishing()) {
			return;
		}
		exitDialog = new Dialog(this);
		View mView = inflater.inflate(R.layout.dialog_exit, null);
		exitDialog = DialogUtil.createDialog(this, mView, exitDialog, false);
		exitDialog.setOnKeyListener(dialogKeyListener);

		TextView messageText = (TextView) mView.findViewById(R.id.text);
		Button sureButton = (Button) mView.findViewById(R.id.sure_bth);
		Button cancelButton = (Button) mView.findViewById(R.id.cancle_bth);
		sureButton.setText("去领奖");
		cancelButton.setText("继续抽奖");

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitDialog.dismiss();
			}
		});

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(LuckDrawActivity.this, LuckyRecordActivity.class, null, 0);
				exitDialog.dismiss();
				finish();
			}
		});
		messageText.setText(message);
	}

	/**
	 * Restores the alternating idle backgrounds, bg_b on odd squares and bg_a on even ones.
	 */
	final void resetPrizeBackgrounds() {
		prizeButton1.setBackgroundResource(R.drawable.btn_luck_bg_b);
		prizeButton2.setBackgroundResource(R.drawable.btn_luck_bg_a);
		prizeButton3.setBackgroundResource(R.drawable.btn_luck_bg_b);
		prizeButton4.setBackgroundResource(R.drawable.btn_luck_bg_a);
		prizeButton5.setBackgroundResource(R.drawable.btn_luck_bg_b);
		prizeButton6.setBackgroundResource(R.drawable.btn_luck_bg_a);
		prizeButton7.setBackgroundResource(R.drawable.btn_luck_bg_b);
		prizeButton8.setBackgroundResource(R.drawable.btn_luck_bg_a);
		prizeButton9.setBackgroundResource(R.drawable.btn_luck_bg_b);
		prizeButton10.setBackgroundResource(R.drawable.btn_luck_bg_a);
		prizeButton11.setBackgroundResource(R.drawable.btn_luck_bg_b);
		prizeButton12.setBackgroundResource(R.drawable.btn_luck_bg_a);
	}

	/**
	 * Gift i goes to square i + 1. Gifts beyond the twelfth are ignored, and with fewer than
	 * twelve gifts the remaining squares keep their labels and empty descriptions.
	 */
	final void fillPrizeLabels() {
		for (int i = 0; i < giftList.size(); i++) {
			switch (i) {
			case 0:
				prizeName1.setText(giftList.get(i).getName());
				prize1Desc = giftList.get(i).getDescription();
				break;
			case 1:
				prizeName2.setText(giftList.get(i).getName());
				prize2Desc = giftList.get(i).getDescription();
				break;
			case 2:
				prizeName3.setText(giftList.get(i).getName());
				prize3Desc = giftList.get(i).getDescription();
				break;
			case 3:
				prizeName4.setText(giftList.get(i).getName());
				prize4Desc = giftList.get(i).getDescription();
				break;
			case 4:
				prizeName5.setText(giftList.get(i).getName());
				prize5Desc = giftList.get(i).getDescription();
				break;
			case 5:
				prizeName6.setText(giftList.get(i).getName());
				prize6Desc = giftList.get(i).getDescription();
				break;
			case 6:
				prizeName7.setText(giftList.get(i).getName());
				prize7Desc = giftList.get(i).getDescription();
				break;
			case 7:
				prizeName8.setText(giftList.get(i).getName());
				prize8Desc = giftList.get(i).getDescription();
				break;
			case 8:
				prizeName9.setText(giftList.get(i).getName());
				prize9Desc = giftList.get(i).getDescription();
				break;
			case 9:
				prizeName10.setText(giftList.get(i).getName());
				prize10Desc = giftList.get(i).getDescription();
				break;
			case 10:
				prizeName11.setText(giftList.get(i).getName());
				prize11Desc = giftList.get(i).getDescription();
				break;
			case 11:
				prizeName12.setText(giftList.get(i).getName());
				prize12Desc = giftList.get(i).getDescription();
				break;
			}
		}
	}

	/**
	 * Builds one winner row from a nick name and a prize description; it is inflated without a
	 * parent, so the column that adds it supplies the layout params.
	 */
	private LinearLayout createAwardItem(String name, String award) {
		LinearLayout textLayout = (LinearLayout) LayoutInflater.from(LuckDrawActivity.this).inflate(R.layout.lucky_draw_text_item, null);
		TextView nameText = (TextView) textLayout.findViewById(R.id.tv_name);
		TextView awardText = (TextView) textLayout.findViewById(R.id.tv_award);
		nameText.setText(name);
		awardText.setText(award);

		return textLayout;
	}

	/**
	 * The sure button opens creditRuleUrl in the web view and closes this screen; the cancel
	 * button only dismisses.
	 */
	private void showCreditTipDialog(String message) {
		creditTipDialog = new Dialog(this);
		View mView = inflater.inflate(R.layout.dialog_exit, null);
		creditTipDialog = DialogUtil.createDialog(this, mView, creditTipDialog, false);

		TextView messageText = (TextView) mView.findViewById(R.id.text);
		Button sureButton = (Button) mView.findViewById(R.id.sure_bth);
		Button cancelButton = (Button) mView.findViewById(R.id.cancle_bth);
		sureButton.setTextColor(getResources().getColor(R.color.title_color));
		cancelButton.setTextColor(getResources().getColor(R.color.title_color));
		sureButton.setText("如何获取积分");
		cancelButton.setText("知道了");

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				creditTipDialog.dismiss();
			}
		});

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Bundle pairs = new Bundle();
				pairs.putString("url", creditRuleUrl);
				pairs.putString("title", "获取积分");
				startActivity(LuckDrawActivity.this, WebViewActivity.class, pairs, 0);
				creditTipDialog.dismiss();
				finish();
			}
		});
		messageText.setText(message);
	}

	/**
	 * The four vertical columns share one params object, and each becomes one pager page in
	 * refreshAwardList.
	 */
	private void initAwardColumns() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		awardColumn1 = new LinearLayout(this);
		awardColumn1.setLayoutParams(params);
		awardColumn1.setOrientation(LinearLayout.VERTICAL);

		awardColumn2 = new LinearLayout(this);
		awardColumn2.setLayoutParams(params);
		awardColumn2.setOrientation(LinearLayout.VERTICAL);

		awardColumn3 = new LinearLayout(this);
		awardColumn3.setLayoutParams(params);
		awardColumn3.setOrientation(LinearLayout.VERTICAL);

		awardColumn4 = new LinearLayout(this);
		awardColumn4.setLayoutParams(params);
		awardColumn4.setOrientation(LinearLayout.VERTICAL);
	}
	/**
	 * Row views, rebuilt from top20List on each refresh.
	 */
	private List<View> awardViews = new ArrayList<View>();
	final void refreshAwardList() {
		awardViews.clear();
		for (int j = 0; j < top20List.size(); j++) {
			awardViews.add(createAwardItem(top20List.get(j).getNick_name(), top20List.get(j).getDescription()));
		}
		// Old rows are detached from the columns before the new ones are added.
		awardColumn1.removeAllViews();
		awardColumn2.removeAllViews();
		awardColumn3.removeAllViews();
		awardColumn4.removeAllViews();

		// five winners per page
		for (int k = 0; k < awardViews.size(); k++) {
			if (k < 5) {
				awardColumn1.addView(awardViews.get(k));
			} else if (k < 10 && k > 4) {
				awardColumn2.addView(awardViews.get(k));
			} else if (k < 15 && k > 9) {
				awardColumn3.addView(awardViews.get(k));
			} else if (k < 20 && k > 14) {
				awardColumn4.addView(awardViews.get(k));
			}
		}

		// The same four columns are put back every time, so the pager always has four pages, even
		// when some are empty.
		pageViews.clear();
		pageViews.add(awardColumn1);
		pageViews.add(awardColumn2);
		pageViews.add(awardColumn3);
		pageViews.add(awardColumn4);

		awardPagerAdapter.notifyDataSetChanged();

		// Started once, by the first refresh. Each loop advances the index, waits 4 s inside
		// advanceAwardPage, then asks scrollHandler to show the page; the loop ends only when
		// autoRotate is cleared, after the current wait.
		if (autoRotateThread == null) {
			autoRotateThread = (new Thread(new Runnable() {

				@Override
				public void run() {
					while (autoRotate) {
						advanceAwardPage();
						scrollHandler.obtainMessage(0).sendToTarget();
					}
				}
			}));
			autoRotateThread.start();
		}
	}

	Thread autoRotateThread = null;

	/**
	 * Moves to the next page and wraps past the last by subtracting 4, to match the four pages: 0
	 * → 1 → 2 → 3 → 0. The 4-second sleep runs on the rotation thread.
	 */
	final void advanceAwardPage() {
		rotatePageIndex.incrementAndGet();
		if (rotatePageIndex.get() > pageViews.size() - 1) {
			rotatePageIndex.getAndAdd(-4);
		}
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the rotation loop; the thread may still post one more page change after its current
		// sleep.
		autoRotate = false;
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread and moves the pager to the index the rotation thread set.
	 */
	final Handler scrollHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			awardPager.setCurrentItem(rotatePageIndex.get());
		}
	};

}
