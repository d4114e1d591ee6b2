// Stand-in for datatransport's shaded dagger DoubleCheck (Google's repository is not reachable
// here): memoizes a provider, so its product is built once and shared.
package com.google.android.datatransport.runtime.dagger.internal;

import inject.InstanceProvider;

public final class DoubleCheck implements InstanceProvider {
    private static final Object UNSET = new Object();
    private final InstanceProvider provider;
    private volatile Object instance = UNSET;

    private DoubleCheck(InstanceProvider provider) {
        this.provider = provider;
    }

    public static InstanceProvider provider(InstanceProvider provider) {
        Preconditions.checkNotNull(provider);
        return provider instanceof DoubleCheck ? provider : new DoubleCheck(provider);
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == UNSET) {
            synchronized (this) {
                result = instance;
                if (result == UNSET) {
                    result = provider.get();
                    instance = result;
                }
            }
        }
        return result;
    }
}
