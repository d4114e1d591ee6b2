/*
 * Log category enum with the single constant E, which AppsHelper passes.
 */
package com.fenvolia.common;

public enum LogCategory {
    E
}
