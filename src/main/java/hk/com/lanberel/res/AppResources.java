package hk.com.lanberel.res;

import hk.com.lanberel.res.R;

/** Resource ids under the names the code reads them by; each is the aapt id of the same name. */
public class AppResources {
}
