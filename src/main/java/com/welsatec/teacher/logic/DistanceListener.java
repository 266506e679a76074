/*
 * Callback through which a computed distance value is delivered.
 */
package com.welsatec.teacher.logic;

public interface DistanceListener {
	
	public void onDistanceResult(double distance);

}
