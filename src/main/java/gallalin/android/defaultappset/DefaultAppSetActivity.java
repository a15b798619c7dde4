/*
 * Lists the apps that hold preferred (default) activities and lets the user check some of them and
 * clear their defaults. reloadAll starts a PreferredAppsLoader, which refills entries and carries
 * checked flags forward. With the SET_PREFERRED_APPLICATIONS permission, clearing calls the
 * package manager directly. Without it, the system settings details screen opens for one checked
 * app at a time, and onActivityResult continues with the next. The state field decides whether
 * onResume reloads the list, so a return from a settings screen does not wipe the checked flags
 * mid-clear.
 */
package gallalin.android.defaultappset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DefaultAppSetActivity extends ListActivity {

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final static int DIALOG_ABOUT = 1;
    
    /**
     * Holds AppEntry objects shared with the adapter. It is package-private so the loader and
     * listeners can change it. Only the loader's onPostExecute adds to it.
     */
    ArrayList entries;
    AppListAdapter adapter;
    
    Button clearButton;
    ClearState state = ClearState.DEFAULT;
    /**
     * Created and reused by ClearToastRunnable.
     */
    Toast toast;
    
    /**
     * At most one loader is kept. It is cancelled on pause and before each new load.
     */
    private PreferredAppsLoader loadTask;
    private Handler handler = new Handler();
    private boolean hasPermission;
    
    /**
     * Copies the current entries into an array before clearing them, so the loader can restore
     * checked flags by package name. The button stays disabled and the empty text blank until the
     * loader's onPostExecute runs.
     */
    private void reloadAll() {
        setEmptyText(0);
        clearButton.setEnabled(false);
        
        AppEntry[] array = new AppEntry[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            array[i] = (AppEntry)entries.get(i);
        }
        entries.clear();
        adapter.notifyDataSetInvalidated();
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new PreferredAppsLoader(this);
        loadTask.execute(array);
    }
    
    /**
     * A resId of 0 or less clears the empty-view text instead of setting it.
     */
    private void setEmptyText(int resId) {
        View emptyView = getListView().getEmptyView();
        if (emptyView instanceof TextView) {
            TextView v = (TextView)emptyView;
            if (resId > 0) {
                v.setText(resId);
            } else {
                v.setText(null);
            }
        }
    }
    
    /**
     * Uses the older settings screen class, which takes the package in a "pkg" extra. Request code
     * 1 makes onActivityResult continue clearing.
     */
    private void openInstalledAppDetails(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
        intent.putExtra("pkg", packageName);
        startActivityForResult(intent, 1);
    }

    /**
     * Positions outside the list are ignored.
     */
    static void toggleEntry(DefaultAppSetActivity activity, int position) {
        if (position >= 0 && position < activity.entries.size()) {
            AppEntry entry = (AppEntry) activity.entries.get(position);
            entry.setEnabled(!entry.isEnabled());
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the newer settings screen class, which takes a package: URI.
     */
    private void openAppDetailsByUri(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("package", packageName, null));
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");        
        startActivityForResult(intent, 1);
    }

    static void showNoDefaultActionText(DefaultAppSetActivity activity) {
        activity.setEmptyText(R.string.no_default_action);
    }
    
    /**
     * Each return from a details screen, under request code 1, calls clearDefaults again. The
     * previous entry was already unchecked, so that call opens the next checked app, or finds none
     * and resets the state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                clearDefaults();
                break;
            default:
                break;
        }
    }
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        entries = new ArrayList();
        // Checked once, at creation. It decides which clearing path clearDefaults takes.
        hasPermission = getApplicationContext().checkCallingOrSelfPermission("android.permission.SET_PREFERRED_APPLICATIONS") == PackageManager.PERMISSION_GRANTED;
        adapter = new AppListAdapter(this, this);
        setListAdapter(adapter);
        ListView lv = getListView();
        lv.setOnItemClickListener(new ItemClickListener(this));
        lv.setOnItemLongClickListener(new ItemLongClickListener(this));
        
        clearButton = (Button)findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new ButtonClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                String title = getString(R.string.app_name) + "\nVer " + getString(R.string.app_version);
                String message = getString(R.string.app_description) + "\n\n" + getString(R.string.app_license);            
                dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_close, new DialogClickListener(this))
                    .create();
                break;
            default:
                break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_quit:
                finish();
                break;
            case R.id.menu_about:
                showDialog(DIALOG_ABOUT);
                break;
            default:
                break;
        }
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // CLEARING_DEFAULTAPPS falls to default and does nothing. The final return from settings
        // runs onActivityResult first; that call finds no checked entry and sets DEFAULT, so this
        // onResume then reloads the list.
        switch (state) {
            case DEFAULT:
                reloadAll();
                break;
            case SHOWING_DETAILS:
                state = ClearState.DEFAULT;
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns how many entries were cleared (with the permission) or how many screens were opened
     * (without it, at most 1). It returns 0 when the list is empty.
     */
    final int clearDefaults() {
        int count = 0;
        if (entries.size() > 0) {
            if (hasPermission) {
                PackageManager pm = getPackageManager();
                // Clears every checked entry synchronously, then reloads only if at least one was
                // cleared.
                for (AppEntry entry : (ArrayList<AppEntry>) entries) {
                    if (entry.isEnabled()) {
                        pm.clearPackagePreferredActivities(entry.getPackageName());
                        count++;
                    }
                }
                if (count > 0) {
                    reloadAll();
                }
                
            } else {
                // Without the permission, open the settings details screen of the first
                // selected app; the next one is handled when that screen returns.
                try {
                    for (AppEntry entry : (ArrayList<AppEntry>) entries) {
                        if (entry.isEnabled()) {
                            state = ClearState.CLEARING_DEFAULTAPPS;
                            // Unchecked before its screen opens, so the next call moves on to the
                            // following checked entry.
                            entry.setEnabled(false);
                            String packageName = entry.getPackageName();
                            int apiLevel = SdkVersion.getSdkInt();
                            // On API 8 and below the older class is tried first; later versions
                            // try the URI form first. Each falls back to the other.
                            if (apiLevel <= 8) {
                                try {
                                    openInstalledAppDetails(packageName);
                                } catch (ActivityNotFoundException e) {
                                    openAppDetailsByUri(packageName);
                                }
                            } else {
                                try {
                                    openAppDetailsByUri(packageName);
                                } catch (ActivityNotFoundException e) {
                                    openInstalledAppDetails(packageName);
                                }
                            }
                            // The toast is posted 500 ms later instead of shown at once.
                            handler.postDelayed(new ClearToastRunnable(this), 500L);
                            count++;
                            // Only one settings screen is opened per call.
                            break;
                        }
                    }
                    
                } catch (ActivityNotFoundException e) {
                    // Reached when both screen classes are missing. count is still 0 then, so the
                    // state goes back to DEFAULT below.
                    Toast.makeText(this, R.string.toast_cleardefaultapp, Toast.LENGTH_LONG).show();
                }
                if (count == 0) {
                    state = ClearState.DEFAULT;
                }
            }
        }
        return count;
    }
}
