/*
 * Caches a row's child views so AppListAdapter looks them up only when inflating; the adapter
 * fills the fields.
 */
package gallalin.android.defaultappset;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    
	private AppListAdapter adapter;
		
	ViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}
	
	ImageView icon;
    TextView packageName;
    TextView category;
    CheckBox checkBox;
}
