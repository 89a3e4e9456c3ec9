package com.gartador.stocktrader.ui.quote;

/**
 * Common part of a quote: the record it came from and whether it came from the LG feed.
 */
public class QuoteBase {

	private String recordID = null;
	private boolean fromLG = false;

	public QuoteBase() {
	}

	public QuoteBase(String recordID, boolean fromLG) {
		this.recordID = recordID;
		this.fromLG = fromLG;
	}

	public String getRecordID() {
		return recordID;
	}

	public boolean isFromLG() {
		return fromLG;
	}
}
