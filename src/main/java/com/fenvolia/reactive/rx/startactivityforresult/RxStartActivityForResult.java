package com.fenvolia.reactive.rx.startactivityforresult;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fenvolia.reactive.BlankActivityKt;

import io.reactivex.Single;
import kotlin.Unit;

/**
 * Starts an intent for its result from a BlankActivity, which is finished once the outcome is
 * known, and emits the result intent through the args' transformer.
 */
public class RxStartActivityForResult {
    public static Single<Object> start(StartActivityForResultArgs args) {
        return Single.create(emitter -> BlankActivityKt.runInBlankActivity(activity -> {
            new Helper(activity).startActivityForResult(args)
                    .map(data -> args.getTransformer().invoke(data))
                    .doFinally(activity::finish)
                    .subscribe(emitter::onSuccess, emitter::onError);
            return Unit.INSTANCE;
        }));
    }

    public static class Helper extends StartActivityForResultHelper {
        public Helper(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected StartActivityForResultFragment getNewFragment() {
            return new ResultFragment();
        }
    }

    /**
     * Hands the result intent on unchanged.
     */
    public static class ResultFragment extends StartActivityForResultFragment {
        @Override
        protected Object convertResults(Intent data) {
            return data;
        }

        @Override
        protected Intent getIntent(StartActivityForResultArgs args) {
            return args.getStartableIntent().getIntent();
        }

        @Override
        protected String getResultNotOkMessage() {
            return "The activity returned no result";
        }
    }
}
