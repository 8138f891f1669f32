package com.bravivo.android.idioms.managers;

/**
 * A unit with an optional UnitInfo that drives its sort order.
 */
public class UnitTO implements Comparable<UnitTO> {
	private int id;
	private int assetIndex;
	private String title;
	private UnitInfo unitInfo;
	
	/**
	 * @return the unitInfo
	 */
	public UnitInfo getUnitInfo() {
		return unitInfo;
	}

	/**
	 * @param unitInfo the unitInfo to set
	 */
	public void setUnitInfo(UnitInfo unitInfo) {
		this.unitInfo = unitInfo;
	}

	public UnitTO(int id, int assetIndex, String title) {
		super();
		this.id = id;
		this.assetIndex = assetIndex;
		this.title = title;
	}
	
	/**
	 * Uses the asset index as the id too.
	 */
	public UnitTO(int assetIndex, String title) {
		super();
		this.assetIndex = assetIndex;
		this.id = assetIndex;
		this.title = title;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the assetIndex
	 */
	public int getAssetIndex() {
		return assetIndex;
	}
	/**
	 * @param assetIndex the assetIndex to set
	 */
	public void setAssetIndex(int assetIndex) {
		this.assetIndex = assetIndex;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Most total errors first; equal totals are equal, and a unit without unit info counts as one
	 * without errors.
	 */
	@Override
	public int compareTo(UnitTO o) {
		int errors = unitInfo == null ? 0 : unitInfo.getTotalErrors();
		int otherErrors = o.getUnitInfo() == null ? 0 : o.getUnitInfo().getTotalErrors();
		return Integer.compare(otherErrors, errors);
	}
	
	
}
