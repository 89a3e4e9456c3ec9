package hk.com.lanberel.resources;

/** The adapters' name for the trading app's resource holder. */
public class ResourceIds extends hk.com.lanberel.res.AppResources {
    /** Imported by name (ResourceIds.StringIds) in the price and watchlist managers. */
    public static class StringIds extends hk.com.lanberel.res.AppResources.StringIds {
    }
}
