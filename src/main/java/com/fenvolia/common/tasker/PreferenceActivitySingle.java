/*
 * Builds the config screen from the plugin's registered keys in their insertion order. In finish,
 * it copies the screen back into the plugin's values bundle and then returns the plugin itself as
 * the result intent. The preferences are not persisted, so the bundle is the only place the values
 * are kept.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.fenvolia.common.Util;

/**
 * Config screen of one Tasker setting: a text field or check box per registered key, filled from
 * the incoming bundle. Leaving it returns the bundle and the blurb to Tasker.
 */
public abstract class PreferenceActivitySingle extends PreferenceActivity {
    protected IntentTaskerPlugin plugin;

    protected abstract IntentTaskerPlugin createPlugin(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plugin is built from the launching intent, so its bundle holds the values saved last
        // time.
        plugin = createPlugin(getIntent());
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);
        int order = 0;
        for (int id : plugin.getKeys().keySet()) {
            Object value = plugin.getValues().get(plugin.getKey(id));
            Preference preference;
            if (plugin.getKeys().get(id)) {
                CheckBoxPreference checkBox = new CheckBoxPreference(this);
                // A stored boolean or the text "true" in any case checks the box; a missing value
                // leaves it unchecked.
                checkBox.setChecked(value != null && Util.checkBooleanString(value.toString()));
                preference = checkBox;
            } else {
                EditTextPreference text = new EditTextPreference(this);
                // Text keys are expected to hold strings, and the summary shows the current value.
                text.setText((String) value);
                text.setSummary((String) value);
                text.setOnPreferenceChangeListener((p, newValue) -> {
                    p.setSummary((String) newValue);
                    return true;
                });
                preference = text;
            }
            preference.setPersistent(false);
            preference.setKey(plugin.getKey(id));
            // The label resource id serves as the title, and its entry name serves as the key.
            preference.setTitle(id);
            // Gaps leave room for an entry right after a field (BrowseForRx).
            preference.setOrder(order += 2);
            screen.addPreference(preference);
        }
    }

    protected EditTextPreference getTextPreference(int labelId) {
        return (EditTextPreference) findPreference(plugin.getKey(labelId));
    }

    @Override
    public void finish() {
        Bundle values = plugin.getValues();
        for (int id : plugin.getKeys().keySet()) {
            Preference preference = findPreference(plugin.getKey(id));
            // Check boxes always write a boolean, but a text field writes only when it has text,
            // so a field never filled stays absent.
            if (preference instanceof CheckBoxPreference)
                values.putBoolean(preference.getKey(), ((CheckBoxPreference) preference).isChecked());
            else if (((EditTextPreference) preference).getText() != null)
                values.putString(preference.getKey(), ((EditTextPreference) preference).getText());
        }
        // The blurb is set after the values are written, so it reflects the edits.
        plugin.setExtraStringBlurb();
        // The plugin is an Intent, so it goes back as the result data carrying both the bundle and
        // the blurb.
        setResult(RESULT_OK, plugin);
        super.finish();
    }
}
