/*
 * Drives DefaultAppSetActivity end to end under Robolectric: StartApp registers preferred
 * activities for three sample packages and launches the activity with its list loader on a paused
 * executor. The tests then read rows, tick entries, press the clear button and use the menu.
 * Clearing branches on the SET_PREFERRED_APPLICATIONS permission. When it is granted, preferred
 * activities are removed directly. Without it, each checked package's system details screen opens
 * for result in turn while the activity's state stays CLEARING_DEFAULTAPPS. Reloads run only when
 * finishLoading drains the executor, so tests that change the package manager call it before
 * asserting on the list.
 */
package gallalin.android.defaultappset;

import static gallalin.android.defaultappset.StartApp.addExamples;
import static gallalin.android.defaultappset.StartApp.finishLoading;
import static gallalin.android.defaultappset.StartApp.launch;
import static gallalin.android.defaultappset.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PatternMatcher;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DefaultAppSetActivityTest {

    /**
     * Granted only in the test that expects direct clearing; every other test runs without it.
     */
    private static final String SET_PREFERRED = "android.permission.SET_PREFERRED_APPLICATIONS";

    /**
     * Inflates a fresh row from the adapter instead of reading a laid-out child, so it works for
     * any position whatever is on screen.
     */
    private static String rowText(DefaultAppSetActivity activity, int position, int id) {
        ListView list = activity.getListView();
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * Reads the activity's entries field directly; after addExamples, position 0 is the browser, 1
     * the launcher and 2 the PDF viewer.
     */
    private static AppEntry entry(DefaultAppSetActivity activity, int position) {
        return (AppEntry) activity.entries.get(position);
    }

    /**
     * The toast wording comes from resources, so assertions don't hardcode it.
     */
    private static String toastText() {
        return RuntimeEnvironment.getApplication().getString(R.string.toast_cleardefaultapp);
    }

    @Test
    public void listsEveryAppHoldingDefaultsSortedWithItsSummary() throws Exception {
        addExamples();
        DefaultAppSetActivity activity = launch().get();
        // Rows are ordered by package name: browser, launcher, pdfviewer.
        assertEquals(3, activity.getListView().getCount());
        assertEquals("com.example.browser", rowText(activity, 0, R.id.packagename));
        assertEquals("Web browser", rowText(activity, 0, R.id.category));
        assertEquals("com.example.launcher", rowText(activity, 1, R.id.packagename));
        assertEquals("Home launcher", rowText(activity, 1, R.id.category));
        assertEquals("PDF viewer", rowText(activity, 2, R.id.category));
        assertTrue(activity.clearButton.isEnabled());
    }

    @Test
    public void withoutDefaultsShowsTheEmptyTextAndKeepsClearDisabled() {
        DefaultAppSetActivity activity = launch().get();
        TextView empty = (TextView) activity.getListView().getEmptyView();
        assertEquals(activity.getString(R.string.no_default_action), empty.getText().toString());
        assertFalse(activity.clearButton.isEnabled());
    }

    @Test
    public void checksFollowTapsAndSurviveAReloadForPackagesStillPresent() throws Exception {
        addExamples();
        ActivityController<DefaultAppSetActivity> controller = launch();
        DefaultAppSetActivity activity = controller.get();
        ListView list = activity.getListView();
        // Two ways of ticking a row are exercised, a list item click and a click on the row's own
        // checkbox; the main looper is idled before asserting.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry(activity, 0).isEnabled());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(entry(activity, 2).isEnabled());

        // Removing the browser's defaults and then pausing and resuming starts a reload.
        // Afterwards the launcher sits at position 0 still unchecked and the PDF viewer keeps its
        // check, so checks follow the package, not the position.
        activity.getPackageManager().clearPackagePreferredActivities("com.example.browser");
        controller.pause().resume();
        finishLoading();
        assertEquals(2, activity.entries.size());
        assertEquals("com.example.launcher", entry(activity, 0).getPackageName());
        assertFalse(entry(activity, 0).isEnabled());
        assertTrue(entry(activity, 1).isEnabled());
    }

    @Test
    public void withThePermissionClearClearsEveryCheckedAppAtOnce() throws Exception {
        // With the permission granted, the clear button is expected to remove the checked
        // packages' preferred activities itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SET_PREFERRED);
        addExamples();
        DefaultAppSetActivity activity = launch().get();
        ListView list = activity.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        activity.clearButton.performClick();
        ArrayList<ComponentName> left = new ArrayList<>();
        activity.getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(), left, null);
        // Only the unchecked launcher's preferred activity remains in the package manager.
        assertEquals(1, left.size());
        assertEquals("com.example.launcher", left.get(0).getPackageName());
        // The list reflects the removal only once the reload is drained.
        finishLoading();
        assertEquals(1, list.getCount());
        assertEquals("com.example.launcher", rowText(activity, 0, R.id.packagename));
    }

    @Test
    public void withoutThePermissionClearOpensEachCheckedAppsDetailsInTurn() throws Exception {
        addExamples();
        ActivityController<DefaultAppSetActivity> controller = launch();
        DefaultAppSetActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ListView list = activity.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        activity.clearButton.performClick();

        // Only the first checked package, the browser, is opened; request code 1 marks the details
        // screen.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("package:com.example.browser", started.intent.getDataString());
        assertEquals("com.android.settings.applications.InstalledAppDetails",
                started.intent.getComponent().getClassName());
        // The state stays CLEARING_DEFAULTAPPS while the user works through the details screens.
        assertEquals(ClearState.CLEARING_DEFAULTAPPS, activity.state);
        // The hint toast is delayed: nothing shows at 499 ms, and it appears at exactly 500 ms
        // after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(toastText(), ShadowToast.getTextOfLatestToast());

        // Each result, even a cancelled one, moves on to the next checked package; after the last
        // one nothing more is started and the state returns to DEFAULT.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        started = shadow.getNextStartedActivityForResult();
        assertEquals("package:com.example.pdfviewer", started.intent.getDataString());
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(ClearState.DEFAULT, activity.state);

        AppEntry before = entry(activity, 0);
        // Returning from a clear rebuilds the entries on resume, so the first entry is a new
        // object even though all three packages still hold defaults.
        controller.pause().resume();
        finishLoading();
        assertEquals(3, activity.entries.size());
        assertNotSame(before, entry(activity, 0));
    }

    @Test
    public void whenNoDetailsScreenExistsClearToastsAndReturnsToDefault() throws Exception {
        // checkActivities(true) makes Robolectric fail to start an intent that nothing resolves,
        // so opening the details screen fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        addExamples();
        DefaultAppSetActivity activity = launch().get();
        // A null view still ticks row 1, the launcher.
        activity.getListView().performItemClick(null, 1, 1);
        activity.clearButton.performClick();
        // On failure the toast appears at once, the state goes straight back to DEFAULT, and
        // nothing is started.
        assertEquals(toastText(), ShadowToast.getTextOfLatestToast());
        assertEquals(ClearState.DEFAULT, activity.state);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void longPressShowsTheDetailsScreenAndReturnsWithoutReloading() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        filter.addDataAuthority("example.com", null);
        filter.addDataPath("/docs", PatternMatcher.PATTERN_PREFIX);
        StartApp.addPreferred("com.example.docs", filter);
        ActivityController<DefaultAppSetActivity> controller = launch();
        DefaultAppSetActivity activity = controller.get();
        AppEntry shown = entry(activity, 0);
        assertTrue(activity.getListView().getChildAt(0).performLongClick());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 marks the info screen, apart from code 1 used for the details screens.
        assertEquals(2, started.requestCode);
        assertEquals(DefaultAppInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        // Pausing the list before the info screen runs lets the later resume check that coming
        // back from it keeps the entries.
        controller.pause();

        // The info activity is built by hand from the captured intent, because Robolectric records
        // the start but doesn't run the activity.
        DefaultAppInfoActivity info = Robolectric.buildActivity(DefaultAppInfoActivity.class, started.intent)
                .setup().get();
        assertEquals("com.example.docs", ((TextView) info.findViewById(R.id.app_name)).getText().toString());
        assertEquals("com.example.docs", ((TextView) info.findViewById(R.id.app_packagename)).getText().toString());
        assertEquals("+ Web client", ((TextView) info.findViewById(R.id.category)).getText().toString());
        // The info screen lists each value on its own line with a "+ " prefix; data patterns
        // combine scheme, host and path.
        assertEquals("+ http\n+ https", ((TextView) info.findViewById(R.id.schemes)).getText().toString());
        assertEquals("+ http://example.com/docs\n+ https://example.com/docs",
                ((TextView) info.findViewById(R.id.data_patterns)).getText().toString());
        // With no MIME types, the group is absent from the view hierarchy altogether.
        assertNull(info.findViewById(R.id.mime_types_group));
        info.findViewById(R.id.dialog_close_button).performClick();
        assertTrue(info.isFinishing());

        // After resuming from the info screen, the state is DEFAULT and the entry is the same
        // instance, so no reload took place.
        controller.resume();
        assertEquals(ClearState.DEFAULT, activity.state);
        assertEquals(1, activity.entries.size());
        assertSame(shown, entry(activity, 0));

        // After a process restart the entry is gone: the screen closes back to the list.
        DefaultAppInfoActivity.selectedEntry = null;
        // selectedEntry is static, so the test resets it by hand to stand for a fresh process.
        assertTrue(Robolectric.buildActivity(DefaultAppInfoActivity.class, started.intent).setup().get().isFinishing());
    }

    @Test
    public void aboutShowsTheAppsDialog() {
        DefaultAppSetActivity activity = launch().get();
        // The menu is driven through the window's options panel, so the activity's menu handler
        // runs as it would for a real tap.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_about, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Default Apps\nVer 1.0", shadowOf(dialog).getTitle().toString());
        // The message is the description and licence strings separated by a blank line.
        assertEquals(activity.getString(R.string.app_description) + "\n\n" + activity.getString(R.string.app_license),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissal is posted to the main looper, so the looper is idled before checking that the
        // dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quitFinishesTheActivity() {
        DefaultAppSetActivity activity = launch().get();
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_quit, 0));
        assertTrue(activity.isFinishing());
    }
}
