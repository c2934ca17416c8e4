// Stand-in for the maker's shrunk preference library: a plain Preference whose c(boolean) turns its coloured description on or off.
package com.lansavan.deprecated_lockable_preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ColourfulDescriptionPreference extends Preference {
    private static final int DESCRIPTION_COLOUR = 0xFF1565C0;
    private boolean colourful = true;

    public ColourfulDescriptionPreference(Context context) {
        super(context);
    }

    public ColourfulDescriptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours the description (summary) when true; false leaves the layout's own colour. */
    public void c(boolean colourful) {
        this.colourful = colourful;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null && colourful)
            summary.setTextColor(DESCRIPTION_COLOUR);
    }
}
