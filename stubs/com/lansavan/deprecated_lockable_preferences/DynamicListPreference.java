// Stand-in for the maker's shrunk preference library: a plain ListPreference whose a(boolean) decides whether the summary shows the chosen entry.
package com.lansavan.deprecated_lockable_preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class DynamicListPreference extends ListPreference {
    private boolean dynamic = true;

    public DynamicListPreference(Context context) {
        super(context);
    }

    public DynamicListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True: the summary shows the chosen entry; false: the summary set on the preference. */
    public void a(boolean dynamic) {
        this.dynamic = dynamic;
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();
        return dynamic && entry != null ? entry : super.getSummary();
    }
}
