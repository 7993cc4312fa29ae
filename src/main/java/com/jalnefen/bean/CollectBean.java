/*
 * Holds one collected food entry, with a selection flag that starts as false.
 */
package com.jalnefen.bean;

public class CollectBean extends Object{
	public String foodID;
	public String foodName;
	public String collectType;
	public String foodType;
	public String foodImageUrl;
	public boolean ishecked=false;
}
