/*
 * Wraps a preference with optional child subtrees and flattens them into a depth-first list.
 */
package com.fenvolia.common

import android.preference.Preference

class PreferenceTree(private val parent:Preference, private val children:List<PreferenceTree>? = null) {
    /**
     * The root's own preference is left out. Each child's preference comes before that child's
     * descendants, so null or empty children give an empty list.
     */
    fun getAllDescendants(): List<Preference> {
        val all = ArrayList<Preference>()

        children?.forEach {
            all.add(it.parent)
            all.addAll(it.getAllDescendants())
        }
        return all
    }
}
