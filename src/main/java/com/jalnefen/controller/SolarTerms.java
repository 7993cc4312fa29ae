/*
 * Finds which of the 24 solar terms a month and day fall in, and the start day of a named term.
 * Each method computes a start day for all 24 terms of a two-digit year as floor(Y * 0.2422 +
 * constant) minus Y / 4, or (Y - 1) / 4 for the first four terms, then either tests the day
 * against consecutive start days or looks the name up. get_solte() uses today's date, its overload
 * takes year, month and day, and getSolarTermsFirstDay uses the current year. The table, formula
 * and names are repeated in all three methods, so a change must be made in each.
 */
package com.jalnefen.controller;

import java.util.Calendar;

public class SolarTerms {
	/**
	 * Y is the current year modulo 100 and M is made 1-based, matching the ranges the branches
	 * below test.
	 */
	public static String get_solte() {

		int Y, M, D;
		double l;
		int n;
		String termName = "";

		Calendar cal = Calendar.getInstance();

		D = cal.get(Calendar.DATE);
		M = cal.get(Calendar.MONTH) + 1;
		Y = cal.get(Calendar.YEAR) % 100;
		// One constant per term, in the same order as SolarTermsNames.
		double[] myArray = new double[] { 5.4055, 20.12, 3.87, 18.73, 5.63,
				20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37, 7.108, 22.83,
				7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18,
				21.94 };
		double[] day = new double[24];
		// (Y - 1) / 4 and Y / 4 are int divisions, so Math.floor receives an already truncated
		// value. Example with Y = 24: day[0] = floor(5.8128 + 5.4055) - 23 / 4 = 11 - 5 = 6, and
		// day[4] = floor(5.8128 + 5.63) - 24 / 4 = 11 - 6 = 5.
		for (int i = 0; i < 4; i++) {
			l = Y * 0.2422 + myArray[i];
			day[i] = Math.floor(l) - Math.floor((Y - 1) / 4);
		}
		for (int i = 4; i < 24; i++) {
			l = Y * 0.2422 + myArray[i];
			day[i] = Math.floor(l) - Math.floor(Y / 4);
		}
		String[] SolarTermsNames = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
				"清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
				"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

		// Each term runs from its start day up to the day before the next term starts; a term that
		// starts late in a month also claims the next month's early days through the second
		// clause. Example: M = 1 and D = 10, with day[0] = 6 and day[1] = 20, gives 小寒.
		if (M == 1 && D >= day[0] && D < day[1]) {
			n = 0;
			termName = SolarTermsNames[n];
		} else if ((M == 1 && D >= day[1] && D <= 31)
				|| (M == 2 && D >= 1 && D < day[2])) {
			n = 1;
			termName = SolarTermsNames[n];
		} else if (M == 2 && D >= day[2] && D < day[3]) {
			n = 2;
			termName = SolarTermsNames[n];
		} else if ((M == 2 && D >= day[3] && D <= 29)
				|| (M == 3 && D >= 1 && D < day[4])) {
			n = 3;
			termName = SolarTermsNames[n];
		} else if (M == 3 && D >= day[4] && D < day[5]) {
			n = 4;
			termName = SolarTermsNames[n];
		} else if ((M == 3 && D >= day[5] && D <= 31)
				|| (M == 4 && D >= 1 && D < day[6])) {
			n = 5;
			termName = SolarTermsNames[n];
		} else if (M == 4 && D >= day[6] && D < day[7]) {
			n = 6;
			termName = SolarTermsNames[n];
		} else if ((M == 4 && D >= day[7] && D <= 30)
				|| (M == 5 && D >= 1 && D < day[8])) {
			n = 7;
			termName = SolarTermsNames[n];
		} else if (M == 5 && D >= day[8] && D < day[9]) {
			n = 8;
			termName = SolarTermsNames[n];
		} else if ((M == 5 && D >= day[9] && D <= 31)
				|| (M == 6 && D >= 1 && D < day[10])) {
			n = 9;
			termName = SolarTermsNames[n];
		} else if (M == 6 && D >= day[10] && D < day[11]) {
			n = 10;
			termName = SolarTermsNames[n];
		} else if ((M == 6 && D >= day[11] && D <= 30) || (M == 7 && D >= 1 && D < day[12])) {
			n = 11;
			termName = SolarTermsNames[n];
		} else if (M == 7 && D >= day[12] && D < day[13]) {
			n = 12;
			termName = SolarTermsNames[n];
		} else if ((M == 7 && D >= day[13] && D <= 31)
				|| (M == 8 && D >= 1 && D < day[14])) {
			n = 13;
			termName = SolarTermsNames[n];
		} else if (M == 8 && D >= day[14] && D < day[15]) {
			n = 14;
			termName = SolarTermsNames[n];
		} else if ((M == 8 && D >= day[15] && D <= 31)
				|| (M == 9 && D >= 1 && D < day[16])) {
			n = 15;
			termName = SolarTermsNames[n];
		} else if (M == 9 && D >= day[16] && D < day[17]) {
			n = 16;
			termName = SolarTermsNames[n];
		} else if ((M == 9 && D >= day[17] && D <= 30)
				|| (M == 10 && D >= 1 && D < day[18])) {
			n = 17;
			termName = SolarTermsNames[n];
		} else if (M == 10 && D >= day[18] && D < day[19]) {
			n = 18;
			termName = SolarTermsNames[n];
		} else if ((M == 10 && D >= day[19] && D <= 31)
				|| (M == 11 && D >= 1 && D < day[20])) {
			n = 19;
			termName = SolarTermsNames[n];
		} else if (M == 11 && D >= day[20] && D < day[21]) {
			n = 20;
			termName = SolarTermsNames[n];
		} else if ((M == 11 && D >= day[21] && D <= 30)
				|| (M == 12 && D >= 1 && D < day[22])) {
			n = 21;
			termName = SolarTermsNames[n];
		} else if (M == 12 && D >= day[22] && D < day[23]) {
			n = 22;
			termName = SolarTermsNames[n];
		} else if ((M == 12 && D >= day[23] && D <= 31)
				|| (M == 1 && D >= 1 && D < day[0])) {
			n = 23;
			termName = SolarTermsNames[n];
		} 
		// Empty when no branch matches.
		return termName;
	}
	
