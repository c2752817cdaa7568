/*
 * Declares a pair of no-argument callbacks, success and failure, that carry no result data.
 */
package com.dortavan.cancerprevent.callback;

public interface VoiceCallback {
    void success();

    void failure();
}
