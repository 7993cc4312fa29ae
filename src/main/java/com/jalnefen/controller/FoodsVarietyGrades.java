/*
 * Scores how varied a set of foods is, on a 0–100 scale. The count score rises linearly to 100 at
 * 15 foods. The group score gives 10 points for each of four category groups present, plus one
 * fixed slot, on top of a base of 50. The two scores are combined with weights 0.7 and 0.3, and
 * everything is computed once in the constructor.
 */
package com.jalnefen.controller;

import com.obrivo.framework.app.DLog;
import com.jalnefen.bean.FoodsBean;
import com.jalnefen.config.Config;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class FoodsVarietyGrades {

	private static final float WEIGHT_RATIONAL = 0.3f;
	private static final float WEIGHT_TYPE_SUM = 0.7f;
	private static final float TYPE_SUM_STD_X0=15;
	private static final float RATIONAL_BASE_GRADE=50;
	private float rationalScore; // 合理性得分（种类总数是否在合理范围内）;
	private Map<String, ArrayList<FoodsBean>> foodsList;
	private float typeSumScore; // 种类数合理性得分；
	private float totalScore; // 最终得分；

	public FoodsVarietyGrades(Map<String, ArrayList<FoodsBean>> foodsList) {
		this.foodsList = foodsList;
		countTotalGrades();
		DLog.i("种类总数得分:", String.valueOf(rationalScore));
		DLog.i("类别数合理性得分:", String.valueOf(typeSumScore));
		DLog.i("食材多样性得分:", String.valueOf(totalScore));
	}

	/**
	 * Below 15 this equals count/15×100, so 9 foods give 60 and 0 foods give 0; 15 or more give
	 * 100.
	 */
	private void countRationalScore() {
		float thisCount = MenuMethod.countOfFoods(foodsList);
		if (thisCount >=TYPE_SUM_STD_X0)
			rationalScore = 100f;
		else if (thisCount < TYPE_SUM_STD_X0) {
			rationalScore = 100f-Math.abs(thisCount-TYPE_SUM_STD_X0)/TYPE_SUM_STD_X0*100;
		}
	}

	private void countTypeSumScore() {
		// Slots 0–3 are presence flags for the four groups; a category outside those names counts
		// toward none.
		int[] typeSum = new int[5];
		typeSum[4]=1;// 固定计入一项
		int i;
		String di;
		for (String d : Config.FOODS_TYPE) {
			for (i = 0; i < foodsList.get(d).size(); i++) {
				di = foodsList.get(d).get(i).foodCategory;
				if (di.equals("谷薯类")) typeSum[0]=1;
				else if (di.equals("蔬菜类") || di.equals("水果类")) typeSum[1]=1;
				else if (di.equals("肉类") || di.equals("水产类") || di.equals("蛋类")) typeSum[2]=1;
				else if (di.equals("大豆类") || di.equals("奶类") || di.equals("坚果类")) typeSum[3]=1;
			}
		}
		int sum=0;
		for (i=0;i<typeSum.length;i++)sum+=typeSum[i];
		// The sum runs from 1 to 5, so the score runs from 60 to 100; grains plus vegetables alone
		// give a sum of 3 and a score of 80.
		typeSumScore=RATIONAL_BASE_GRADE+sum*10;
	}

	private void countTotalGrades() {
		countRationalScore();
		countTypeSumScore();
		// The count score is weighted 0.7 and the group score 0.3, so 60 and 80 give 42 + 24 = 66.
		totalScore = rationalScore * WEIGHT_TYPE_SUM + typeSumScore
				* WEIGHT_RATIONAL;
		// Rounds to two decimals; Locale.US keeps '.' as the separator, which Float.valueOf
		// requires.
		totalScore = Float.valueOf(String.format(Locale.US, "%.2f", totalScore));
	}

	// 以下方法保证将数值控制在0~100以内；
	public int getGrade() {
		// The cast truncates, so 66.67 becomes 66.
		return totalScore < 0 ? 0 : (totalScore >= 100 ? 100 : (int) totalScore);
	}

	public int getRationalGrade() {
		return rationalScore < 0 ? 0 : (rationalScore >= 100 ? 100
				: (int) rationalScore);
	}

	public int getTypeSumGrade() {
		return typeSumScore < 0 ? 0 : (typeSumScore >= 100 ? 100
				: (int) typeSumScore);
	}
}
