/*
 * Base class for every settings fragment. It points the preference manager at one named shared
 * preferences file and finds the activity's toolbar so subclasses can set its title and up icon.
 * PreferenceFragmentCompat.onCreate calls onCreatePreferences, so a subclass that calls these
 * helpers after super.onCreate finds the toolbar already looked up.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.os.Bundle;
import androidx.preference.PreferenceFragmentCompat;
import androidx.appcompat.widget.Toolbar;

import com.zalrotra.d3flipclockweather.premium.R;

public class PreferencesFragmentBase extends PreferenceFragmentCompat {

    /**
     * Keeps the last title that was set, even when no toolbar was found to show it.
     */
    private String title = "";
    Toolbar toolbar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every fragment that extends this one stores its preferences in this named file instead
        // of the default preferences file.
        getPreferenceManager().setSharedPreferencesName("com.zalrotra.d3flipclockweather");

        if (getActivity() != null && !getActivity().isFinishing()) {
            // Stays null when the activity has no view with id actionbar or is finishing; the
            // helpers then do nothing visible.
            toolbar = (Toolbar) getActivity().findViewById(R.id.actionbar);

            try {
                if (toolbar != null) {
                    toolbar.setNavigationIcon(R.drawable.ic_up);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Saves the title first and applies it only if the toolbar exists, printing any exception
     * instead of throwing.
     */
    public final void setToolbarTitle(String t) {
        title = t;
        try {
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sets the same up icon that onCreatePreferences already set when it found the toolbar.
     */
    public final void showUpNavigationIcon() {
        try {
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.ic_up);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
