/*
 * A dialog button handler that keeps a reference to the activity but takes no action on any press.
 */
package gallalin.android.defaultappset;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	private DefaultAppSetActivity activity;

	DialogClickListener(DefaultAppSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {
	}
}
