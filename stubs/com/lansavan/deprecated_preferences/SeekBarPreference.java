// Stands in for the maker's preference library (deprecated_preferences): a seek bar that persists a float between minValue and maxValue.
package com.lansavan.deprecated_preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

/**
 * In XML: app:minValue and app:maxValue (floats, default 0 and 1), android:defaultValue (a float).
 * While locked the bar shows the value but does not change it.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final int STEPS = 100;

    private final float minValue;
    private final float maxValue;
    private float value;
    private boolean locked;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        minValue = a.getFloat(R.styleable.SeekBarPreference_minValue, 0f);
        maxValue = a.getFloat(R.styleable.SeekBarPreference_maxValue, 1f);
        a.recycle();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getFloat(index, 0f);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        value = restorePersistedValue ? getPersistedFloat(value) : (Float) defaultValue;
        if (!restorePersistedValue) {
            persistFloat(value);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        layout.addView(new SeekBar(getContext()));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar bar = (SeekBar) ((ViewGroup) view).getChildAt(1);
        bar.setOnSeekBarChangeListener(null);
        bar.setMax(STEPS);
        bar.setProgress(toProgress(value));
        bar.setEnabled(!locked);
        bar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        float newValue = minValue + (maxValue - minValue) * progress / STEPS;
        if (locked || !callChangeListener(newValue)) {
            bar.setProgress(toProgress(value));
            return;
        }
        value = newValue;
        persistFloat(newValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private int toProgress(float v) {
        return Math.round((v - minValue) / (maxValue - minValue) * STEPS);
    }
}
