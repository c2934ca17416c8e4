// Stands in for the maker's preference library (deprecated_preferences): a plain preference that shows its icon.
package com.lansavan.deprecated_preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class IconPreference extends Preference {
    public IconPreference(Context context) {
        super(context);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
