/*
 * Checks how AppEntry turns preferred-activity IntentFilters into category labels, scheme lists, a
 * one-line summary and data-URI patterns, and how DefaultAppRegistry picks one category from a set
 * of MIME types. Every test builds entries through the helpers below: entry() initialises an
 * AppEntry against the Robolectric application context and then feeds it the filters in argument
 * order. That order matters where a later filter's MIME type is ignored because an earlier filter
 * already supplied a scheme. Expected values are TreeSets, so assertions compare sorted contents
 * whatever the insertion order.
 */
package gallalin.android.defaultappset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.PatternMatcher;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppEntryTest {

    /**
     * init must run before addFilter, and filters are added in argument order, which the MIME-type
     * test relies on.
     */
    private static AppEntry entry(IntentFilter... filters) {
        AppEntry entry = new AppEntry();
        entry.init(RuntimeEnvironment.getApplication(), "com.example.app");
        for (IntentFilter filter : filters) {
            entry.addFilter(filter);
        }
        return entry;
    }

    /**
     * Each filter gets exactly one category; schemes are optional, so filter(CATEGORY_HOME) yields
     * a filter with no data at all.
     */
    private static IntentFilter filter(String category, String... schemes) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(category);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /**
     * A TreeSet gives sorted, duplicate-free contents that compare by equals against what
     * getCategories, getSchemes and getDataUris return.
     */
    private static TreeSet<String> set(String... values) {
        return new TreeSet<>(Arrays.asList(values));
    }

    @Test
    public void labelsComeFromHomeDefaultActionsAndSchemes() {
        assertEquals(set("Home launcher"), entry(filter(Intent.CATEGORY_HOME)).getCategories());
        IntentFilter actions = filter(Intent.CATEGORY_DEFAULT);
        actions.addAction(Intent.ACTION_DIAL);
        actions.addAction("android.media.action.IMAGE_CAPTURE");
        // An action with no known label adds nothing, so the expected set holds only the labels
        // for the dial and image-capture actions.
        actions.addAction("com.example.action.UNKNOWN");
        assertEquals(set("Camera for pictures", "Dialer"), entry(actions).getCategories());
        assertEquals(set("Web browser"), entry(filter(Intent.CATEGORY_BROWSABLE, "http", "https")).getCategories());
        IntentFilter hosted = filter(Intent.CATEGORY_DEFAULT);
        // A DEFAULT filter carrying only a host, combined with a separate BROWSABLE http filter,
        // is expected to read as a web client rather than a web browser.
        hosted.addDataAuthority("example.com", null);
        assertEquals(set("Web client"), entry(hosted, filter(Intent.CATEGORY_BROWSABLE, "http")).getCategories());
        assertEquals(set("FTP client", "Mailer", "SSH client"),
                entry(filter(Intent.CATEGORY_BROWSABLE, "ftp", "ssh", "mailto")).getCategories());
        // A LAUNCHER-category filter is ignored entirely: not even its http scheme is recorded.
        AppEntry launcherOnly = entry(filter(Intent.CATEGORY_LAUNCHER, "http"));
        assertTrue(launcherOnly.getCategories().isEmpty());
        assertTrue(launcherOnly.getSchemes().isEmpty());
    }

    @Test
    public void mimeTypesGiveACategoryOnlyWhileNoSchemeWasRead() throws Exception {
        IntentFilter pdf = filter(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        assertEquals(set("PDF viewer"), entry(pdf).getCategories());
        // The browsable filter comes first and supplies a scheme, so the later PDF filter's MIME
        // type adds no label.
        assertEquals(set("Web browser"), entry(filter(Intent.CATEGORY_BROWSABLE, "http"), pdf).getCategories());
        IntentFilter unknown = filter(Intent.CATEGORY_DEFAULT);
        unknown.addDataType("application/x-unknown");
        assertTrue(entry(unknown).getCategories().isEmpty());

        DefaultAppRegistry registry = DefaultAppRegistry.getInstance();
        // An audio type and a video type together map to the media-player category, an unknown
        // type is skipped in favour of a known one, and a set of only unknown types gives -1.
        assertEquals(R.string.category_mediaplayer, registry.getCategory(set("audio/mpeg", "video/mp4")));
        assertEquals(R.string.category_audioplayer, registry.getCategory(set("application/x-unknown", "audio/mpeg")));
        assertEquals(R.string.category_pdf, registry.getCategory(set("application/pdf", "text/plain")));
        assertEquals(-1, registry.getCategory(set("application/x-unknown")));
    }

    @Test
    public void summaryJoinsLabelsOrSchemesWithTheAuthorities() {
        IntentFilter hosted = filter(Intent.CATEGORY_BROWSABLE, "http", "ftp");
        hosted.addDataAuthority("example.com", null);
        hosted.addDataAuthority("example.org", "8080");
        // Labels are sorted and comma-joined, then " - " and the comma-joined authorities follow,
        // with the port added after a colon when one is set.
        assertEquals("FTP client,Web client - example.com,example.org:8080", entry(hosted).summary());
        // tel and geo have no label, so the summary falls back to the sorted schemes and has no
        // authority part.
        assertEquals("geo,tel", entry(filter(Intent.CATEGORY_BROWSABLE, "tel", "geo")).summary());
    }

    @Test
    public void dataUrisCombinePathsWithEverySchemeAndAuthority() {
        IntentFilter hosted = filter(Intent.CATEGORY_BROWSABLE, "http", "https");
        hosted.addDataAuthority("example.com", null);
        hosted.addDataPath("/docs", PatternMatcher.PATTERN_LITERAL);
        // A literal path under an authority gives one pattern per scheme, with "*" after both the
        // host and the path.
        assertEquals(set("http://example.com*/docs*", "https://example.com*/docs*"), entry(hosted).getDataUris());
        IntentFilter hostless = filter(Intent.CATEGORY_BROWSABLE, "file");
        hostless.addDataPath("/sdcard", PatternMatcher.PATTERN_PREFIX);
        hostless.addDataPath("/notes", PatternMatcher.PATTERN_LITERAL);
        // With no authority, the expected patterns put "*" where the host would be, and the prefix
        // path and literal path are expected to render differently.
        assertEquals(set("file://*/*/notes*", "file://*/sdcard"), entry(hostless).getDataUris());
        IntentFilter schemeless = filter(Intent.CATEGORY_DEFAULT);
        schemeless.addDataPath("/docs", PatternMatcher.PATTERN_PREFIX);
        // Paths without any scheme produce no URI patterns.
        assertTrue(entry(schemeless).getDataUris().isEmpty());
    }
}
