// Stand-in for Android-PickerView's OptionsPickerView: a bottom dialog of up to three wheels (setPicker sets them,
// setSelectOptions preselects, the OnOptionsSelectListener takes the confirmed indexes).
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Android-PickerView, which draws its own wheel views in its own layout, this stub builds a
 * plain dialog from platform NumberPicker wheels under its own cancel and confirm buttons.
 */
public class OptionsPickerView {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3);
	}

	private final Context context;
	private ArrayList<String> options1;
	private ArrayList<ArrayList<String>> options2;
	private ArrayList<ArrayList<ArrayList<String>>> options3;
	private boolean linkage;
	private int[] selected = new int[3];
	private OnOptionsSelectListener listener;
	private final NumberPicker[] wheels = new NumberPicker[3];

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setPicker(ArrayList<String> options1) {
		setPicker(options1, null, null, false);
	}

	public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2, boolean linkage) {
		setPicker(options1, options2, null, linkage);
	}

	public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
			ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage) {
		this.options1 = options1;
		this.options2 = options2;
		this.options3 = options3;
		this.linkage = linkage;
	}

	public void setSelectOptions(int option1) {
		selected = new int[] { option1, 0, 0 };
	}

	public void setSelectOptions(int option1, int option2) {
		selected = new int[] { option1, option2, 0 };
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		final Dialog dialog = new Dialog(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		Button cancel = new Button(context), submit = new Button(context);
		cancel.setText("取消");
		submit.setText("确定");
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < 3; i++) {
			wheels[i] = new NumberPicker(context);
			row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(row);
		NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
				fillWheels(wheels[0].getValue(), picker == wheels[0] ? 0 : wheels[1].getValue(), 0);
			}
		};
		if (linkage) {
			wheels[0].setOnValueChangedListener(relink);
			wheels[1].setOnValueChangedListener(relink);
		}
		fillWheels(selected[0], selected[1], selected[2]);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < 3; i++) selected[i] = wheels[i].getVisibility() == View.VISIBLE ? wheels[i].getValue() : 0;
				dialog.dismiss();
				if (listener != null) listener.onOptionsSelect(selected[0], selected[1], selected[2]);
			}
		});
		dialog.setContentView(root);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	/** Without linkage the lower wheels always show the lists of the first entry, as the library does. */
	private void fillWheels(int index1, int index2, int index3) {
		fill(wheels[0], options1, index1);
		int parent1 = linkage ? wheels[0].getValue() : 0;
		fill(wheels[1], options2 == null ? null : options2.get(parent1), index2);
		int parent2 = linkage ? wheels[1].getValue() : 0;
		fill(wheels[2], options3 == null ? null : options3.get(parent1).get(parent2), index3);
	}

	private static void fill(NumberPicker wheel, List<String> values, int index) {
		if (values == null || values.isEmpty()) {
			wheel.setVisibility(View.GONE);
			return;
		}
		wheel.setVisibility(View.VISIBLE);
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(values.size() - 1);
		wheel.setDisplayedValues(values.toArray(new String[0]));
		wheel.setWrapSelectorWheel(false);
		wheel.setValue(Math.min(index, values.size() - 1));
	}
}
