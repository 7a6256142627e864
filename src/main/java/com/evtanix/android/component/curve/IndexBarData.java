/*
 * Holds the display values for one stock in an index bar: three colours and four strings for name,
 * price, change and code. Values are set through static setters that take the target object and
 * return the value just stored, and each string getter returns "--" when its value is null.
 */
package com.evtanix.android.component.curve;

public class IndexBarData {
	/**
	 * Colours start at -1 and are returned unchanged by their getters.
	 */
	private int priceColor = -1;
	private int changeColor = -1;
	private int zhangdieColor = -1;
	private String stockName;
	private String stockPrice;
	private String zhangdieFu;
	private String stockCode;
	
	/**
	 * Each static setter writes into the given object and returns the stored value; a null data
	 * argument throws NullPointerException.
	 */
	public static int setZhangdieColor(IndexBarData data, int zhangdieColor) {
		data.zhangdieColor = zhangdieColor;
		return data.zhangdieColor;
	}
	
	public static String setStockName(IndexBarData data, String stockName) {
		data.stockName = stockName;
		return data.stockName;
	}
	
	public static int setPriceColor(IndexBarData data, int priceColor) {
		data.priceColor = priceColor;
		return data.priceColor;
	}
	
	public static String setStockPrice(IndexBarData data, String stockPrice) {
		data.stockPrice = stockPrice;
		return data.stockPrice;
	}	
	
	public static int setChangeColor(IndexBarData data, int changeColor) {
		data.changeColor = changeColor;
		return data.changeColor;
	}	
	
	public static String setZhangdieFu(IndexBarData data, String zhangdie_fu) {
		data.zhangdieFu = zhangdie_fu;
		return data.zhangdieFu;
	}
	
	public static String setStockCode(IndexBarData data, String stockCode) {
		data.stockCode = stockCode;
		return data.stockCode;
	}

	
	public int getPriceColor() {
		return priceColor;
	}

	public int getChangeColor() {
		return changeColor;
	}

	public int getZhangdieColor() {
		return zhangdieColor;
	}	
	
	public String getStockName() {
		return stockName == null ? "--" : stockName;
	}

	public String getStockPrice() {
		return stockPrice == null ? "--" : stockPrice;
	}

	public String getStockCode() {
		return stockCode == null ? "--" : stockCode;
	}

	public String getZhangdieFu() {
		return zhangdieFu == null ? "--" : zhangdieFu;
	}

	@Override
	public String toString() {
		// Prints raw fields, so unset strings show as null rather than "--", and the colours are
		// left out.
		return "IndexBarData [stockName=" + stockName + ", stockPrice="
				+ stockPrice + ", zhangdie_fu=" + zhangdieFu
				+ ", stockCode=" + stockCode + "]";
	}	
	
}
