// Stand-in for datatransport's shaded dagger InstanceFactory (Google's repository is not reachable
// here): hands back the one instance it was made with.
package com.google.android.datatransport.runtime.dagger.internal;

public final class InstanceFactory implements Factory {
    private final Object instance;

    private InstanceFactory(Object instance) {
        this.instance = instance;
    }

    public static Factory create(Object instance) {
        return new InstanceFactory(Preconditions.checkNotNull(instance));
    }

    @Override
    public Object get() {
        return instance;
    }
}
