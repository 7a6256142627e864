package com.evtanix.android.component.curve;

/**
 * The stock a chart shows.
 */
public class StockInfo {
	public String stockCode;
	public String marketId;

	public StockInfo(String stockCode, String marketId) {
		this.stockCode = stockCode;
		this.marketId = marketId;
	}
}
