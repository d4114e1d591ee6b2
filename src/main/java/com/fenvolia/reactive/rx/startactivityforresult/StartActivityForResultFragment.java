/*
 * Launches an activity and turns its result into an RxJava Single. startActivityForResult stores
 * the args and a fresh SingleSubject before launching. onActivityResult later matches the request
 * code and either converts the Intent through the subclass's convertResults or routes to the error
 * handlers. Subclasses supply the Intent, the conversion and the not-OK message.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public abstract class StartActivityForResultFragment extends Fragment {
    /**
     * Replaced on every startActivityForResult call, so a result arriving after a second call
     * completes only the newest Single.
     */
    SingleSubject publishSubject;
    private StartActivityForResultArgs args;

    protected void announce(Object data) {
        publishSubject.onSuccess(data);
    }

    protected abstract Object convertResults(Intent data);

    protected abstract Intent getIntent(StartActivityForResultArgs args);

    public SingleSubject getPublishSubject() {
        return publishSubject;
    }

    protected abstract String getResultNotOkMessage();

    protected void handleNoResultData() {
        onError(new Exception("No result data"));
    }

    protected void handleResultNotOk(Intent data) {
        onError(new ResultNotOkException(getResultNotOkMessage()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null args means no launch went through this instance, so the result is ignored.
        if (this.args == null) {
            return;
        }
        if (requestCode != this.args.getRequestCode()) {
            return;
        }
        // Cancellation and every code other than RESULT_OK take the not-OK path, even when data is
        // present.
        if (resultCode != Activity.RESULT_OK) {
            handleResultNotOk(data);
        } else if (data == null) {
            handleNoResultData();
        } else {
            try {
                // A conversion exception fails the Single instead of escaping onActivityResult.
                announce(convertResults(data));
            } catch (Exception e) {
                onError(e);
            }
        }
    }

    protected void onError(Throwable error) {
        // Errors reach the Single only while a subscriber is attached; otherwise they are dropped.
        // announce has no such check.
        if (this.publishSubject != null && this.publishSubject.hasObservers()) {
            this.publishSubject.onError(error);
        }
    }

    public Single<Object> startActivityForResult(StartActivityForResultArgs args) {
        this.args = args;
        // The subject must exist before launching, because onActivityResult and the error paths
        // read it.
        this.publishSubject = SingleSubject.create();
        startActivityForResultSpecific(args);
        return this.publishSubject;
    }

    protected void startActivityForResultSpecific(StartActivityForResultArgs args) {
        startActivityForResult(getIntent(args), args.getRequestCode());
    }

    public static class ResultNotOkException extends RuntimeException {
        public ResultNotOkException(String message) {
            super(message);
        }
    }
}
