/*
 * Declares a pair of no-argument callbacks that report whether an operation succeeded or failed.
 */
package com.dortavan.cancerprevent.callback;

public interface DoCallback {
    void success();

    void failure();
}
