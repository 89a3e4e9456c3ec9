package hk.com.lanberel.quote;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.com.lanberel.ExtendedApplication;

import java.io.IOException;

import org.json.JSONObject;

final class QuoteMeterManager$2 implements Callback {
    final QuoteMeterManager manager;

    QuoteMeterManager$2(QuoteMeterManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        ExtendedApplication.getInstance().postOnMainThread(0L, new QuoteMeterManager$2$1(this));
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if(!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        } else {
            try {
                JSONObject object = new JSONObject(new String(response.body().bytes(), "UTF-8"));
                if(manager.parseUsage(object)) {
                    String status = manager.isQuotaDepleted()?"D":"S";
                    if(manager.usageCallback != null) {
                        ExtendedApplication.getInstance().postOnMainThread(0L, new QuoteMeterManager$2$2(this, status));
                    }
                }
            } catch (Exception e) {
                new StringBuilder("checkUsage : QuoteMeterManager ").append(e.getMessage());
                e.printStackTrace();
                ExtendedApplication.getInstance().postOnMainThread(0L, new QuoteMeterManager$2$3(this));
            }

        }
    }
}
