package hk.com.lanberel.resources;

/** The adapters' name for the trading app's resource holder. */
public class ResourceIds extends hk.com.lanberel.res.AppResources {
}
