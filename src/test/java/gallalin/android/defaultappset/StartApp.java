/*
 * Shared harness for the activity tests that can also run on its own. It registers preferred
 * activities in Robolectric's package manager and launches DefaultAppSetActivity with its
 * AsyncTask work routed to a paused executor, which it drains on demand. launch() must come before
 * finishLoading(), because it creates the executor that finishLoading empties. Each launch
 * replaces that executor, so only the latest activity's loads can be drained. The start test
 * prints every row as package, category and check state.
 */
package gallalin.android.defaultappset;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: Robolectric hosts the app here. It does the device's part, registering preferred
 * activities for made-up packages, launches DefaultAppSetActivity and prints its rows.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Static so that the activity tests' finishLoading calls reach the executor of the latest
     * launch; it is null until launch runs.
     */
    static PausedExecutorService loaderExecutor;

    static void addPreferred(String packageName, IntentFilter filter) {
        // The activity class name is the package name plus ".Main", so each sample package gets
        // one component that the tests identify by package name.
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(filter,
                IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(packageName, packageName + ".Main"));
    }

    /** An http/https browser, a home launcher and a PDF viewer. */
    static void addExamples() throws Exception {
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.addDataScheme("http");
        browser.addDataScheme("https");
        addPreferred("com.example.browser", browser);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        addPreferred("com.example.launcher", home);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        addPreferred("com.example.pdfviewer", pdf);
    }

    /** Runs the pending list load to its end and lays the screen out. */
    static void finishLoading() {
        // Queued loader tasks run first, then the main looper is idled so that the results they
        // post to the UI thread are applied before any assertion.
        loaderExecutor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<DefaultAppSetActivity> launch() {
        loaderExecutor = new PausedExecutorService();
        // AsyncTask background work is routed to the paused executor, so a load happens only when
        // finishLoading drains it.
        ShadowPausedAsyncTask.overrideExecutor(loaderExecutor);
        ActivityController<DefaultAppSetActivity> controller =
                Robolectric.buildActivity(DefaultAppSetActivity.class).setup();
        // setup() takes the activity through create to resume, which starts the first load;
        // draining it here hands callers a filled list.
        finishLoading();
        return controller;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        addExamples();
        ListView list = launch().get().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position,
            // independent of what is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            boolean checked = ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
            System.out.println(text(row, R.id.packagename) + " | " + text(row, R.id.category)
                    + " | " + (checked ? "checked" : "unchecked"));
        }
    }
}
