/*
 * On a long press of a row holding an AppEntry, shows that entry's details in
 * DefaultAppInfoActivity; long presses on other items are reported as unhandled.
 */
package gallalin.android.defaultappset;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	private DefaultAppSetActivity activity;
	    
    ItemLongClickListener(DefaultAppSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view,
            int which, long id) {
        boolean handled = false;
        Object listItem = parent.getItemAtPosition(which);
        if (listItem instanceof AppEntry) {
            activity.state = ClearState.SHOWING_DETAILS;
            // The entry is passed through a static field and set before the start, so the new
            // activity can read it; request code 2 identifies this result.
            DefaultAppInfoActivity.selectedEntry = (AppEntry) listItem;
            activity.startActivityForResult(new Intent(activity,
                    DefaultAppInfoActivity.class), 2);
            handled = true;
        }
        return handled;
    }
}
