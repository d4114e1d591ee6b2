/*
 * Tests the Rx wrapper that starts an activity for a result through a blank host activity. The
 * helper walks the whole round trip: subscribe, then start the BlankActivity the wrapper launched
 * and idle the main looper so the request goes out. It then feeds back a result and idles again,
 * after which the host must be finishing. The tests check that an OK result passes through the
 * transformer, and that a non-OK code, missing data or a throwing transformer each end in an
 * error.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenvolia.common.CommonUtilsKtKt;
import com.fenvolia.reactive.BlankActivity;

import io.reactivex.observers.TestObserver;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RxStartActivityForResultTest {
    /** Starts the request through startActivityForResultRx, lets the blank activity come up, and answers it. */
    private TestObserver<Object> answer(Function1<Object, Object> transformer, int resultCode, Intent data) {
        TestObserver<Object> observer = CommonUtilsKtKt.startActivityForResultRx(new Intent("test.PICK"), 7, transformer).test();
        // The wrapper starts BlankActivity through the application, so its intent is read from the
        // application's shadow.
        Intent blank = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class, blank).setup().get();
        // The request shows up only after queued main-thread work runs, so the looper is idled
        // before looking for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request code given to startActivityForResultRx, here 7, reaches
        // startActivityForResult unchanged.
        assertEquals(7, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The host activity finishes itself once the result has been handled.
        assertTrue(activity.isFinishing());
        return observer;
    }

    @Test
    public void deliversTheTransformedResult() {
        answer(data -> ((Intent) data).getStringExtra("v"), Activity.RESULT_OK, new Intent().putExtra("v", "picked")).assertValue("picked");
    }

    @Test
    public void notOkAndMissingDataAreErrors() {
        answer(data -> data, Activity.RESULT_CANCELED, new Intent()).assertError(StartActivityForResultFragment.ResultNotOkException.class);
        // RESULT_OK with a null intent is an error with the message No result data.
        answer(data -> data, Activity.RESULT_OK, null).assertErrorMessage("No result data");
        // An exception thrown by the transformer reaches the observer as its error.
        answer(data -> {
            throw new IllegalStateException();
        }, Activity.RESULT_OK, new Intent()).assertError(IllegalStateException.class);
    }
}
