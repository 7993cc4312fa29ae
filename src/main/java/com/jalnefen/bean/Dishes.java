package com.jalnefen.bean;

/**
 * 菜谱Bean
 */
public class Dishes {
	/**
	 * Every field starts as an empty string rather than null.
	 */
	public String ItemId = ""; // 专题id
	public String DishesId = ""; // 菜谱id
	public String DishesName = ""; // 菜谱名称
	public String DishesUrl = ""; // 图片地址
	public String Time = ""; // 菜谱制作时间

	public Dishes() {

	}
}
