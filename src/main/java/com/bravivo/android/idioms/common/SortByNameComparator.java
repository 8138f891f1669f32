package com.bravivo.android.idioms.common;

import com.bravivo.android.idioms.managers.UnitTO;

import java.util.Comparator;

public class SortByNameComparator implements Comparator<UnitTO>{
	
	public SortByNameComparator() {
	}

	/**
	 * Case-insensitive title order, whether or not the units have unit info; equal titles return 0.
	 */
	public int compare(UnitTO unit1, UnitTO unit2) {
		return unit1.getTitle().compareToIgnoreCase(unit2.getTitle());
	}
}
