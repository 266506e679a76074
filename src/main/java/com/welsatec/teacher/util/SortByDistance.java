/*
 * Reorders a list of map records by squared planar distance from a given point. One distance is
 * computed per record from its LATITUDE and LONGITUDE strings, then a bubble sort swaps the
 * distance array and the list in step. The list passed in is itself rearranged and returned.
 */
package com.welsatec.teacher.util;

import java.util.ArrayList;
import java.util.Map;

public class SortByDistance {
	public ArrayList<Map<String, Object>> SortByDistance(
			ArrayList<Map<String, Object>> initial, double[] pointA) {
		int size = initial.size();

		double[] Distance = new double[size];
		for (int i = 0; i < size; i++) {
			double[] pointB = {
					Double.parseDouble((String) initial.get(i).get("LATITUDE")),
					Double.parseDouble((String) initial.get(i).get("LONGITUDE")) };
			Distance[i] = Distance(pointA, pointB);
		}

		return BubbleSort(Distance, initial);
	}

	private ArrayList<Map<String, Object>> BubbleSort(double[] Distance,
			ArrayList<Map<String, Object>> initial) {
		for (int i = Distance.length - 1; i > 0; i--) {
			boolean isSort = false;
			for (int j = 0; j < i; j++) {
				if (Distance[j] > Distance[j + 1]) {
					double temp = Distance[j + 1];
					Distance[j + 1] = Distance[j];
					Distance[j] = temp;
					isSort = true;
					Map<String, Object> tempmap = initial.get(j + 1);
					initial.set(j + 1, initial.get(j));
					initial.set(j, tempmap);
				}
			}
			if (!isSort) {
				break;
			}
		}

		return initial;
	}

	private double Distance(double[] pointA, double[] pointB) {
		// The square root is skipped, which keeps the ordering unchanged; for (0,0) and (3,4) this
		// gives 25.
		double distance = (Math.pow((pointA[0] - pointB[0]), 2) + (Math.pow(
				(pointA[1] - pointB[1]), 2)));
		return distance;
	}

}
