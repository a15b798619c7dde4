/*
 * Presents the host activity's entries as list rows. getView inflates a row only when no recycled
 * view is given and keeps its child views in a ViewHolder stored as the view tag. Each row's
 * checkbox is tagged with the entry it currently shows, which is how onCheckedChanged finds the
 * entry to update.
 */
package gallalin.android.defaultappset;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds host's entries to rows and writes checkbox changes back to the entry each row shows.
 */
final class AppListAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Used only to reach the PackageManager for icons; host supplies the entries and the inflater.
	 */
	private DefaultAppSetActivity activity;
	private DefaultAppSetActivity host;
	private LayoutInflater inflater;

	public AppListAdapter(DefaultAppSetActivity activity,
			DefaultAppSetActivity host) {
		super();

		this.activity = activity;
		this.host = host;
		inflater = this.host.getLayoutInflater();
	}

	@Override
	public final int getCount() {
		return host.entries.size();
	}

	@Override
	public final Object getItem(int position) {
		Object result = null;
		
		int dataSize = host.entries.size();
		// A position at or past the end yields null instead of an exception.
		if (dataSize >= 0 && position < dataSize) {
			result = host.entries.get(position);
		}
		return result;
	}

	@Override
	public final long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public final View getView(int which, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = this.inflater.inflate(R.layout.activity_item, null);
			viewHolder = new ViewHolder(this);
			viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
			viewHolder.packageName = (TextView) view.findViewById(R.id.packagename);
			viewHolder.category = (TextView) view.findViewById(R.id.category);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			viewHolder.checkBox.setOnCheckedChangeListener(this);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		AppEntry appEntry = (AppEntry) host.entries.get(which);
		// The tag must change before setChecked. On a recycled row, setChecked can fire
		// onCheckedChanged, and with the new tag that only writes this entry's own value back; the
		// previous entry is left alone.
		viewHolder.checkBox.setTag(appEntry);
		viewHolder.packageName.setText(appEntry.getLabel());
		viewHolder.checkBox.setChecked(appEntry.isEnabled());
		viewHolder.category.setText(appEntry.summary());

		try {
			PackageManager packageManager = activity.getPackageManager();
			Drawable drawable = packageManager.getApplicationIcon(appEntry.getPackageName());
			viewHolder.icon.setImageDrawable(drawable);
		} catch (PackageManager.NameNotFoundException ne) {
			viewHolder.icon
					.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		return view;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton,
			boolean flag) {
		// Relies on the tag set in getView naming the entry this row shows.
		AppEntry appEntry = (AppEntry) compoundbutton.getTag();
		appEntry.setEnabled(flag);
	}
}