	/**
	 * y enters the formula unchanged, while get_solte() uses the year modulo 100, so the two agree
	 * only when y is passed as two digits; m is 1-based. A month outside 1 to 12, or a day that
	 * matches no range such as February 30, returns the empty string.
	 */
	public static String get_solte(int y, int m, int d) {
		int Y, M, D;
		double l;
		int n;
		String termName = "";
		Y = y;
		M = m;
		D = d;
		double[] myArray = new double[] { 5.4055, 20.12, 3.87, 18.73, 5.63,
				20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37, 7.108, 22.83,
				7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18,
				21.94 };
		double[] day = new double[24];

		for (int i = 0; i < 4; i++) {
			l = Y * 0.2422 + myArray[i];
			day[i] = Math.floor(l) - Math.floor((Y - 1) / 4);
		}
		for (int i = 4; i < 24; i++) {
			l = Y * 0.2422 + myArray[i];
			day[i] = Math.floor(l) - Math.floor(Y / 4);
		}
		String[] SolarTermsNames = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
				"清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
				"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

		if (M == 1 && D >= day[0] && D < day[1]) {
			n = 0;
			termName = SolarTermsNames[n];
		} else if ((M == 1 && D >= day[1] && D <= 31)
				|| (M == 2 && D >= 1 && D < day[2])) {
			n = 1;
			termName = SolarTermsNames[n];
		} else if (M == 2 && D >= day[2] && D < day[3]) {
			n = 2;
			termName = SolarTermsNames[n];
		} else if ((M == 2 && D >= day[3] && D <= 29)
				|| (M == 3 && D >= 1 && D < day[4])) {
			n = 3;
			termName = SolarTermsNames[n];
		} else if (M == 3 && D >= day[4] && D < day[5]) {
			n = 4;
			termName = SolarTermsNames[n];
		} else if ((M == 3 && D >= day[5] && D <= 31)
				|| (M == 4 && D >= 1 && D < day[6])) {
			n = 5;
			termName = SolarTermsNames[n];
		} else if (M == 4 && D >= day[6] && D < day[7]) {
			n = 6;
			termName = SolarTermsNames[n];
		} else if ((M == 4 && D >= day[7] && D <= 30)
				|| (M == 5 && D >= 1 && D < day[8])) {
			n = 7;
			termName = SolarTermsNames[n];
		} else if (M == 5 && D >= day[8] && D < day[9]) {
			n = 8;
			termName = SolarTermsNames[n];
		} else if ((M == 5 && D >= day[9] && D <= 31)
				|| (M == 6 && D >= 1 && D < day[10])) {
			n = 9;
			termName = SolarTermsNames[n];
		} else if (M == 6 && D >= day[10] && D < day[11]) {
			n = 10;
			termName = SolarTermsNames[n];
		} else if ((M == 6 && D >= day[11] && D <= 30)
				|| (M == 7 && D >= 1 && D < day[12])) {
			n = 11;
			termName = SolarTermsNames[n];
		} else if (M == 7 && D >= day[12] && D < day[13]) {
			n = 12;
			termName = SolarTermsNames[n];
		} else if ((M == 7 && D >= day[13] && D <= 31)
				|| (M == 8 && D >= 1 && D < day[14])) {
			n = 13;
			termName = SolarTermsNames[n];
		} else if (M == 8 && D >= day[14] && D < day[15]) {
			n = 14;
			termName = SolarTermsNames[n];
		} else if ((M == 8 && D >= day[15] && D <= 31)
				|| (M == 9 && D >= 1 && D < day[16])) {
			n = 15;
			termName = SolarTermsNames[n];
		} else if (M == 9 && D >= day[16] && D < day[17]) {
			n = 16;
			termName = SolarTermsNames[n];
		} else if ((M == 9 && D >= day[17] && D <= 30)
				|| (M == 10 && D >= 1 && D < day[18])) {
			n = 17;
			termName = SolarTermsNames[n];
		} else if (M == 10 && D >= day[18] && D < day[19]) {
			n = 18;
			termName = SolarTermsNames[n];
		} else if ((M == 10 && D >= day[19] && D <= 31)
				|| (M == 11 && D >= 1 && D < day[20])) {
			n = 19;
			termName = SolarTermsNames[n];
		} else if (M == 11 && D >= day[20] && D < day[21]) {
			n = 20;
			termName = SolarTermsNames[n];
		} else if ((M == 11 && D >= day[21] && D <= 30)
				|| (M == 12 && D >= 1 && D < day[22])) {
			n = 21;
			termName = SolarTermsNames[n];
		} else if (M == 12 && D >= day[22] && D < day[23]) {
			n = 22;
			termName = SolarTermsNames[n];
		} else if ((M == 12 && D >= day[23] && D <= 31)
				|| (M == 1 && D >= 1 && D < day[0])) {
			n = 23;
			termName = SolarTermsNames[n];
		} 
		return termName;
	}
	
