/*
 * Single-method callback that receives a result as a string.
 */
package com.garnorio.other;

public interface MyCallback {
	public void onResult(String result);
	
}
