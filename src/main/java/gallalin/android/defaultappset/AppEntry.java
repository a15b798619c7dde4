/*
 * Collects the intent filters registered for one package and derives descriptive sets from them:
 * category labels, URI schemes, host authorities, MIME types and wildcard data URI patterns. init
 * must run first, because it creates the filter list that addFilter appends to, records the
 * context and resolves a display label. The getters and summary build each set on first use and
 * then cache it. Filters added after a set has been built are therefore not reflected in that set.
 */
package gallalin.android.defaultappset;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.PatternMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * AppEntry: aggregates information related to application
 */
public final class AppEntry {
	private Context context = null;
	private PackageManager packageManager = null;
	private ArrayList filters = null;
	private String packageName = null;
	private String label = null;
	private String description = null;
	private TreeSet categoryLabels = null;
	private TreeSet schemes = null;
	private TreeSet authorities = null;
	private TreeSet dataUris = null;
	private TreeSet mimeTypes = null;
	private boolean enabled = false;
	/**
	 * Static and shared by all instances; the first init call fills it with action strings mapped
	 * to string resource ids. collectFilterInfo reads it, so init has to come before any set is
	 * built.
	 */
	private static HashMap actionLabelIds = null;

	/**
	 * Combines every path of this filter with every scheme and authority collected across all
	 * filters, not only this filter's own. If no schemes were collected, or the filter has no
	 * paths, nothing is added.
	 */
	private void addDataUris(IntentFilter filter, TreeSet uriSet) {
		// The aggregate scheme and authority sets are read below, so they are built here if any is
		// still missing.
		if (categoryLabels == null || schemes == null || authorities == null) {
			loadFilterSets();
		}
		if (schemes.size() > 0) {
			Iterator pathIterator = filter.pathsIterator();
			if (pathIterator != null) {
				while (pathIterator.hasNext()) {
					PatternMatcher pmatcher = (PatternMatcher) pathIterator.next();
					String path = pmatcher.getPath();
					// Paths of other pattern types keep their text unchanged.
					switch (pmatcher.getType()) {
					case PatternMatcher.PATTERN_LITERAL:
						// literal paths are wrapped in wildcards
						path = "*" + path + "*";
						break;
					}
					Iterator schemeIterator = schemes.iterator();
					if (schemeIterator != null) {
						while (schemeIterator.hasNext()) {
							String prefix = (String) schemeIterator.next();
							prefix = prefix + "://";
							if (authorities.size() == 0) {
								if (path.startsWith("*")) {
									uriSet.add(prefix + "*/" + path);
								} else {
									uriSet.add(prefix + "*" + path);
								}
							} else {
								Iterator authorityIterator = authorities.iterator();
								if (authorityIterator != null) {
									while (authorityIterator.hasNext()) {
										String authority = (String) authorityIterator.next();
										uriSet.add(prefix + authority + path);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds to the three shared, accumulating sets. HOME gives a label directly, and DEFAULT adds
	 * labels for known actions. Schemes and authorities are only read when the filter has DEFAULT
	 * or BROWSABLE. Because the sets accumulate, later checks also see what earlier filters added.
	 */
	private void collectFilterInfo(IntentFilter filter, TreeSet labelSet,
			TreeSet schemeSet, TreeSet authoritySet) {
		// data entries are only evaluated for DEFAULT or BROWSABLE filters
		boolean hasData = false;
		Iterator categoryIterator = filter.categoriesIterator();
		if (categoryIterator != null) {
			while (categoryIterator.hasNext()) {
				String category = (String) categoryIterator.next();
				if (category.equals("android.intent.category.HOME")) {
					labelSet.add(context.getString(R.string.category_homelauncher));
				} else if (category.equals("android.intent.category.DEFAULT")) {
					hasData = true;
					// Actions without an entry in actionLabelIds add no label.
					if (filter.countActions() > 0) {
						Iterator actionIterator = filter.actionsIterator();
						if (actionIterator != null) {
							while (actionIterator.hasNext()) {
								String action = (String) actionIterator.next();
								Integer labelId = (Integer) actionLabelIds
										.get(action);
								if (labelId != null) {
									labelSet.add(context.getString(labelId.intValue()));
								}
							}
						}
					}
				} else if (category
						.equals("android.intent.category.BROWSABLE")) {
					hasData = true;
				}
			}
		}
		if (hasData) {
			Iterator authorityIterator = filter.authoritiesIterator();
			if (authorityIterator != null) {
				while (authorityIterator.hasNext()) {
					IntentFilter.AuthorityEntry authorityentry = (IntentFilter.AuthorityEntry) authorityIterator
							.next();
					String authority = authorityentry.getHost();
					// getPort is negative when no port is declared, so "example.com" with port
					// 8080 becomes "example.com:8080", while a host without a port stays bare.
					int port = authorityentry.getPort();
					if (port >= 0) {
						authority = authority + ":" + port;
					}
					authoritySet.add(authority);
				}
			}
			Iterator schemeIterator = filter.schemesIterator();
			if (schemeIterator != null) {
				while (schemeIterator.hasNext()) {
					String scheme = (String) schemeIterator.next();
					schemeSet.add(scheme);
					// The choice depends on authorities gathered so far, including hosts from
					// earlier filters: with any host this gives the web client label, otherwise
					// the web browser label.
					if (scheme.equals("http") || scheme.equals("https")) {
						if (authoritySet.size() > 0) {
							labelSet.add(context.getString(R.string.category_webclient));
						} else {
							labelSet.add(context.getString(R.string.category_webbrowser));
						}
					} else if (scheme.equals("ftp")) {
						labelSet.add(context.getString(R.string.category_ftpclient));
					} else if (scheme.equals("ssh")) {
						labelSet.add(context.getString(R.string.category_sshclient));
					} else if (scheme.equals("mailto")) {
						labelSet.add(context.getString(R.string.category_mailer));
					}
				}
			}
			// When no scheme has been seen yet, DefaultAppRegistry chooses a label from the MIME
			// types of all filters, and a negative id means no label. This also fills the
			// mimeTypes cache.
			if (schemeSet.size() == 0) {
				loadMimeTypes();
				int labelId = DefaultAppRegistry.getInstance().getCategory(mimeTypes);
				if (labelId >= 0) {
					labelSet.add(context.getString(labelId));
				}
			}
		}
	}

	/**
	 * Duplicate MIME types from several filters collapse into one entry because the target is a
	 * TreeSet.
	 */
	private static void collectMimeTypes(IntentFilter filter,
			TreeSet typeSet) {
		Iterator typeIterator = filter.typesIterator();
		if (typeIterator != null) {
			while (typeIterator.hasNext()) {
				String type = (String) typeIterator.next();
				typeSet.add(type);
			}
		}
	}

	/**
	 * Builds the three sets in local variables and assigns them together at the end. Every call
	 * rebuilds them from scratch, and filters must not be null, which means init has run.
	 */
	private void loadFilterSets() {
		TreeSet labelSet = new TreeSet();
		TreeSet schemeSet = new TreeSet();
		TreeSet authoritySet = new TreeSet();
		for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
			IntentFilter filter = (IntentFilter) iterator.next();
			collectFilterInfo(filter, labelSet, schemeSet, authoritySet);
		}

		categoryLabels = labelSet;
		schemes = schemeSet;
		authorities = authoritySet;
	}

	/**
	 * Rebuilds the MIME type set from all filters and replaces the cached one.
	 */
	private void loadMimeTypes() {
		TreeSet typeSet = new TreeSet();
		for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
			IntentFilter filter = (IntentFilter) iterator.next();
			collectMimeTypes(filter, typeSet);
		}

		mimeTypes = typeSet;
	}

	/**
	 * Only the first call on any instance fills the static action map; later calls reuse it.
	 */
	public final void init(Context appContext, String package_name) {
		if (actionLabelIds == null) {
			actionLabelIds = new HashMap();
			actionLabelIds.put("android.intent.action.CALL_BUTTON",
					Integer.valueOf(R.string.category_call_button));
			actionLabelIds.put("android.intent.action.CAMERA_BUTTON",
					Integer.valueOf(R.string.category_camera_button));
			actionLabelIds.put("android.intent.action.DIAL",
					Integer.valueOf(R.string.category_dialer));
			actionLabelIds.put("android.intent.action.SEARCH",
					Integer.valueOf(R.string.category_search_button));
			actionLabelIds.put("android.intent.action.SEARCH_LONG_PRESS",
					Integer.valueOf(R.string.category_search_button_long));
			actionLabelIds.put("android.intent.action.WEB_SEARCH",
					Integer.valueOf(R.string.category_websearch));
			actionLabelIds.put("android.media.action.IMAGE_CAPTURE",
					Integer.valueOf(R.string.category_camera_for_pictures));
			actionLabelIds.put("android.media.action.VIDEO_CAPTURE",
					Integer.valueOf(R.string.category_camera_for_videos));
		}
		context = appContext;
		packageManager = context.getPackageManager();
		packageName = package_name;
		// A fresh list means a repeated init drops the filters added before it.
		filters = new ArrayList();
		try {
			android.content.pm.ApplicationInfo appinfo = packageManager
					.getApplicationInfo(packageName, 0);
			label = appinfo.loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			label = packageName;
		}
	}

	public final void addFilter(IntentFilter intentfilter) {
		filters.add(intentfilter);
	}

	public final void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getLabel() {
		return label;
	}

	/**
	 * Built lazily together with schemes and authorities.
	 */
	public final TreeSet getCategories() {
		if (categoryLabels == null) {
			loadFilterSets();
		}
		return categoryLabels;
	}

	public final TreeSet getSchemes() {
		if (schemes == null) {
			loadFilterSets();
		}
		return schemes;
	}

	/**
	 * Computed once over all filters and cached. The result is empty when no schemes were
	 * collected.
	 */
	public final TreeSet getDataUris() {
		if (dataUris == null) {
			TreeSet dataUriSet = new TreeSet();
			for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
				IntentFilter filter = (IntentFilter) iterator.next();
				addDataUris(filter, dataUriSet);
			}
			dataUris = dataUriSet;
		}
		return dataUris;
	}

	public final TreeSet getMimeTypes() {
		if (mimeTypes == null) {
			loadMimeTypes();
		}
		return mimeTypes;
	}

	/**
	 * Joins the category labels with commas, or the schemes if there are no labels, then appends "
	 * - " and the authorities. For example, no labels, schemes {"geo","tel"} and authority
	 * "maps:80" give "geo,tel - maps:80".
	 */
	public final String summary() {
		if (categoryLabels == null || schemes == null || authorities == null) {
			loadFilterSets();
		}
		String result = "";
		String authorityText = "";
		Iterator iterator = null;
		int count = 0;
		// category labels are preferred, schemes are the fallback
		if (categoryLabels.size() > 0) {
			count = categoryLabels.size();
			iterator = categoryLabels.iterator();
		} else if (schemes.size() > 0) {
			count = schemes.size();
			iterator = schemes.iterator();
		}
		if (iterator != null) {
			// The first count-1 items get a trailing comma and the last one is appended bare.
			// iterator is only set when count is positive, so the final next() always has an
			// element.
			for (int index = 0; index < count - 1; index++) {
				String item = (String) iterator.next();
				result = result + item + ",";
			}

			String lastItem = (String) iterator.next();
			result = result + lastItem;
		}
		// The size check ensures the final next() has an element.
		if (authorities.size() > 0) {
			int authorityCount = authorities.size();
			Iterator authorityIterator = authorities.iterator();
			for (int index = 0; index < authorityCount - 1; index++) {
				String authority = (String) authorityIterator.next();
				authorityText = authorityText + authority + ",";
			}

			String lastAuthority = (String) authorityIterator.next();
			authorityText = authorityText + lastAuthority;
		}
		// The separator is only added when there are authorities, so an entry without hosts shows
		// just its labels or schemes.
		if (authorityText.length() > 0) {
			result = result + " - " + authorityText;
		}
		return result;
	}
}
