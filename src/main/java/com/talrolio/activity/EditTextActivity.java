/*
 * Edits one text value passed in the intent extras ("text", "title", "len") and returns the
 * trimmed result with result code 10012. The right title button and the Back key both go through
 * checkBeforeExit, which closes without a result when nothing changed and refuses text longer than
 * the limit.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.talrolio.R;
import com.welsanor.widget.Titlebar;

import common.ToastUtil;

public class EditTextActivity extends BaseActivity {

	EditText contentEdit;
	Titlebar titlebar;
	
	String title;
	String originalText;
	int maxLength = 0;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_edit_text;
	}

	@Override
	protected void findView() {
		originalText = getIntent().getStringExtra("text");
		title = getIntent().getStringExtra("title");
		// The limit defaults to 0 when "len" is missing, and then any changed non-empty text is
		// rejected.
		maxLength = getIntent().getIntExtra("len", 0);
		contentEdit = (EditText) getViewById(R.id.et_content);
		titlebar = getViewById(R.id.titlebar);
		
		contentEdit.setText(originalText);
		contentEdit.setHint("请输入"+maxLength+"个字");
		titlebar.setTitle(title);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		titlebar.setRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBeforeExit();
			}
		});
		titlebar.setLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	void checkBeforeExit(){
		// Only the edited text is trimmed before comparing, so an original of "abc" with "abc "
		// typed counts as unchanged. A null original never matches, so the length check always
		// runs.
		String text = contentEdit.getText().toString().trim();
		if(text.equals(originalText)){
			finish();
		}else{
			if(text.length() > maxLength){
				ToastUtil.show(this, "字符长度不能超过"+maxLength+"个");
			}else{
				returnResult();
			}
		}
	}
	
	void returnResult(){
		Bundle b = new Bundle();
		b.putString("text", contentEdit.getText().toString().trim());
		Intent i = new Intent();
		i.putExtras(b);
		// The caller reads the new value under "text" when this result code arrives. Closing
		// without changes sends no result.
		setResult(10012, i);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same check as the right title button, and the key is consumed so the
		// check decides whether the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkBeforeExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
