package com.bravivo.android.idioms.common;

import com.bravivo.android.idioms.managers.UnitTO;

import java.util.Comparator;

public class SortByErrorsComparator implements Comparator<UnitTO>{
	
	public SortByErrorsComparator() {
	}

	/**
	 * Most total errors first, as UnitTO orders itself: equal totals return 0, and a unit without
	 * unit info counts as one without errors.
	 */
	public int compare(UnitTO unit1, UnitTO unit2) {
		return unit1.compareTo(unit2);
	}
}
