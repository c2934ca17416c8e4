// Stand-in for the maker's shrunk preference library: a plain CheckBoxPreference whose c(boolean) locks it (check box hidden, value kept).
package com.lansavan.deprecated_lockable_preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class FullVersionCheckPreference extends CheckBoxPreference {
    private boolean locked;

    public FullVersionCheckPreference(Context context) {
        super(context);
    }

    public FullVersionCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While locked the check box is hidden and a click does not change the value. */
    public void c(boolean locked) {
        this.locked = locked;
        notifyChanged();
    }

    @Override
    protected void onClick() {
        if (!locked)
            super.onClick();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkbox = view.findViewById(android.R.id.checkbox);
        if (checkbox != null)
            checkbox.setVisibility(locked ? View.GONE : View.VISIBLE);
    }
}
