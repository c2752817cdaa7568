/*
 * Declares three callbacks with no arguments or results, left to implementers.
 */
package com.dortavan.cancerprevent.inter;

public interface TakeCameraCallback {
	void takeCameraImg();
	
	void takeCamera();
	
	void takeCancel();
}