	/**
	 * Start day of month for the named term in the current year, or -1 when the name matches none
	 * of the 24; a null name throws NullPointerException. Example with Y = 24: 立春 gives
	 * floor(5.8128 + 3.87) - 5 = 4.
	 */
	public static int getSolarTermsFirstDay(String SolarTermsName) {
		Calendar cal = Calendar.getInstance();
		int Y = cal.get(Calendar.YEAR) % 100;
		double l;
		double[] myArray = new double[] { 5.4055, 20.12, 3.87, 18.73, 5.63,
				20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37, 7.108, 22.83,
				7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18,
				21.94 };
		double[] day = new double[24];

		for (int i = 0; i < 4; i++) {
			l = Y * 0.2422 + myArray[i];
			day[i] = Math.floor(l) - Math.floor((Y - 1) / 4);
		}
		for (int i = 4; i < 24; i++) {
			l = Y * 0.2422 + myArray[i];
			day[i] = Math.floor(l) - Math.floor(Y / 4);
		}
		String[] SolarTermsNames = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
				"清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
				"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
		// An exact string match picks the index, and the day entry at that same position is
		// returned.
		for(int i = 0; i<SolarTermsNames.length; i++) {
			if(SolarTermsName.equals(SolarTermsNames[i])) {
				return (int)day[i];
			}
		}
		return -1;
	}


}
