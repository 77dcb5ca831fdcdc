package com.dalvobex.pengajiananwarzahid;

/**
 * Status of the playlist managers. It is stored by name in the managers' shared preferences
 * ("STATUS") and sent by name in their broadcasts, so the constant names must not change.
 */
public enum ErrorType {
    /**
     * Removing or renaming a constant leaves stored or sent names that no longer match any
     * constant.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
