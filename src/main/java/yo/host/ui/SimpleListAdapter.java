/*
 * Wraps ArrayAdapter over the given array, inflating layoutId for each row and writing each item
 * into textViewId.
 */
package yo.host.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A list adapter of label/value items; each row shows the label.
 */
public class SimpleListAdapter extends ArrayAdapter<SimpleListAdapter.Item> {
	public static class Item {
		public String label;
		public String value;

		public Item(String label, String value) {
			this.label = label;
			this.value = value;
		}

		@Override
		public String toString() {
			// ArrayAdapter fills the row's text view from toString, which is what makes the label
			// show; value stays for the caller to read from the picked item.
			return label;
		}
	}

	public SimpleListAdapter(Context context, int layoutId, int textViewId, Item[] items) {
		super(context, layoutId, textViewId, items);
	}
}
