package hk.com.lanberel.res;

import hk.com.lanberel.res.R;

/** Resource ids under the names the code reads them by; each is the aapt id of the same name. */
public class AppResources {

    public static final class IdRes {
        public static final int scannerContainer = R.id.scannerContainer;
    }

    public static final class LayoutIds {
        public static final int barcodeScanner = R.layout.barcodeScanner;
    }
}
