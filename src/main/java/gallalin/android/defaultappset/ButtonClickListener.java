/*
 * Forwards each click to the activity's clearDefaults method and ignores which view was clicked.
 */
package gallalin.android.defaultappset;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	
	private DefaultAppSetActivity activity;
	    
    ButtonClickListener(DefaultAppSetActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when clicked.
     */
    @Override
    public final void onClick(View view) {
        activity.clearDefaults();
    }
}
