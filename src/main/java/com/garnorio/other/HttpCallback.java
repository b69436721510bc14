/*
 * Callback with one method for a result string and one for an error text.
 */
package com.garnorio.other;

public interface HttpCallback 
{
	public void onBack(String string);
	public void onError(String error);
}
