/*
 * Binds each file history entry to a row that shows the contributor, version, size and creation
 * date, each put into a format string resource. Rows are inflated from the layout id given to the
 * constructor and reused through a ViewHolder kept in the view's tag. The public list field is the
 * data that getView reads; the history activity replaces it and calls notifyDataSetChanged to
 * refresh.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.obmevia.aws.api.entity.HistoryFileInfo;

public class FileHistoryAdapter extends ArrayAdapter<HistoryFileInfo> {
	Context context;
	public List<HistoryFileInfo> list;

	private int textViewResourceId = 0;
	private LayoutInflater mInflater;
	public int currentPlay = -1;
	public boolean mBusy = false;
	/**
	 * Dates render with 24-hour hours and seconds, for example a time of 14:05:09.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	

	public FileHistoryAdapter(Context _context, int textViewResourceId,
			List<HistoryFileInfo> objects) {
		super(_context, textViewResourceId, objects);
		this.mInflater = LayoutInflater.from(_context);
		this.textViewResourceId = textViewResourceId;
		this.context = _context;
		this.list = objects;
	}



	


	class ViewHolder {
		TextView contributor;
		TextView version;
		TextView size;
		TextView date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are read from the public list field, the one the activity swaps on refresh.
		if (position < this.list.size()) {
			final HistoryFileInfo hfi = list.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				// Inflating with a null parent means the layout params of the row's XML root are
				// not applied.
				convertView = mInflater.inflate(textViewResourceId, null);
				holder = new ViewHolder();

				// Each view is looked up only if present, so a holder field stays null for any
				// view the layout lacks.
				if (convertView.findViewById(Res.id.contributor) != null)
					holder.contributor = (TextView) convertView
							.findViewById(Res.id.contributor);

				if (convertView.findViewById(Res.id.version) != null)
					holder.version = (TextView) convertView
							.findViewById(Res.id.version);

				if (convertView.findViewById(Res.id.size) != null)
					holder.size = (TextView) convertView.findViewById(Res.id.size);
				
				if (convertView.findViewById(Res.id.date) != null)
					holder.date = (TextView) convertView.findViewById(Res.id.date);

				convertView.setTag(holder);

			} else {
				// A recycled row already carries its holder in the tag, which saves repeating the
				// findViewById calls.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.contributor.setText(String.format(context.getString(Res.string.file_detail_contributor),hfi.getContributor()));
			
			holder.version.setText(String.format(context.getString(Res.string.normal_version), hfi.getVersion()));
			
			// The size becomes display text through AWSFunction.getSizeDisp, and the formatted
			// result is trimmed of surrounding whitespace.
			holder.size.setText(String.format(context.getString(Res.string.normal_size), AWSFunction.getSizeDisp(hfi.getSize())).trim());
			
			
			holder.date.setText(String.format(context.getString(Res.string.normal_date), dateFormat.format(hfi.getCreatedtime())));
			
		}
		return convertView;
	}

}
