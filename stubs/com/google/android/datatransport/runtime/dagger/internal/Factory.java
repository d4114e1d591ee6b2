// Stand-in for datatransport's shaded dagger Factory (Google's repository is not reachable here).
package com.google.android.datatransport.runtime.dagger.internal;

import inject.InstanceProvider;

public interface Factory extends InstanceProvider {
}
