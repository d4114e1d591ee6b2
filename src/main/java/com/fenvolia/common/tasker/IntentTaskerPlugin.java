package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A Tasker (Locale) plug-in setting as an Intent: its values Bundle travels as EXTRA_BUNDLE, its
 * blurb as EXTRA_STRING_BLURB. A value's key is the resource entry name of its label string.
 */
public abstract class IntentTaskerPlugin extends Intent {
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_STRING_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    /**
     * Bundle key naming the plug-in class the values belong to.
     */
    public static final String KEY_ACTION = "action";

    protected Context context;
    private final Bundle values;
    /**
     * Label string id to whether the key is a boolean, in the order the config screen shows them.
     */
    private final LinkedHashMap<Integer, Boolean> keys = new LinkedHashMap<>();

    public IntentTaskerPlugin(Context context) {
        this(context, new Intent());
    }

    public IntentTaskerPlugin(Context context, Intent intent) {
        super(intent);
        this.context = context;
        Bundle bundle = getBundleExtra(EXTRA_BUNDLE);
        values = bundle != null ? bundle : new Bundle();
        values.putString(KEY_ACTION, getClass().getName());
        putExtra(EXTRA_BUNDLE, values);
        addKeysToList();
    }

    protected abstract void addKeysToList();

    protected abstract Class getConfigActivity();

    public abstract Boolean isValid();

    public abstract Boolean isLaunchable();

    public abstract Boolean isAvailable();

    public abstract void setExtraStringBlurb();

    public void setExtraStringBlurb(String blurb) {
        putExtra(EXTRA_STRING_BLURB, blurb);
    }

    public String getExtraStringBlurb() {
        return getStringExtra(EXTRA_STRING_BLURB);
    }

    protected void addStringKey(int id) {
        keys.put(id, false);
    }

    protected void addBooleanKey(int id) {
        keys.put(id, true);
    }

    public LinkedHashMap<Integer, Boolean> getKeys() {
        return keys;
    }

    public String getKey(int id) {
        return context.getResources().getResourceEntryName(id);
    }

    public Bundle getValues() {
        return values;
    }

    public String getTaskerValue(int id) {
        return values.getString(getKey(id));
    }

    /**
     * Booleans may come back as text (a Tasker variable), so both forms are read.
     */
    public Boolean getTaskerValue(int id, Boolean defaultValue) {
        Object value = values.get(getKey(id));
        return value == null ? defaultValue : Util.checkBooleanString(value.toString());
    }

    public String getString(int id) {
        return context.getString(id);
    }

    protected void appendIfNotNull(StringBuilder sb, String label, String value) {
        appendIfNotNull(sb, label, value, false);
    }

    /**
     * With quote set the value is shown in quotes, so leading or trailing spaces can be seen.
     */
    protected void appendIfNotNull(StringBuilder sb, String label, String value, boolean quote) {
        if (value == null) return;
        if (sb.length() > 0) sb.append("\n");
        sb.append(label).append(": ").append(quote ? "\"" + value + "\"" : value);
    }

    /**
     * A flag is shown by its label, and only when set.
     */
    protected void appendIfNotNull(StringBuilder sb, String label, Boolean value) {
        if (value == null || !value) return;
        if (sb.length() > 0) sb.append("\n");
        sb.append(label);
    }

    /**
     * The object's own fields as Tasker variables: "%" + prefix + field name, lower case. Null
     * values are left out; arrays stay arrays.
     */
    public static HashMap<String, Object> getLocalVarAndValues(Context context, String prefix, Object object) {
        HashMap<String, Object> vars = new HashMap<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            field.setAccessible(true);
            try {
                Object value = field.get(object);
                if (value != null)
                    vars.put(("%" + prefix + field.getName()).toLowerCase(Locale.US), value instanceof String[] ? value : value.toString());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return vars;
    }
}
