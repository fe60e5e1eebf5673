/*
 * Sends a counter JSON string as a POST body to api_client.php on the counter site. It reports
 * through the base class callbacks only whether the HTTP status was a success, with a null result.
 * The query parameter and result parsing hooks are left empty here. counterID reads the same
 * string, parsed once and cached.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TGCounterRequest extends TGHttpTaskRequest {
    public int id = 0;
    public String counter = null;
    public boolean needRetry = true;

    /**
     * Filled on the first getCounter call and reused afterwards, so later changes to counter are
     * not seen by counterID.
     */
    private JSONObject counterObj = null;

    protected @Override String baseURL() {
        String url = TGSDKUtil.getTgCounterSite();
        if (url != null) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            if (url.endsWith("/")) {
                url += "api_client.php";
            }
            else {
                url += "/api_client.php";
            }

        }
        return url;
    }

    protected @Override void prepareParamters() { }

    protected @Override Map<String, String> parseResult(JSONObject object) { return null; }

    /**
     * Replaces the base GET flow: counter is sent as-is as the request body, and no query string
     * is built.
     */
    public @Override void execute() {
        try {
            String strUrl = baseURL();
            if (strUrl == null) {
                onFailureCallback("Test site not ready");
                return;
            }

            URL url = new URL(strUrl);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, counter);
            Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "TGSDK")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();
            // enqueue runs the call on OkHttp's threads; the callbacks pass results to the UI
            // thread through the base class.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onFailureCallback(e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is never read, so the response is closed at once; the status code
                    // is still available afterwards.
                    response.close();
                    if (response.isSuccessful()) {
                        onSuccessCallback(null);
                    }
                    else {
                        onFailureCallback("HTTP Error : " + String.valueOf(response.code()));
                    }
                }

            });

        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            onFailureCallback(e.getLocalizedMessage());
        }
    }

    /**
     * Throws JSONException if counter is not a JSON object text.
     */
    public JSONObject getCounter() throws JSONException {
        if (counterObj == null) {
            counterObj = new JSONObject(counter);
        }
        return counterObj;
    }
    /**
     * Returns "" when the key is missing or the counter cannot be parsed.
     */
    public String counterID() {
        String cid = "";
        try {
            JSONObject obj = getCounter();
            if (obj.has("counterid")) {
                cid = obj.getString("counterid");
            }
        } catch (JSONException e) { }

        return cid;
    }
}
