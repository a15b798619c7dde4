/*
 * Closes the info activity by calling its finish method whenever the attached view is clicked.
 */
package gallalin.android.defaultappset;

import android.view.View;

final class InfoCloseListener implements View.OnClickListener {
	
	private DefaultAppInfoActivity activity;
	    
    InfoCloseListener(DefaultAppInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when clicked.
     */
    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
