package hk.com.lanberel.res;

/** The market-info dialogs' name for the trading app's resource holder. */
public class CommonResources extends AppResources {
}
