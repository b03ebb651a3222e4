/*
 * Builds a Weibo share from the intent extras "file_path", "url" and "content". It shows the text
 * with a count of characters left out of 140, plus an optional thumbnail. The right title button
 * sends the edited text and the link through ActivityHelper.shareWeibo with requestListener. That
 * listener reads the JSON reply and closes the screen on success. onActivityResult passes results
 * on to the helper's share handler so the SDK flow can finish.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtil;
import com.welsanor.widget.Titlebar;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import common.ToastUtil;

public class EditWeiboActivity extends BaseActivity implements OnClickListener{

	Titlebar titlebar;
	EditText contentEdit;
	TextView countText;
	LinearLayout imageLayout;
	ImageView imageView;
	
	ActivityHelper shareHelper;
	
	String url = "",filePath = "",//url是分享地址
			content = "";
	
	RequestListener requestListener;
	
	/**
	 * Only the counter uses this limit. Typing past it makes the count negative, but nothing
	 * blocks the share.
	 */
	int maxLength = 140;
	Bitmap bitmap = null;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_edit_weibo;
	}

	@Override
	protected void findView() {
		titlebar = getViewById(R.id.titlebar);
		contentEdit = getViewById(R.id.edt_content);
		countText = getViewById(R.id.tv_count);
		imageView = getViewById(R.id.iv_img);
		imageLayout = getViewById(R.id.llt_img);
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		shareHelper = new ActivityHelper(this);
		
		filePath =  getIntent().getStringExtra("file_path");
		url =  getIntent().getStringExtra("url");
		content =  getIntent().getStringExtra("content");
		
		// The count is the limit minus the starting text length. For example, 20 characters shows
		// "120".
		countText.setText(maxLength - content.length() +"");
		contentEdit.setText(content);
		// An empty path means no thumbnail, so the image row is hidden and no bitmap is decoded.
		if(filePath.equals("")){//没有缩略图
			imageLayout.setVisibility(View.GONE);
		}else{
			//显示图片
			bitmap = BitmapFactory.decodeFile(filePath);
			// The integer arithmetic happens before the cast. For example, 1080 * 5 = 5400, and
			// 5400 / 22 gives a 245 px square.
			int width = (int) (AppUtil.getScreenWidth(this) * 5/22);
			ViewGroup.MarginLayoutParams params = 
					new ViewGroup.MarginLayoutParams
					(width,width);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(params);
			imageView.setLayoutParams(linearParams);
			imageLayout.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the decoded thumbnail's pixel memory. The bitmap is set only when a file path
		// was given.
		if(bitmap != null){
			bitmap.recycle();
		}
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		
		//监听输入内容，更新剩余字数
		contentEdit.addTextChangedListener(new TextWatcher() {
			// This field shadows the activity's content string and holds only the latest Editable
			// for the count.
			private CharSequence content;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
                 content = s;
                 countText.setText(maxLength - content.length() +"");
			}
		});
		requestListener = new RequestListener(){
			@Override
			public void onComplete(String response) {
				// An empty reply is ignored. optString gives "" for a missing key, so a reply with
				// no "error" counts as success. Otherwise error_description is shown. A reply that
				// is not JSON is dropped without a message.
				if (!TextUtils.isEmpty(response)) {
					 try {
						 JSONObject obj = new JSONObject(response);
						 String error = obj.optString("error");
						 if(error.equals("")){
							 ToastUtil.show(EditWeiboActivity.this, "微博分享成功");
							 overActivity();
						 }else{
							 String errorMsg = obj.optString("error_description");
							 ToastUtil.show(EditWeiboActivity.this, errorMsg);
						 }
					 } catch (JSONException e) {
					}
				}
			}

			@Override
			public void onWeiboException(WeiboException exception) {
				ToastUtil.show(EditWeiboActivity.this, "微博分享失败，请重试");
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.tv_main_title_right:
			// The untrimmed text as typed is shared.
			shareHelper.shareWeibo(contentEdit.getText().toString(), url, requestListener);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler may be null before any share starts, so results are forwarded only once it
		// exists.
		if(shareHelper.getShareHandler() != null){
			shareHelper.getShareHandler().handleActivityResult(requestCode, resultCode, data);
		}
	}
}
