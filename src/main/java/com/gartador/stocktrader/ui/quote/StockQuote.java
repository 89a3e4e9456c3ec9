package com.gartador.stocktrader.ui.quote;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * STOCK Quote Handler
 *
 */
public final class StockQuote extends QuoteBase {
    /* Class variables */
	private String   stockCode     = "--";
	private String   dayHigh       = "--";
	private String   dayLow        = "--";
	private String   remark        = "--";
	private String   ind           = "--";
	private String   buyVol        = "--";
	private String   stockName     = "--";
	private String   exchCode      = "--";
	private String   buyValue      = "--";
	private String   sellValue     = "--";
	private String   sellVol       = "--";
	private String   lastDone      = "--";
	private String   absChange     = "--";
	private String   open          = "--";
	private String   percChange    = "--";
	private String   previous      = "--";
	private String   volume        = "--";
	private String   valid         = "--";
	private String   ccy           = "--";
	private String   updown        = "--";
	private String   lotSize       = "--";
	private String   delayType     = "--";
	private String   counterID     = null;
	private String   refPrice      = "--";
	private String   upperLimitPrice = "--";
	private String   lowerLimitPrice = "--";
	private String   cbStartDate   = "--";
	private String   cbStartTime   = "--";
	private String   cbEndDate     = "--";
	private String   cbEndTime     = "--";
	private String   freq          = "--";
	private String   value         = "--";

	/**
	 * Copy constructor
	 */
    public StockQuote(StockQuote quote) {
        super(quote.getRecordID(), quote.isFromLG());
        this.stockCode = quote.stockCode;
        this.dayHigh = quote.getDayHigh();
        this.dayLow = quote.getDayLow();
        this.remark = quote.getRemark();
        this.ind = quote.getInd();
        this.buyVol = quote.getBuyVol();
        this.stockName = quote.getStockName();
        this.exchCode = quote.getExchCode();
        this.buyValue = quote.getBuyValue();
        this.sellValue = quote.getSellValue();
        this.sellVol = quote.getSellVol();
        this.lastDone = quote.getLastDone();
        this.absChange = quote.getAbsChange();
        this.open = quote.getOpen();
        this.percChange = quote.getPercChange();
        this.previous = quote.getPrevious();
        this.volume = quote.getVolume();
        this.valid = quote.isValid();
        this.ccy = quote.getCcy();
        this.updown = quote.getUpdown();
        this.lotSize = quote.getLotSize();
        this.delayType = quote.getDelayType();
        this.counterID = quote.getCounterID();
        this.refPrice = quote.getRefPrice();
        this.upperLimitPrice = quote.getUpperLimitPrice();
        this.lowerLimitPrice = quote.getLowerLimitPrice();
    	this.cbStartDate = quote.getCbStartDate();
    	this.cbStartTime = quote.getCbStartTime();
    	this.cbEndDate = quote.getCbEndDate();
    	this.cbEndTime = quote.getCbEndTime();
        this.freq = quote.getFreq();
        this.value = quote.getValue();
	}

	public StockQuote() {
	}	
	
	   /**
     * Gets Stock Name
     */
    public final String getStockName() {
		return stockName;
	}

	/**
	 * Sets Stock Name
	 */
	public final void setStockName(String stockName) {
		this.stockName = stockName;
	}

	/**
	 * Gets Stock Code
	 */
	public final String getStockCode() {
		return stockCode;
	}

	/**
	 * Sets Stock Code
	 */
	public final void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	/**
	 * Gets Stock Exchange Code
	 */
	public final String getExchCode() {
		return exchCode;
	}

	/**
	 * Sets Stock Exchange Code
	 */
	public final void setExchCode(String exchCode) {
		this.exchCode = exchCode;
	}

	/**
	 * Gets Stock Buy Volume
	 */
	public final String getBuyVol() {
		return buyVol;
	}

	/**
	 * Sets Stock Buy Volume
	 */
	public final void setBuyVol(String buyVol) {
		this.buyVol = buyVol;
	}

	/**
	 * Gets Stock Sell Volume
	 */
	public final String getSellVol() {
		return sellVol;
	}

