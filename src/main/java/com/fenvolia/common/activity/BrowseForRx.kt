/*
 * Adds a browse entry to a Tasker config screen that opens a dialog, given as an RxJava Single,
 * and writes the chosen item's label into the text field and its summary.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference
import android.preference.Preference
import com.fenvolia.common.tasker.PreferenceActivitySingle
import io.reactivex.Single
import com.fenvolia.reactive.rx.util.DialogRx
import rx.RxSchedulers

/**
 * Adds an entry right after the field; tapping it shows createDialog() and writes the label of
 * the choice into the field.
 */
abstract class BrowseForRx<T>(
    protected val context: PreferenceActivitySingle,
    protected val requestCode: Int,
    protected val filesPref: EditTextPreference,
) {
    abstract fun getTitle(): String
    abstract fun getDescription(): String
    abstract fun createDialog(): Single<*>
    abstract fun toLabel(item: T): String

    /**
     * getTitle and getDescription run during construction, before a subclass's own properties are
     * initialised, so they must not depend on them.
     */
    init {
        val browse = Preference(context)
        browse.title = getTitle()
        browse.summary = getDescription()
        browse.order = filesPref.order + 1
        browse.setOnPreferenceClickListener {
            // The result is observed on the main thread because it updates the preference, and
            // errors go to DialogRx.
            createDialog().observeOn(RxSchedulers.mainThread()).subscribe({ choice ->
                @Suppress("UNCHECKED_CAST")
                val label = toLabel(choice as T)
                filesPref.text = label
                filesPref.summary = label
            }, { DialogRx.handleError(it) })
            true
        }
        context.preferenceScreen.addPreference(browse)
    }
}
