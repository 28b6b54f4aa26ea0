/*
 * Sends the SDK's three kinds of HTTP calls to the ad server, each on a new background thread,
 * through one helper that does either a GET or a JSON POST. The config answer's data object is
 * written to SharedPreferences under SDKUtil.SP_CONFIG and then reloaded into SDKUtil's memory, so
 * the stored copy and the in-memory copy agree. Splash records are kept as one JSON array string
 * under SP_ANALYZE, and the uploaded snapshot is taken out of it only after the server answers
 * with the success code. Failures are only passed to AdcdnLogTool, so callers never hear of them.
 */
package com.android.adcdn.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.adcdn.sdk.kit.init.AdcdnMobSDK;
import com.android.adcdn.sdk.utils.AdcdnLogTool;
import com.android.adcdn.sdk.utils.SDKUtil;
import com.android.adcdn.sdk.utils.SPUtilsTJ;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls to the ad server. Each runs on a thread of its own.
 */
public class UpdataUtil {

    /**
     * Key of the stored splash records, a JSON array in text form. The upload reads it, and
     * removeSent rewrites or removes it.
     */
    private static final String SP_ANALYZE = "SP_analyze";

    private static UpdataUtil instance;

    /**
     * Made on the first call. It is synchronized so that threads racing here share one instance.
     */
    public static synchronized UpdataUtil instance() {
        if (instance == null) {
            instance = new UpdataUtil();
        }
        return instance;
    }

    /**
     * Fetches the app's placement config; on success it is stored and loaded into memory.
     */
    public void httpRequestConfig() {
        // The context and the URL are read on the caller's thread, before the worker starts.
        final Context context = AdcdnMobSDK.instance().getAdMobSdkContext();
        final String url = new Constant().getADConfig + "?app_id=" + AdcdnMobSDK.instance().getAppId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null body makes request send a GET. An answer that is not a JSON object
                    // throws and lands in the catch below.
                    JSONObject result = new JSONObject(request(url, null));
                    // optString gives "" for a missing code, so any other answer stores nothing
                    // and the config from before stays.
                    if (Constant.HTTP_CODE_SUCCESS.equals(result.optString("code"))) {
                        // This is stored before setSpConfig because that method reads the config
                        // back from preferences. apply updates the in-memory preferences at once,
                        // so the reload sees this value.
                        SPUtilsTJ.put(context, SDKUtil.SP_CONFIG, result.getJSONObject("data").toString());
                        SDKUtil.getInstance().setSpConfig();
                    }
                } catch (Exception e) {
                    AdcdnLogTool.show("config: " + e);
                }
            }
        }).start();
    }

    /**
     * Uploads the stored splash records; once the server takes them, those records are removed
     * on the main thread, where new ones are written.
     */
    public void httpRequestSpAnalyze() {
        final Context context = AdcdnMobSDK.instance().getAdMobSdkContext();
        // This exact snapshot is both the body sent and the list removeSent later takes away, so
        // records added during the upload are kept.
        final String json = SPUtilsTJ.getString(context, SP_ANALYZE, "");
        // Null or empty means nothing is stored, so no thread starts.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(request(Constant.SplashInfo, json));
                    if (Constant.HTTP_CODE_SUCCESS.equals(result.optString("code"))) {
                        // The removal is a read-modify-write of SP_ANALYZE, so it is posted to the
                        // main looper to run in turn with the writes there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                removeSent(context, json);
                            }
                        });
                    }
                } catch (Exception e) {
                    AdcdnLogTool.show("splash info: " + e);
                }
            }
        }).start();
    }

    /**
     * Takes the sent records out of what is stored now, comparing each record's JSON text and
     * removing one stored copy per sent copy. Example: sent [A, B] with stored [A, B, C] leaves
     * [C]; sent [A] with stored [A, A] leaves [A].
     */
    private void removeSent(Context context, String json) {
        try {
            JSONArray sent = new JSONArray(json);
            List<String> sentItems = new ArrayList<>();
            for (int i = 0; i < sent.length(); i++) {
                sentItems.add(sent.get(i).toString());
            }
            // The "[]" default covers a key that was removed in the meantime: nothing is left, and
            // the key is removed again.
            JSONArray stored = new JSONArray(SPUtilsTJ.getString(context, SP_ANALYZE, "[]"));
            JSONArray left = new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                // List.remove drops the first equal string and returns true, so each sent record
                // cancels only one stored copy.
                if (!sentItems.remove(stored.get(i).toString())) {
                    left.put(stored.get(i));
                }
            }
            // An empty result is removed rather than kept as "[]", so the next upload finds
            // nothing and returns early.
            if (left.length() == 0) {
                SPUtilsTJ.remove(context, SP_ANALYZE);
            } else {
                SPUtilsTJ.put(context, SP_ANALYZE, left.toString());
            }
        } catch (JSONException e) {
            AdcdnLogTool.show("splash info: " + e);
        }
    }

    /**
     * The body is built on the caller's thread, and if building it fails nothing is sent. The
     * server's answer is ignored.
     */
    public void httpRequestException(String text) {
        final JSONObject body = new JSONObject();
        try {
            body.put("app_id", AdcdnMobSDK.instance().getAppId());
            body.put("version", Constant.VersionCode);
            body.put("exception", text);
        } catch (JSONException e) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request(Constant.UPException, body.toString());
                } catch (Exception e) {
                    AdcdnLogTool.show("exception report: " + e);
                }
            }
        }).start();
    }

    /**
     * Returns the text printStackTrace would write, with the exception's class and every frame.
     */
    public static String getStackTraceInfo(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * A GET when body is null, else a POST of the JSON body; gives the answer's text.
     */
    private static String request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each limit is 10 s; a slower connect or read throws.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // With no body, the method stays at HttpURLConnection's default, GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // On an HTTP error status getInputStream throws, so the caller gets an exception
            // rather than the error text.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // The answer is decoded as UTF-8 whatever charset it names.
            return answer.toString("UTF-8");
        } finally {
            // This sits in finally so the connection is released on failure too.
            connection.disconnect();
        }
    }
}
