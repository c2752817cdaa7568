/*
 * Declares a single method through which an implementer supplies an error String.
 */
package com.dortavan.cancerprevent.callback;

public interface RequestCallback {
	public String getError();
}
