/*
 * Comment form for a coach order: free text of at least 10 characters, a star rating and images
 * managed by UploadLayout. Submitting sends add_coach_comment with the ids of successfully
 * uploaded images. Images deleted, or whose upload fails, are removed on the server with
 * common_delete_image. Leaving through finishWithResult reports RESULT_OK. UploadLayout state is
 * saved and restored across instance-state changes.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.util.AppUtils;
import com.talrolio.widget.UploadLayout;
import com.talrolio.widget.UploadLayout.DialogMethod;
import com.talrolio.widget.UploadLayout.DialogReactListener;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;

import base.BaseResponse;
import network.RequestParams;
import common.ToastUtil;

public class CoachCommentActivity extends BaseActivity implements
		OnClickListener, DialogReactListener {

	private Titlebar titlebar;
	private EditText contentEdit;
	private UploadLayout uploadLayout;
	private RatingBar ratingBar;
	
	private String addCommentRequestId;
	private String deleteRequestId;
	private LinearLayout commentLayout;
	 /**
	  * Character limit used only for the remaining-count label; the text itself is not cut here.
	  */
	 int maxLength = 140;
	 TextView countText;
	
	/*
	 * 参数
	 */
	private String coachId = "";
	private String orderId = "";
	
	@Override
	protected int setLayout() {
		return R.layout.activity_coach_comment;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar_coach_comment);
		contentEdit = (EditText) getViewById(R.id.et_coach_comment_content);
		countText = (TextView) getViewById(R.id.tv_coach_comment_count);
		ratingBar = (RatingBar) getViewById(R.id.ratingbar_coach_comment);
		commentLayout = (LinearLayout) getViewById(R.id.ll_coach_comment);
		uploadLayout = new UploadLayout(this);
		commentLayout.addView(uploadLayout);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		orderId = getIntent().getStringExtra("order_id");
		coachId = getIntent().getStringExtra("coach_id");
		if (savedInstanceState != null) {
			// Restores images selected or uploaded before the Activity was recreated.
			uploadLayout.setInstanceData(savedInstanceState);
		}
		bindListeners();
	}

	/** 绑定监听 */
	private void bindListeners() {
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		uploadLayout.setDialogReactListener(this);
		contentEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
                //显示剩余可输入字数
                if (contentEdit.getText().length() >  maxLength) {
                        countText.setText("0");
                        return;
                }
                countText.setText( (maxLength - contentEdit.getText().length()) + "");
            }
		});
		
		ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
			}
		});

	}

	private void submitComment() {
		// Shows a progress bar over the form while the request runs.
		showProgressBar((ViewGroup) getViewById(R.id.rl_coach_comment));
		RequestParams params = new RequestParams();
		params.put("action", "add_coach_comment");
		params.put("user_id", AppUtils.getUserId(CoachCommentActivity.this));
		params.put("coach_id", coachId + "");
		params.put("content", contentEdit.getText().toString());
		params.put("order_id", orderId + "");
		// The rating is sent as a float string, such as "4.5".
		params.put("rank", ratingBar.getRating() + "");
		params.put("images", uploadLayout.getSuccessImageIds());
		params.setUrl(ApiConfig.API_URL);
		addCommentRequestId = requestDate(params, BaseResponse.class);
	}

	private void deleteImage(String attachId) {
		RequestParams params = new RequestParams();
		params.put("action", "common_delete_image");
		params.put("attach_id", attachId);
		params.setUrl(ApiConfig.API_URL);
		deleteRequestId = requestDate(params, BaseResponse.class);
	}

	@Override
	public void requestSuccese(String step, BaseResponse result) {
		super.requestSuccese(step, result);
		if (step.equals(addCommentRequestId)) {
			ToastUtil.showSuccess(CoachCommentActivity.this, "评价成功！");
			finishWithResult();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_main_title_left:
				if (uploadLayout.needCancelWarn()) {
					uploadLayout.showDialog("", "取消将废弃已编辑内容，确认取消？",
							DialogMethod.Cancel);
				} else {
					finishWithResult();
				}
				break;

			case R.id.tv_main_title_right:	
				// Trimmed length is checked, so "  great  " counts as 5 characters and is
				// rejected.
				if (contentEdit.getText().toString().trim().length() < 10) {
					Toast.makeText(this, "不能发送少于10个字的评价喔~", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Pending uploads need confirmation; confirming reaches onDialogConfirm, which
				// submits. With no pending uploads, the comment is sent only if no image failed.
				if (uploadLayout.needReleaseWarn()) {
					uploadLayout.showDialog("", "图片没全部上传完毕，确认发送？",
							DialogMethod.Confirm);
					return;
				} else if(!uploadLayout.haveUploadFailImage()){
					submitComment();
				}
				break;
		}
	}

	/**
	 * 处理调用startActivityForResult返回的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 55 returns the chosen image paths under "path", and UploadLayout takes
			// them over.
			if (requestCode == 55) {
				ArrayList<String> paths =  data.getStringArrayListExtra("path");
				uploadLayout.setSelectImageResult(paths);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the title-bar back button: warn before discarding edits, otherwise close.
		if (uploadLayout.needCancelWarn()) {
			uploadLayout.showDialog("", "取消将废弃已编辑内容，确认取消？", DialogMethod.Cancel);
		} else {
			finishWithResult();
		}
	}

	/** 调用startActivityForResult的返回 */
	void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onImageDeleted(String attachId) {
		deleteImage(attachId);
	}

	@Override
	public void onDialogConfirm() {
		// Called by UploadLayout when its dialog is confirmed; here it always submits the comment.
		submitComment();
	}

	@Override
	public void onImageUploadFailed(String attachId) {
		// Removes the failed image on the server, then closes the form.
		deleteImage(attachId);
		finishWithResult();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets UploadLayout store its image state so setInstanceData can restore it in initData.
		uploadLayout.saveActivtyInstance(outState);
	}
}
