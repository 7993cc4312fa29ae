/*
 * Plain data holder with three public string fields and no behavior.
 */
package com.obrivo.bean;

public class NutriFormulaBean {

	public String type;

	public String aliasName;

	public String nsfName;
}
