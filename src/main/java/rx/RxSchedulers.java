/*
 * Gives Rx chains a one-item seed, either unscheduled, subscribed on the IO scheduler, or
 * subscribed on a lazily built main-thread scheduler.
 */
package rx;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Starting points for chains, each emitting one item.
 */
public class RxSchedulers {
    private static Scheduler mainThread;

    public static Observable<Object> start() {
        return Observable.just(new Object());
    }

    public static Single<Object> startOnMainThread() {
        return Single.just(new Object()).subscribeOn(mainThread());
    }

    public static Single<Object> startInBackground() {
        return Single.just(new Object()).subscribeOn(Schedulers.io());
    }

    /**
     * Synchronized so that concurrent first calls create only one scheduler, which posts work to a
     * Handler on the main looper.
     */
    public static synchronized Scheduler mainThread() {
        if (mainThread == null) {
            mainThread = Schedulers.from(new Handler(Looper.getMainLooper())::post);
        }
        return mainThread;
    }
}
