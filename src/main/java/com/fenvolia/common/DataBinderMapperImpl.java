package com.fenvolia.common;

/**
 * The common module's mapper: it has no layouts, so it maps none.
 */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
