/*
 * SwitchPreferenceCompat that keeps the widget-frame view of the row it was last bound to, so
 * callers can reach the container holding the switch through getWidgetFrame.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;
import android.view.View;

public class MySwitchPreference extends SwitchPreferenceCompat {
    /**
     * Null until the preference is first bound to a row.
     */
    private View widgetFrame;

    public MySwitchPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }
    
    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Replaced on every bind, since a recycled row can hand this preference a different view.
        widgetFrame = holder.findViewById(android.R.id.widget_frame);
    }

    public View getWidgetFrame() {
        return widgetFrame;
    }
}
