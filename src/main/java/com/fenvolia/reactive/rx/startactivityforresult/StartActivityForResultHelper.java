/*
 * Finds or attaches a result fragment for each request code in the activity's platform
 * FragmentManager, asks it to launch, and returns its Single. startActivityForResult first runs on
 * the main-thread trigger from RxSchedulers. getFragment then looks the fragment up by a tag built
 * from the request code and creates one through the subclass's getNewFragment when none is found.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

import rx.RxSchedulers;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import androidx.fragment.app.FragmentActivity;

public abstract class StartActivityForResultHelper {
    private static final String TAG = "RxStartActivityForResultFragment";
    private FragmentActivity activity;

    public StartActivityForResultHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    private StartActivityForResultFragment getExistingFragment(Activity activity, int requestCode) {
        return (StartActivityForResultFragment) findFragment(activity, requestCode);
    }

    private static String fragmentTag(int requestCode) {
        // Example: request code 7 gives "RxStartActivityForResultFragment:7", so each code has its
        // own fragment and repeated launches reuse it.
        return TAG + ":" + requestCode;
    }

    private SingleSource requestActivityResult(StartActivityForResultArgs args, Object ignoreIt) {
        return getFragment(args).startActivityForResult(args);
    }

    public static Fragment findFragment(Activity activity, int requestCode) {
        return activity.getFragmentManager().findFragmentByTag(fragmentTag(requestCode));
    }

    public FragmentActivity getActivity() {
        return this.activity;
    }

    protected StartActivityForResultFragment getFragment(StartActivityForResultArgs args) {
        StartActivityForResultFragment fragment = getExistingFragment(this.activity, args.getRequestCode());
        if (fragment == null) {
            fragment = getNewFragment();
            FragmentManager fragmentManager = this.activity.getFragmentManager();
            // commitAllowingStateLoss does not throw if the activity has already saved its state.
            fragmentManager.beginTransaction().add(fragment, fragmentTag(args.getRequestCode())).commitAllowingStateLoss();
            // Runs the add at once, so the returned fragment is attached before
            // startActivityForResult is called on it.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    protected abstract StartActivityForResultFragment getNewFragment();

    protected Single<Object> startActivityForResult(StartActivityForResultArgs args) {
        // The value emitted by startOnMainThread only triggers the request; requestActivityResult
        // ignores it.
        return RxSchedulers.startOnMainThread().flatMap(value -> requestActivityResult(args, value));
    }
}
