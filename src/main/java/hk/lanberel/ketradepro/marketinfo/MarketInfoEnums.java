package hk.lanberel.ketradepro.marketinfo;

/**
 * Groups the enums the market-info code uses for quote fields, language, regions, stock tabs,
 * ranking lists, news categories, pages, financial tabs and report periods.
 */
public interface MarketInfoEnums {
    public enum QuoteField {
        Unknown,
        Low_High,
        Open_Close,
        Close_Open,
        Volume,
        Turnover,
        Spread,
        Lot,
        P_E,
        Yield,
        Month1Low_High,
        Week52Low_High,
        MarketCap,
        Bid1Price_Vol,
        Ask1Price_Vol,
        Month1Low,
        Month1High,
        Week52Low,
        Week52High,
        Bid1Price,
        Ask1Price,
        I_V,
        E_Price,
        DaystoExp,
        EGRatio,
        CallPrice
    }

    /**
     * AppSettings switches on CHS and CHT by name; English, and any constant added here, falls to
     * each switch's default branch.
     */
    public enum Language {
        English, CHS, CHT
    }

    /**
     * None gives the other enums in this group a first constant for no selection.
     */
    public enum MarketRegion {
        None, HK, China, Global
    }

    public enum StockTab {
        None, News, Chart, Info, Industry, Fund, Warrant, CBBC
    }

    public enum RankingList {
        None, Indexes, Top20Stock, Top20Warrant, Top20CBBC, BlueChips, RedChips, HShares, AHShares, Industry
    }

    public enum NewsCategory {
        None, HK, GGT, CN, HGT, Latest, Company
    }

    public enum NavPage {
        None, Home, Quote, News, Market, Dividend, IPO, Industry, CoInfo
    }

    public enum FinancialTab {
        None, Profile, PL, Balance, Cashflow, Dividend, RelatedWarrants, RelatedCBBCs;
    }

    public enum ReportPeriod {
        None, FullYear, HalfYear
    }
}
