/*
 * Fills a URL format's first two %s slots with a product code and a delay type. getDefault lazily
 * creates one shared instance, while the public constructor allows independent ones. All three
 * fields start empty, so the setters must run before getChartFormatedURL.
 */
package hk.com.lanberel;

public final class ChartUrlBuilder
{
	private static ChartUrlBuilder instance;
    private String urlFormat;
    private String productCode;
    private String delayType;
	
    static {
    	ChartUrlBuilder.instance = null;
    }
    
    public ChartUrlBuilder() {
        this.urlFormat = "";
        this.productCode = "";
        this.delayType = "";
    }
	
    // Methods
	public final void setURLFormat(final String urlFormat) {
        this.urlFormat = urlFormat;
    }
    
    public final void setProductCode(final String productCode) {
        this.productCode = productCode;
    }
    
    public final void setDelayType(final String delayType) {
        this.delayType = delayType;
    }
    
    public static ChartUrlBuilder getDefault() {
        if (ChartUrlBuilder.instance == null) {
            ChartUrlBuilder.instance = new ChartUrlBuilder();
        }
        return ChartUrlBuilder.instance;
    }
    
    /**
     * With the format "%s_%s_%s", product "0005" and delay "D", this returns "0005_D_%s". A format
     * with more than three specifiers throws a missing-argument exception.
     */
    public final String getChartFormatedURL() {
        // The third placeholder is kept as "%s" for a later format pass
        return String.format(this.urlFormat, this.productCode, this.delayType, "%s");
    }
}
