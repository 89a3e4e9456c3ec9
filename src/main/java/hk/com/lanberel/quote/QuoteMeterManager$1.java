package hk.com.lanberel.quote;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.com.lanberel.ExtendedApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

final class QuoteMeterManager$1 implements Callback {
    final QuoteMeterManager manager;
    final int usageType;

    QuoteMeterManager$1(QuoteMeterManager manager, int usageType) {
        this.manager = manager;
        this.usageType = usageType;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        ExtendedApplication.getInstance().postOnMainThread(0L, new QuoteMeterManager$1$3(this));
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        } else {
            try {
                JSONObject object = new JSONObject(new String(response.body().bytes(), "UTF-8"));
                ArrayList<String> okSymbols = new ArrayList<>();
                ArrayList<String> failedSymbols = new ArrayList<>();

                try {
                    Iterator<String> iterator = object.keys();

                    while (iterator.hasNext()) {
                        try {
                            String symbol = iterator.next();
                            String responseStr = ((JSONObject) object.get(symbol)).getString("response");
                            if (!responseStr.equals("OK") && !responseStr.equals("OK1")) {
                                new StringBuilder("responseStr : ").append(responseStr).append("1").append(symbol);
                                failedSymbols.add(symbol);
                                continue;
                            }
                            new StringBuilder("responseStr : ").append(responseStr).append("0").append(symbol);
                            okSymbols.add(symbol);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                String firstResponse = "";
                try {
                    firstResponse = okSymbols.size() > 0 ? object.getJSONObject(okSymbols.get(0)).getString("response") : "";
                } catch (Throwable e) {
                }

                boolean noQuota = QuoteMeterManager.isQuotaBlocked(firstResponse);
                String status = noQuota ? "D" : "S";
                new StringBuilder("noQuotaLeftForRequestWithResponseObject ").append(noQuota).append(" ").append(firstResponse);
                if (manager.usageCallback != null) {
                    ExtendedApplication.getInstance().postOnMainThread(0L, new QuoteMeterManager$1$1(this, status, okSymbols, failedSymbols));
                }
            } catch (Exception e) {
                new StringBuilder("checkUsage : QuoteMeterManager ").append(e.getMessage());
                e.printStackTrace();
                ExtendedApplication.getInstance().postOnMainThread(0L, new QuoteMeterManager$1$2(this));
            }

        }
    }
}
