/*
 * Collects the device's preferred activities in the background, groups them into one AppEntry per
 * package, and hands them to DefaultAppSetActivity. The previous entries arrive as the task
 * parameters, so that checked flags survive a reload. onPostExecute runs on the UI thread. It
 * appends the entries sorted by package name, then either enables the clear button or shows the
 * no-default text.
 */
package gallalin.android.defaultappset;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.TreeMap;

final class PreferredAppsLoader extends AsyncTask {

    private DefaultAppSetActivity activity;

    PreferredAppsLoader(DefaultAppSetActivity activity) {
        this(activity, (byte) 0);
    }
    
    private PreferredAppsLoader(DefaultAppSetActivity activity, byte param) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Their checked flags are carried over by package name.
        AppEntry[] previousEntries = (AppEntry[])params;
        
        ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
        ArrayList<ComponentName> components = new ArrayList<ComponentName>();

        // Fills the two lists in step, so filters.get(i) belongs to components.get(i).
        activity.getPackageManager().getPreferredActivities(filters, components, null);
        // Keyed by package name, so each package appears once with all its filters, and values()
        // comes out in package-name order.
        TreeMap<String, AppEntry> map = new TreeMap<String, AppEntry>();
        for (int i = 0; i < components.size(); i++) {
            ComponentName component = components.get(i);
            IntentFilter filter = filters.get(i);
            String packageName = component.getPackageName();
            AppEntry current = map.get(packageName);
            if (current == null) {
                current = new AppEntry();
                current.init(activity.getBaseContext(), packageName);
                current.addFilter(filter);
                map.put(packageName, current);
            } else {
                current.addFilter(filter);
            }
        }
        
        // Only checked entries whose package still has preferred activities get re-checked.
        // Packages that are gone are dropped.
        if (previousEntries != null) {
            for (AppEntry entry : previousEntries) {
                if (entry.isEnabled()) {
                    AppEntry matchedEntry = map.get(entry.getPackageName());
                    if (matchedEntry != null) {
                        matchedEntry.setEnabled(true);
                    }
                }
            }
        }
        return map;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        TreeMap<String, AppEntry> map = (TreeMap<String, AppEntry>)result;
        if (map != null) {            
            // entries was emptied by reloadAll before the task started, so this adds a fresh list.
            activity.entries.addAll(map.values());
            if (activity.entries.size() > 0) {
                activity.clearButton.setEnabled(true);
            } else {
                DefaultAppSetActivity.showNoDefaultActionText(activity);
            }
            activity.adapter.notifyDataSetInvalidated();
        }
    }
}
