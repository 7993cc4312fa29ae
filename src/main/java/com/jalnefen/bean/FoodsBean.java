/*
 * Holds one food entry; the string fields start empty rather than null. The buy flag is what
 * SaveAndUpload stores as '1' or '0' and uploads as foodBuy.
 */
package com.jalnefen.bean;

public class FoodsBean {
	public String foodId = "";
	public String foodName = "";
	public String foodCategory = "";
	public String count = "";
	public String unit = "";
	public String avl = "";
	public String kcal = "";
	public String amount = "";
	public String keUnit = "";
	public boolean buy = false;
	public boolean show = false;

	public FoodsBean() {

	}

	/**
	 * Leaves avl, kcal, amount and show at their defaults.
	 */
	public FoodsBean(String foodId, String foodName, String foodCategory,
			String count, String unit, String keUnit, boolean buy) {
		this.foodId = foodId;
		this.foodName = foodName;
		this.foodCategory = foodCategory;
		this.count = count;
		this.unit = unit;
		this.keUnit = keUnit;
		this.buy = buy;
	}
}
