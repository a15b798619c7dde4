package gallalin.android.defaultappset;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	
	private DefaultAppSetActivity activity;
	    
    ItemClickListener(DefaultAppSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int which,
            long id) {
        // Passes the clicked position on through toggleEntry; the row id is not used.
        DefaultAppSetActivity.toggleEntry(activity, which);
    }
}
