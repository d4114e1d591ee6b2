package persistence;

import inject.InstanceProvider;

import android.content.Context;

/**
 * The package name of the app the runtime runs in.
 */
public final class SchemaProvider {
    public static InstanceProvider create(InstanceProvider contextProvider) {
        return () -> ((Context) contextProvider.get()).getPackageName();
    }
}
