/*
 * Shows the clear-defaults toast on the activity. The toast is created once and stored on the
 * activity for reuse; if one already exists it is cancelled first, so showing it again restarts
 * it.
 */
package gallalin.android.defaultappset;

import android.widget.Toast;

final class ClearToastRunnable implements Runnable {
    private DefaultAppSetActivity activity;
    ClearToastRunnable(DefaultAppSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.toast != null) {
            activity.toast.cancel();
        } else {
            Toast toast = Toast.makeText(activity, R.string.toast_cleardefaultapp, Toast.LENGTH_LONG);
            activity.toast = toast;
        }
        activity.toast.show();
    }
}
