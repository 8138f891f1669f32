package com.bravivo.android.idioms.common;

import com.bravivo.android.idioms.managers.UnitTO;

import java.util.Comparator;

public class SortByNameComparator implements Comparator<UnitTO>{
	
	public SortByNameComparator() {
	}

	/**
	 * Case-insensitive title order; equal titles return 1; the null check is on unit info, not
	 * titles.
	 */
	public int compare(UnitTO unit1, UnitTO unit2) {
		if (unit1.getUnitInfo() != null && unit2.getUnitInfo() != null){
			if (unit1.getTitle().compareToIgnoreCase(unit2.getTitle()) < 0){
				return -1;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}
}
