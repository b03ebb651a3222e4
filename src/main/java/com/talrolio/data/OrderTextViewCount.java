/*
 * Pairs an int count with an Android TextView. It does not implement Serializable, so writing it
 * with Java serialization throws NotSerializableException.
 */
package com.talrolio.data;

import android.widget.TextView;

public class OrderTextViewCount {
	int count;
	TextView view;
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public TextView getView() { return view; }
	public void setView(TextView view) { this.view = view; }
}
