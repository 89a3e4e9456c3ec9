package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/** The server answers with a bare JSON array of Quote rows. */
public class StocksQuote extends ArrayList<Quote> {
}
