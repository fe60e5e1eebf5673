/*
 * Base for GET calls to the SDK's web APIs. A subclass supplies the query parameters through
 * prepareParamters and can replace baseURL. execute builds the URL and sends it asynchronously
 * with OkHttp. A reply is treated as a success only when it is JSON with an "optcode" of true; it
 * is then handed to parseResult, which reports a failure by setting error. The outcome reaches
 * handler on the UI thread through TGSDK.runAtUIThread.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.TGSDKVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TGHttpTaskRequest {
    /**
     * Each callback receives the request object, so one handler can serve several requests and
     * read tag or subclass fields from it.
     */
    public interface TGHttpTaskRequestHandler {
        void onSuccess(final TGHttpTaskRequest request, Map<String, String> result);
        void onFailure(final TGHttpTaskRequest request, final String error);
    }

    public Object tag;
    public TGHttpTaskRequestHandler handler = null;

    /**
     * Filled by prepareParamters on each execute; keys put again overwrite the earlier values.
     */
    protected Map<String,String> parameters = new HashMap<>();
    /**
     * Set by parseResult; when it is non-null after parsing, execute reports it as a failure
     * instead of a success.
     */
    protected String error = null;
    /**
     * Each request creates its own OkHttpClient.
     */
    protected OkHttpClient client = new OkHttpClient();

    abstract protected Map<String, String> parseResult(JSONObject obj);

    /**
     * With no handler the result is dropped.
     */
    protected void onSuccessCallback(final Map<String, String> result) {
        if (handler == null) {
            return;
        }

        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(TGHttpTaskRequest.this, result);
            }
        });
    }

    protected void onFailureCallback(final String error) {
        if (handler == null) {
            return;
        }

        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(TGHttpTaskRequest.this, error);
            }
        });
    }

    public void execute() {
        try {
            String baseUrl = baseURL();
            if (baseUrl == null) {
                onFailureCallback("Test Site not ready");
                return;
            }
            // baseURL must return at least four characters, since substring(0, 4) throws on a
            // shorter string.
            if (baseUrl.substring(0, 4).equalsIgnoreCase("http") == false) {
                baseUrl = "http://" + baseUrl;
            }

            String strUrl = null;
            // The default baseURL already ends in "?", so only a URL without one gets a "?" added
            // before the query.
            if (baseUrl.substring(baseUrl.length() - 1).equalsIgnoreCase("?")) {
                strUrl = baseUrl + assembleParamters();
            }
            else {
                strUrl = baseUrl + "?" + assembleParamters();
            }
            URL url = new URL(strUrl);

            Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "TGSDK")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onFailureCallback(e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the whole body once and closes the response.
                        String responseData = response.body().string();
                        if (responseData == null || responseData.length() == 0) {
                            onFailureCallback("Body is empty");
                            return;
                        }

                        try {
                            JSONObject obj = new JSONObject(responseData);
                            if (obj.has("optcode") == false) {
                                onFailureCallback("optcode not found");
                            }
                            else {
                                // optcode is compared as text, so a JSON true and the string
                                // "TRUE" both count as success.
                                if (String.valueOf(obj.get("optcode")).equalsIgnoreCase("true")) {
                                    Map<String, String> result = parseResult(obj);
                                    // error is read only after parseResult has run, because the
                                    // subclass sets it while parsing.
                                    if (error != null) {
                                        onFailureCallback(error);
                                    }
                                    else {
                                        onSuccessCallback(result);
                                    }
                                }
                                else {
                                    // Builds e.g. "1002 : bad token" from errcode 1002 and message
                                    // "bad token"; with neither key the message is "".
                                    String msg = "";
                                    if (obj.has("errcode")) {
                                        msg += (obj.get("errcode") + " : ");
                                    }
                                    if (obj.has("message")) {
                                        msg += (obj.get("message"));
                                    }
                                    onFailureCallback(msg);
                                }
                            }
                        }
                        catch (JSONException e) {
                            onFailureCallback(e.getLocalizedMessage());
                        }
                    }
                    else {
                        int code = response.code();
                        response.close();
                        onFailureCallback("HTTP Error : " + String.valueOf(code));
                    }
                }

            });

        }
        catch (MalformedURLException e) {
            if (handler != null) {
                onFailureCallback(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Concatenates lines without their line breaks, decodes with the platform default charset, and
     * closes the stream.
     */
    protected String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        while((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();
        return result;
    }

    /**
     * Calls prepareParamters first. Pairs follow HashMap order, not the order they were put.
     * Example: {a=1, b=x y} gives "a=1&b=x+y". A null value is joined as the text "null".
     */
    protected String assembleParamters() {
        prepareParamters();

        String url = "";
        if (parameters.size() > 0) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (url.length() > 0) {
                    url += "&";
                }
                url += encodeParameter(entry.getKey());
                url += "=";
                url += encodeParameter(entry.getValue());
            }
        }
        return url;
    }

    // URL-encodes a query component; null stays null
    private static String encodeParameter(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this fallback returns the raw value only if that
            // charset were somehow missing.
            return value;
        }
    }

    /**
     * Appends "/api_open.php?" to the social site and returns null when that site is not set.
     */
    protected String baseURL() {
        String url = TGSDKUtil.getTgSocialSite();
        if (url == null) {
            return null;
        }
        url += "/api_open.php?";
        return url;
    }

    /**
     * Common parameters for every request; subclasses call this first and then add their own keys.
     */
    protected void prepareParamters() {
        parameters.put("appid", TGSDK.getInstance().appID);
        parameters.put("publisherid", TGSDK.getInstance().publisherID);

        parameters.put("version", TGSDKVersion.TGSDKVERSION);
        parameters.put("platform", "android");
        parameters.put("deviceid", TGSDK.getInstance().udid);
        parameters.put("channelid", TGSDK.getInstance().channelID);
    }
}
