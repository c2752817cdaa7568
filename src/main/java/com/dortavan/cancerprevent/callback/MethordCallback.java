/*
 * Declares one callback that hands its implementer a single String argument, named file.
 */
package com.dortavan.cancerprevent.callback;

public interface MethordCallback {
    public void callback(String file);
}
