package hk.lanberel.ketradepro;

import hk.lanberel.ketradepro.R;

/** Resource ids under the names the code reads them by; each is the aapt id of the same name. */
public class AppResources {
}
