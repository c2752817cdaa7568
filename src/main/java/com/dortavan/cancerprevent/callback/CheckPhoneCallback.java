/*
 * Declares five no-argument void callbacks, one for each state the method names give.
 */
package com.dortavan.cancerprevent.callback;

public interface CheckPhoneCallback {
	public void registered();

	public void unregistered();

	public void binded();

	public void unbinded();

	public void otherBinded();
}
