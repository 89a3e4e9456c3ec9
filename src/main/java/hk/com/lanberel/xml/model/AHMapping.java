/*
 * Keeps a process-wide list of HKSHMappingEntry records, downloaded from two web-service URLs, and
 * answers product-code lookups against it. Each lookup first calls the download routine, which
 * enqueues a GET for each URL whose completion flag is still false. The callbacks parse the JSON
 * reply and append entries to the shared hkshMapping list while holding its lock. Lookups scan the
 * same list under that lock, so a lookup made before the replies are handled sees an empty or
 * partial list and returns null.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.quote.HttpFetcher;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AHMapping {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AHMapping instance = new AHMapping();
    /**
     * Shared between the callbacks that add to it and the lookups that scan it; every access in
     * this class synchronizes on the list itself.
     */
    public ArrayList<HKSHMappingEntry> hkshMapping = new ArrayList<HKSHMappingEntry>();
    /**
     * Set to true only after a reply with status 0 is parsed. Until then, each lookup enqueues
     * another request for that URL, whether an earlier one failed or is still pending.
     */
    private boolean hkszDownloadCompleted = false;
    private boolean hkshDownloadCompleted = false;

    public static AHMapping getInstance() {
        return instance;
    }

    public void downloadHKSHProduct() {

            downloadHKSHProductImpl();

    }

    /**
     * hkShUrlTemplate is a format string that receives the web-service auth code as its only
     * argument.
     */
    public void downloadHKSHProductImpl() {
        if (!hkshDownloadCompleted) {
            // The auth code is fetched each time the URL is built, so a repeated request uses the
            // current code.
            String url = String.format(ExtendedApplication.hkShUrlTemplate, WebServiceAuth.getInstance().getLanberelWebServiceAuthCode());

            System.out.println("hkshMapping : " + ExtendedApplication.hkShUrlTemplate);

            try {


                // The reply is handled only in the callback below; this method does not wait for
                // or read the result.
                HttpFetcher.getInstance().enqueueGet(url,
                        new Callback() {

                            // The empty failure handler leaves the flag false, so the next lookup
                            // requests this URL again.
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A reply outside the 2xx range closes the response and throws,
                                // skipping the parse and leaving the flag false.
                                if (!response.isSuccessful()) {
                                    response.close();
                                    throw new IOException("Unexpected code " + response);
                                }
                                try {
                                    JSONObject json = new JSONObject(new String(response.body().bytes(), "UTF-8"));

                                    // Only a reply whose "sc" field is 0 is parsed, and its "rl"
                                    // array supplies one entry per element. A JSONException lands
                                    // in the catch below with the flag still false, and any
                                    // entries added before it remain in the list.
                                    if (json.getInt("sc") == 0) {
                                        JSONArray array = json.getJSONArray("rl");
                                        for (int i = 0 ; i < array.length() ; i++) {
                                            HKSHMappingEntry entry = HKSHMappingEntry.newInstance(array.getJSONObject(i));
                                            System.out.println("SHHKDownload : " + entry.ec1 + " " + entry.ec2 + entry.pc1 + " " + entry.pc2);
                                            // Each add takes the list lock separately, so a lookup
                                            // running at the same time can see only part of a
                                            // reply's entries.
                                            synchronized (hkshMapping) { hkshMapping.add(entry); }
                                        }
                                        // Set only after every element has been added, so later
                                        // calls to downloadHKSHProductImpl skip this URL.
                                        hkshDownloadCompleted = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Same flow as above with hkSzUrlTemplate. Its entries go into the same hkshMapping list.
        if (!hkszDownloadCompleted) {
            String url = String.format(ExtendedApplication.hkSzUrlTemplate, WebServiceAuth.getInstance().getLanberelWebServiceAuthCode());

            try {


                HttpFetcher.getInstance().enqueueGet(url,
                        new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (!response.isSuccessful()) {
                                    response.close();
                                    throw new IOException("Unexpected code " + response);
                                }
                                try {
                                    JSONObject json = new JSONObject(new String(response.body().bytes(), "UTF-8"));

                                    if (json.getInt("sc") == 0) {
                                        JSONArray array = json.getJSONArray("rl");
                                        for (int i = 0 ; i < array.length() ; i++) {
                                            HKSHMappingEntry entry = HKSHMappingEntry.newInstance(array.getJSONObject(i));
                                            System.out.println("SHHKDownload : " + entry.ec1 + " " + entry.ec2 + entry.pc1 + " " + entry.pc2);
                                            synchronized (hkshMapping) { hkshMapping.add(entry); }

                                        }
                                        hkszDownloadCompleted = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a code only when exchangeCode is SHA or SZA, and null otherwise. A null exchangeCode
     * throws inside the try and also yields null.
     */
    public String hkexProductCode(String productCode, String exchangeCode) {
        try {
            if (exchangeCode.equals("SHA") || exchangeCode.equals("SZA"))
                return hkexProductCode(productCode);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Triggers the download, then scans in insertion order and returns pc1 of the first entry
     * whose pc2 equals the padded input. Returns null when nothing matches or the list is still
     * empty.
     */
    public String hkexProductCode(String productCode) {
        try {
            downloadHKSHProduct();
            synchronized (hkshMapping) {
            for (int i = 0 ; i < hkshMapping.size() ; i++) {
                HKSHMappingEntry entry = hkshMapping.get(i);
                String pr = entry.getHKEXProductCodeFromSHAProductCode(productCode);
                if (pr != null)
                    return pr;
            }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public String shaProductCode(String productCode, String exchangeCode) {
        try {
            if (exchangeCode.equals("SHA") || exchangeCode.equals("SZA"))
                return shaProductCode(productCode);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Mirror of the lookup above: matches the padded input against pc1 and returns that entry's
     * pc2.
     */
    public String shaProductCode(String productCode) {
        try {
            downloadHKSHProduct();
            synchronized (hkshMapping) {
            for (int i = 0 ; i < hkshMapping.size() ; i++) {
                HKSHMappingEntry entry = hkshMapping.get(i);
                String pr = entry.getSHAProductCodeFromHKEXProductCode(productCode);
                if (pr != null)
                    return pr;
            }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
