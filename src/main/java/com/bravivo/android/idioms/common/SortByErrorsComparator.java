package com.bravivo.android.idioms.common;

import com.bravivo.android.idioms.managers.UnitTO;

import java.util.Comparator;

public class SortByErrorsComparator implements Comparator<UnitTO>{
	
	public SortByErrorsComparator() {
	}

	/**
	 * Most total errors first; equal totals return 1; missing unit info on either side returns 0.
	 */
	public int compare(UnitTO unit1, UnitTO unit2) {
		if (unit1.getUnitInfo() != null && unit2.getUnitInfo() != null){
			if (unit1.getUnitInfo().getTotalErrors() > unit2.getUnitInfo().getTotalErrors()){
				return -1;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}
}
