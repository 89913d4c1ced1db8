package android.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallenor.asuswebstorage.model.IconContextMenuItem;

import java.util.List;

/**
 * Rows of a context-menu dialog: each IconContextMenuItem shown as its text with its icon on the
 * left. The row layout is either a TextView or holds one with the id android.R.id.text1.
 * getItem(which) gives the picked item back to the dialog's click listener.
 */
public class IconMenuAdapter2 extends ArrayAdapter<IconContextMenuItem> {

	private final int layoutRes;
	private final LayoutInflater inflater;

	public IconMenuAdapter2(Context context, int layoutRes, List<IconContextMenuItem> items) {
		super(context, layoutRes, items);
		this.layoutRes = layoutRes;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
		TextView text = row instanceof TextView ? (TextView) row
				: (TextView) row.findViewById(android.R.id.text1);
		IconContextMenuItem item = getItem(position);
		if (text != null && item != null) {
			text.setText(item.text);
			text.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
		}
		return row;
	}
}
