package com.bravivo.android.idioms.common;

import android.view.Menu;

/**
 * this class is a dummy class. it just to collect and hold all the menu id
 * constants.
 */
public interface MenuConstants {

	/**
	 * Ids count up from Menu.FIRST. They must stay distinct compile-time constants because
	 * applyMenuChoice switches on them.
	 */
	public static final int HOME_ID = Menu.FIRST;
	public static final int CHOOSE_UNIT_ID = Menu.FIRST+1;
	public static final int GOTO_TEST_ID = Menu.FIRST + 2;
	public static final int GOTO_LEARN_ID = Menu.FIRST + 3;
	public static final int APP_CLOSE_ID = Menu.FIRST + 4;
	public static final int FLURRY_CATALOG_ID = Menu.FIRST + 5;
	public static final int VOLUME_SETTINGS_ID = Menu.FIRST + 6;

}
