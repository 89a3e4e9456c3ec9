/*
 * Extends the RoboSpice manager to quiet its logging and to turn request failures into text for
 * display. failedDescriptionByException checks a failure in order. Network and no-network errors
 * map to a localized message, and a RetrofitError cause maps to the response body read as a
 * string. Anything else gives the exception's localized message, and a null result becomes an
 * empty string.
 */
package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import android.util.Log;

import roboguice.util.temp.Ln;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

import retrofit.RetrofitError;

public class BaseSpiceManager extends SpiceManager {

    public BaseSpiceManager(Class<? extends SpiceService> spiceService) {
        super(spiceService);
        // Limits the library's Ln logger to errors only.
        Ln.getConfig().setLoggingLevel(Log.ERROR);

    }

    public String failedDescription(SpiceException spiceException) {
        // "-1" comes back only if the static lookup throws; the lookup itself answers a null
        // failure with an empty string.
        String des = "-1";

        try {
            des = failedDescriptionByException(spiceException);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return des;
    }

    public static String failedDescriptionByException(Throwable spiceException) {
        String des = "";
        if(spiceException==null) {
            return des;
        }

        try {
            if ((spiceException instanceof NetworkException || spiceException instanceof NoNetworkException)) {
                return AndroidUtils.getGlobalContext().getString(AppResources.StringIds.networkErrorMessage);
            }

            if (spiceException.getCause() != null && spiceException.getCause() instanceof RetrofitError) {
                Object error = ((RetrofitError) spiceException.getCause()).getBodyAs(String.class);
                des = error != null ? error.toString() : "";
            } else {
                des = spiceException.getLocalizedMessage();
            }

        } catch (Exception e) {
            // A failure while reading the body or the string resource leaves des at whatever it
            // held before, often empty.
            e.printStackTrace();
        }

        des = des == null ? "" : des;

        return des;
    }
}