	/**
	 * Sets Stock Sell Volume
	 */
	public final void setSellVol(String sellVol) {
		this.sellVol = sellVol;
	}

	/**
	 * Gets Stock Buy Value
	 */
	public final String getBuyValue() {
		return buyValue;
	}

	/**
	 * Sets Stock Buy Value
	 */
	public final void setBuyValue(String buyValue) {
		this.buyValue = buyValue;
	}

	/**
	 * Gets Stock Sell Value
	 */
	public final String getSellValue() {
		return sellValue;
	}

	/**
	 * Sets Stock Sell Value
	 */
	public final void setSellValue(String sellValue) {
		this.sellValue = sellValue;
	}

    /**
     * Gets Stock Last Done
     */
    public final String getLastDone() {
        return this.lastDone;
    }

    /**
     * Sets Stock Last Done
     */
    public final void setLastDone(String lastDone) {
        this.lastDone = lastDone;
    }

    /**
     * Gets Stock Day High
     */
    public final String getDayHigh() {
        return this.dayHigh;
    }

    /**
     * Sets Stock Day High
     */
    public final void setDayHigh(String dayHigh) {
        this.dayHigh = dayHigh;
    }

    /**
     * Gets Stock Day Low
     */
    public final String getDayLow() {
        return this.dayLow;
    }

    /**
     * Sets Stock Day Low
     */
    public final void setDayLow(String dayLow) {
        this.dayLow = dayLow;
    }

    /**
     * Gets Stock Absolute Change
     */
    public final String getAbsChange() {
        return this.absChange;
    }

    /**
     * Sets Stock Absolute Change
     */
    public final void setAbsChange(String absChange) {
        this.absChange = absChange;
    }

    /**
     * Gets Stock Percentage Change
     */
    public final String getPercChange() {
        return this.percChange;
    }

    /**
     * Sets Stock Percentage Change
     */
    public final void setPercChange(String percChange) {
        this.percChange = percChange;
    }

    /**
     * Gets Stock Volume
     */
    public final String getVolume() {
        return this.volume;
    }

    /**
     * Sets Stock Volume
     */
    public final void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Gets Stock Open
     */
    public final String getOpen() {
        return this.open;
    }

    /**
     * Sets Stock Open
     */
    public final void setOpen(String open) {
        this.open = open;
    }

    /**
     * Gets Stock Previous Close
     */
    public final String getPrevious() {
        return this.previous;
    }

    /**
     * Sets Stock Previous Close
     */
    public final void setPrevious(String previous) {
        this.previous = previous;
    }

    /**
     * Checks If Quote is Valid
     */
    public final String isValid() {
        return this.valid;
    }

    /**
     * Sets Validity
     */
    public final void setIsValid(String valid) {
        this.valid = valid;
    }

    /**
     * Gets Quote Currency
     */
    public final String getCcy() {
        return this.ccy;
    }

    /**
     * Sets Quote Currency
     */
    public final void setCcy(String ccy) {
        this.ccy = ccy;
    }

    /**
     * Gets Quote Remark
     */
    public final String getRemark() {
        return this.remark;
    }

    /**
     * Sets Quote Remark
     */
    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Gets Quote Ind
     */
    public final String getInd() {
        return this.ind;
    }

    /**
     * Sets Quote Ind
     */
	public final void setInd(String ind) {
		if (ind.equalsIgnoreCase("--")) {
			this.ind = ind;
		} else if (ind.equalsIgnoreCase("0")) {
			this.ind = "-- ";
		} else {
			// Bitmask bit attribution
			// C - 1
			// M - 2
			// L - 4
			// S - 8
			// @ - 16
			// X - 32
			ArrayList<String> flags = new ArrayList<String>();
			int filter = Integer.parseInt(ind);
			if ((filter & 1) != 0) {
				flags.add("C");
			}
			if ((filter & 2) != 0) {
				flags.add("M");
			}
			if ((filter & 4) != 0) {
				flags.add("L");
			}
			if ((filter & 8) != 0) {
				flags.add("S");
			}
			if ((filter & 16) != 0) {
				flags.add("@");
			}
			if ((filter & 32) != 0) {
				flags.add("X");
			}
			String letters = "";
			if (flags.size() != 0) {
				Iterator<String> iter = flags.iterator();
				for (;iter.hasNext();) {
					letters += (iter.next() + ",");
				}
				if (letters.endsWith(",")) {
					letters = letters.substring(0, letters.length() - 1);
				}
				this.ind = letters;
			} else {
				this.ind = ind;
			}
		}
	}

