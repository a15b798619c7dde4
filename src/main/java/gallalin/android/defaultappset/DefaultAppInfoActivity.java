/*
 * Shows the details of one app entry: its icon, label, package name, and lists of its categories,
 * schemes, MIME types and data patterns. The entry arrives through the static selectedEntry field,
 * not through the intent. onCreate reads that field, loads the icon through the package manager
 * and fills the header, then bindViews fills each list row through setRowText. A row whose list is
 * empty is taken out of the layout.
 */
package gallalin.android.defaultappset;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.TreeSet;

public class DefaultAppInfoActivity extends Activity {
    
    /**
     * Must be non-null when onCreate runs, or the screen finishes at once.
     */
    public static AppEntry selectedEntry = null;
    
    /**
     * Returns null for an empty set. Otherwise it writes one "+ value" line per element in the
     * set's iteration order, with no trailing newline: the loop writes count-1 lines ending in a
     * newline, then the last one. For example, {"a", "b"} gives "+ a\n+ b".
     */
    private static String formatList(TreeSet values) {
        String out = null;
        Iterator it = null;
        if (values.size() > 0) {
            out = "";
            int count = values.size();
            it = values.iterator();
            if (it != null) {
                int i = 0;
                while (i < count - 1) {
                    out += "+ " + it.next() + "\n";
                    i++;
                }
                out += "+ " + it.next();
            }
        }
        return out;
    }
    
    private void bindViews() {
        String category = formatList(selectedEntry.getCategories());
        // An app with no categories gets null from formatList, which is replaced here by the
        // no-category text. That means the category row is never left empty.
        if (category == null || category.equals("")) {
            category = (String)getText(R.string.category_nocategorized);
        }
        // View.NO_ID is -1, so setRowText looks up no group for the category row and the row is
        // never removed.
        setRowText(R.id.category, View.NO_ID, category);
        setRowText(R.id.schemes, R.id.schemes_group, formatList(selectedEntry.getSchemes()));
        setRowText(R.id.mime_types, R.id.mime_types_group, formatList(selectedEntry.getMimeTypes()));
        setRowText(R.id.data_patterns, R.id.data_patterns_group, formatList(selectedEntry.getDataUris()));
    }

    private void setRowText(int textId, int groupId, String text) {
        View rowGroup = null;
        TextView tv = (TextView) findViewById(textId);
        // A negative group id means the row has no surrounding group to hide or remove.
        if (groupId >= 0) {
            rowGroup = findViewById(groupId);
        }
        
        tv.setText(text);
        if (rowGroup != null) {
            // A null list removes the whole group from its parent. The setVisibility call below
            // then acts only on the detached view.
            if (text == null) {
                ViewGroup parentView = (ViewGroup) rowGroup.getParent();
                parentView.removeView(rowGroup);
            } else {
                rowGroup.setVisibility(View.VISIBLE);
            }
        }
        
        if (rowGroup != null) {
            rowGroup.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry is lost when the process is killed; the screen then closes back to the list
        // and builds no layout.
        if (selectedEntry == null) {
            finish();
            return;
        }
        setContentView(R.layout.appinfo);

        PackageManager pm = getPackageManager();
        ImageView icon = (ImageView) findViewById(R.id.app_icon);
        try {
            Drawable iconDrawable = pm.getApplicationIcon(selectedEntry.getPackageName());
            icon.setImageDrawable(iconDrawable);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is no longer installed, the system's default app icon is used.
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        TextView tv = (TextView) findViewById(R.id.app_name);
        tv.setText(selectedEntry.getLabel());
        tv = (TextView) findViewById(R.id.app_packagename);
        tv.setText(selectedEntry.getPackageName());
        Button btn = (Button)findViewById(R.id.dialog_close_button);
        btn.setOnClickListener(new InfoCloseListener(this));
        
        bindViews();
    }
}
