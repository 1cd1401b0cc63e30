/*
 * Shows a list of resolved activities as rows with each one's label and its app's icon, reusing
 * recycled row views through a holder kept in the view's tag so the two child views are looked up
 * only once per inflated row.
 */
package com.zalrotra.d3flipclockweather;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.List;

public final class AppListAdapter extends ArrayAdapter<ResolveInfo> {

	private Activity activity;
	/**
	 * getCount and getView read this field directly, and it is the same list that was handed to
	 * the superclass.
	 */
	List<ResolveInfo> apps;
	PackageManager packageManager;

	public AppListAdapter(Activity activity, PackageManager packageManager, List<ResolveInfo> apps) {
		super(activity, R.layout.applications_rowlayout, apps);
		
		this.activity = activity;
		this.apps = apps;
		this.packageManager = packageManager;
	}

	@Override
	public final int getCount() {
		return apps.size();
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		View rowView = null;
		ViewHolder viewHolder;

		// Only a fresh inflation builds a holder; a recycled view already carries one in its tag,
		// which was set when that view was inflated.
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.applications_rowlayout, null,true);
			
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.label = (TextView) rowView.findViewById(R.id.txtApplication);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.imgAppIcon);
			rowView.setTag(viewHolder);
		}
		else {
			rowView = view;
		}

		// fill data
		viewHolder = (ViewHolder) rowView.getTag();
		viewHolder.label.setText(apps.get(position).activityInfo.loadLabel(packageManager));
		
		// If the package is not found, the error is logged and the icon is left as it was, while
		// the label has already been set.
		try {
			viewHolder.icon.setImageDrawable(packageManager.getApplicationIcon(apps.get(position).activityInfo.packageName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return rowView;
	}

	static final class ViewHolder {
		public TextView label;
		public ImageView icon;
	}

}