    /**
     * Gets Quote Updown
     */
    public final String getUpdown() {
        return this.updown;
    }

    /**
     * Sets Quote Updown
     */
    public final void setUpdown(String updown) {
        this.updown = updown;
    }

    /**
     * Gets Quote Lot Size
     */
    public final String getLotSize() {
        return this.lotSize;
    }

    /**
     * Sets Quote Lot Size
     */
    public final void setLotSize(String lotSize) {
        this.lotSize = lotSize;
    }

    /**
     * Gets Quote Counter ID
     */
    public final String getCounterID() {
        return this.counterID;
    }

    /**
     * Sets Quote Counter ID
     */
    public final void setCounterID(String counterID) {
        this.counterID = counterID;
    }

    /**
     * Gets Quote Delay Type
     */
    public final String getDelayType() {
        return this.delayType;
    }

    /**
     * Sets Quote Delay Type
     */
    public final void setDelayType(String delayType) {
        this.delayType = delayType;
    }

    /**
     * Gets Quote Reference Price
     */
    public final String getRefPrice() {
        return this.refPrice;
    }

    /**
     * Sets Quote Reference Price
     */
    public final void setRefPrice(String refPrice) {
        this.refPrice = refPrice;
    }

    /**
     * Gets Quote Upper Limit Price
     */
    public final String getUpperLimitPrice() {
        return this.upperLimitPrice;
    }

    /**
     * Sets Quote Upper Limit Price
     */
    public final void setUpperLimitPrice(String upperLimitPrice) {
        this.upperLimitPrice = upperLimitPrice;
    }

    /**
     * Gets Quote Lower Limit Price
     */
    public final String getLowerLimitPrice() {
        return this.lowerLimitPrice;
    }

    /**
     * Sets Quote Lower Limit Price
     */
    public final void setLowerLimitPrice(String lowerLimitPrice) {
        this.lowerLimitPrice = lowerLimitPrice;
    }
    
    /**
	 * Gets Quote CB Start Time
	 */
    public final String getCbStartTime() {
		return this.cbStartTime;
	}
	
    /**
	 * Sets Quote CB Start Time
	 */
    public final void setCbStartTime(String cbStartTime) {
		this.cbStartTime = cbStartTime;
	}

    /**
	 * Gets Quote CB Start Date
	 */
    public final String getCbStartDate() {
		return this.cbStartDate;
	}
	
    /**
	 * Sets Quote CB Start Date
	 */
    public final void setCbStartDate(String cbStartDate) {
		this.cbStartDate = cbStartDate;
	}
	
    /**
	 * Gets Quote CB End Time
	 */
	public final String getCbEndTime() {
		return this.cbEndTime;
	}

    /**
	 * Sets Quote CB End Time
	 */
	public final void setCbEndTime(String cbEndTime) {
		this.cbEndTime = cbEndTime;
	}
	
    /**
	 * Gets Quote CB End Date
	 */
	public final String getCbEndDate() {
		return this.cbEndDate;
	}

    /**
	 * Sets Quote CB End Date
	 */
	public final void setCbEndDate(String cbEndDate) {
		this.cbEndDate = cbEndDate;
	}
    
    /**
     * Gets Quote Freq
     */
	public final String getFreq() {
		return this.freq;
	}
	
    /**
     * Sets Quote Freq
     */
	public final void setFreq(String freq) {
		this.freq = freq;
	}
	
    /**
     * Gets Quote Value
     */
	public final String getValue() {
		return this.value;
	}
	
    /**
     * Sets Quote Value
     */
	public final void setValue(String value) {
		this.value = value;
	}
}
