/*
 * Declares the Retrofit calls for quotes, A+H shares, industries, company information, dividends
 * and news. Each method's return type is the JSON shape its reply is parsed into. StocksQuote,
 * IndexesQuote, AHShares and Newses extend ArrayList, so a bare JSON array parses straight into
 * them. Every call except the three news calls sends an auth code as "ac".
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPLs;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.models.Dividends;
import hk.lanberel.ketradepro.marketinfo.models.IndexesQuote;
import hk.lanberel.ketradepro.marketinfo.models.Industries;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * The market-info web services. A "specialServer" header names the base URL of the call
 * (MarketInfoService swaps it in); calls without one go to the quote server.
 */
public interface MarketInfoInterface {

    /**
     * One of only two calls with no specialServer header; records and page are sent as text,
     * licenseType as a number.
     */
    @GET("/quote/list")
    StocksQuote StocksQuote(@Query("records") String records, @Query("page") String page, @Query("region") String region,
                            @Query("listname") String listName, @Query("lt") int licenseType, @Query("delay") String delay,
                            @Query("fields") String dataFields, @Query("ac") String authCode);

    /**
     * The industry listing pages by integer page and size, and selects by the code an Industry
     * reports through getCode.
     */
    @GET("/quote/industry")
    StocksQuote StocksQuote_industry(@Query("region") String region, @Query("industry") String industryCode,
                                     @Query("lt") int licenseType, @Query("page") int page, @Query("size") int size,
                                     @Query("delay") String delay, @Query("fields") String dataFields, @Query("ac") String authCode);

    /**
     * Codes travel as one query string and the real-time flag as text, so a code list and a
     * boolean must be turned into strings before this call.
     */
    @GET("/quote/index")
    IndexesQuote IndexesQuote(@Header("specialServer") String server, @Query("region") String region,
                              @Query("listname") String listName, @Query("rt") String realTime, @Query("codes") String codes,
                              @Query("delay") String delay, @Query("fields") String dataFields, @Query("ac") String authCode);

    @GET("/quote/ah")
    AHShares AHShares(@Header("specialServer") String server, @Query("lt") int licenseType,
                      @Query("lang") String language, @Query("ac") String authCode);

    @GET("/ind.aspx")
    Industries Industries(@Header("specialServer") String server, @Query("mp") String mp, @Query("ac") String authCode);

    /**
     * The company-information calls all share ci.aspx: the "t" value picks the report and the
     * return type decides how the reply is parsed, while "pc" names the company and "lg" the
     * charset.
     */
    @GET("/ci.aspx")
    CoInfoProfile CoInfoProfile(@Header("specialServer") String server, @Query("t") String type, @Query("pc") String code,
                                @Query("lg") String charset, @Query("ac") String authCode);

    /**
     * This and the next two calls also send a reporting period as "pd".
     */
    @GET("/ci.aspx")
    CoInfoPLs CoInfoPLs(@Header("specialServer") String server, @Query("t") String type, @Query("pc") String code,
                        @Query("lg") String charset, @Query("pd") String period, @Query("ac") String authCode);

    @GET("/ci.aspx")
    CoInfoBalances CoInfoBalances(@Header("specialServer") String server, @Query("t") String type, @Query("pc") String code,
                                  @Query("lg") String charset, @Query("pd") String period, @Query("ac") String authCode);

    @GET("/ci.aspx")
    CoInfoCashflows CoInfoCashflows(@Header("specialServer") String server, @Query("t") String type, @Query("pc") String code,
                                    @Query("lg") String charset, @Query("pd") String period, @Query("ac") String authCode);

    @GET("/ci.aspx")
    CoInfoDividends CoInfoDividends(@Header("specialServer") String server, @Query("t") String type, @Query("pc") String code,
                                    @Query("lg") String charset, @Query("ac") String authCode);

    @GET("/ci.aspx")
    CoInfoRelates CoInfoRelates(@Header("specialServer") String server, @Query("t") String type, @Query("pc") String code,
                                @Query("lg") String charset, @Query("ac") String authCode);

    /**
     * Uses ci.aspx without a company code, paging with page and size; DividendsRequest passes
     * "dra" as its type.
     */
    @GET("/ci.aspx")
    Dividends Dividends(@Header("specialServer") String server, @Query("t") String type, @Query("page") int page,
                        @Query("size") int size, @Query("lg") String charset, @Query("ac") String authCode);

    /**
     * The news calls send a locale as "lang" and no auth code.
     */
    @GET("/news/list")
    Newses NewsList(@Header("specialServer") String server, @Query("page") int page, @Query("size") int size,
                    @Query("type") String newsType, @Query("lang") String locale);

    /**
     * Same paging as the news list, filtered by stock code instead of news type.
     */
    @GET("/news/company")
    Newses NewsList_Company(@Header("specialServer") String server, @Query("page") int page, @Query("size") int size,
                            @Query("code") String stockCode, @Query("lang") String locale);

    /**
     * A single article is still parsed as a Newses array.
     */
    @GET("/news/detail")
    Newses Newses(@Header("specialServer") String server, @Query("id") String newsId, @Query("lang") String locale);
}
