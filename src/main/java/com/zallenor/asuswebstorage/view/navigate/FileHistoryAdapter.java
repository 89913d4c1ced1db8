/*
 * Renders each HistoryFileInfo of a file's version history as one list row showing contributor,
 * version, size and creation time. Each recycled row view caches its TextViews in a ViewHolder
 * kept as the view's tag, so inflating and lookups happen only for new views. Each text is built
 * by formatting a string resource with the entry's value.
 */
package com.zallenor.asuswebstorage.view.navigate;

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

    public List<HistoryFileInfo> list;

    private LayoutInflater mInflater;

    private int textViewResourceId = 0;
    Context context = null;

    public int currentPlay = -1;

    public boolean mBusy = false;
    
    /**
     * Shared by every row; the pattern gives 24-hour time and uses the device's default locale and
     * time zone.
     */
    private DateFormat dateFormat = null;

    public FileHistoryAdapter(Context context, int textViewResourceId, List<HistoryFileInfo> list) {
        super(context, textViewResourceId, list);
        mInflater = LayoutInflater.from(context);
        this.textViewResourceId = textViewResourceId;
        this.context = context;
        this.list = list;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryFileInfo hfi = null;
    	// Positions at or past the list size are not bound, and convertView is returned exactly as
    	// passed in.
    	if(position < list.size()){
    		  hfi = list.get(position);
    		ViewHolder holder;
		    if (convertView == null) {
		        convertView = mInflater.inflate(textViewResourceId, null);
		        holder = new ViewHolder();
		        // The null checks guard only the lookups; the setText calls below use all four
		        // fields, so the row layout must define contributor, version, size and date.
		        if (convertView.findViewById(Res.id.contributor) != null)
		        	holder.contributor = (TextView) convertView.findViewById(Res.id.contributor);
		        if (convertView.findViewById(Res.id.version) != null)
		            holder.version = (TextView) convertView.findViewById(Res.id.version);
		        if (convertView.findViewById(Res.id.size) != null)
		        	holder.size = (TextView) convertView.findViewById(Res.id.size);
		        if (convertView.findViewById(Res.id.date) != null)
		        	holder.date = (TextView) convertView.findViewById(Res.id.date);
		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
		
		    holder.contributor.setText(String.format(context.getString(Res.string.file_detail_contributor), hfi.getContributor()));
		    holder.version.setText(String.format(context.getString(Res.string.normal_version), hfi.getVersion()));
		    // The size text comes from AWSFunction.getSizeDisp, and the formatted string is
		    // trimmed of surrounding whitespace.
		    holder.size.setText(String.format(context.getString(Res.string.normal_size), AWSFunction.getSizeDisp(hfi.getSize())).trim());
		    holder.date.setText(String.format(context.getString(Res.string.normal_date), dateFormat.format(hfi.getCreatedtime())));
    	}
        return convertView;
    }

    class ViewHolder {
        TextView contributor;
        TextView version;
        TextView size;
        TextView date;
    }
}
