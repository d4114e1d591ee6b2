// Stand-in for Play services' task completion listener (Google's repository is not reachable here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
