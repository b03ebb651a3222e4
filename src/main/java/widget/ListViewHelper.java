/*
 * Measures every adapter row at unspecified size and sets the list's layout height to their sum
 * plus one divider between each pair of rows.
 */
package widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView inside a scrolling parent to the full height of its items.
 */
public class ListViewHelper {

	public static void setup(ListView listView) {
		adjustHeight(listView);
	}

	public static void adjustHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh, with no recycled view, so the cost grows with the item
			// count.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50 with dividers of 2 give 150 + 2·2 = 154,
		// and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
