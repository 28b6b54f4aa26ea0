/*
 * Loads a splash ad by walking the placement list the SDK holds for the view's ad id. It tries one
 * ad network entry at a time and moves to the next on failure, timeout, a missing adapter or an
 * exceeded play or frequency cap. reloadAd starts the walk; when no list is cached yet, a
 * CheckThread messages mHandler, which retries. Each attempt builds an ADIntent, gets that
 * network's controller from ControllerImpTool and forwards its callbacks to the view's listener.
 * The callbacks share spInfo, isExpo, isClick and adLiveSeconds, and spAnalyze persists spInfo
 * into a capped "SP_analyze" list before UpdataUtil.httpRequestSpAnalyze is called.
 */
package com.android.adcdn.sdk.kit.controller.viewcontrol;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.adcdn.sdk.http.Constant;
import com.android.adcdn.sdk.http.UpdataUtil;
import com.android.adcdn.sdk.kit.ad.splash.AdcdnSplashView;
import com.android.adcdn.sdk.kit.controller.Config;
import com.android.adcdn.sdk.kit.controller.ControllerImpTool;
import com.android.adcdn.sdk.kit.helper.ADIntent;
import com.android.adcdn.sdk.kit.helper.IADMobGenConfiguration;
import com.android.adcdn.sdk.kit.helper.IADMobGenSplashAdController;
import com.android.adcdn.sdk.kit.init.AdcdnMobSDK;
import com.android.adcdn.sdk.kit.widget.BaseSplashView;
import com.android.adcdn.sdk.kit.widget.CheckThread;
import com.android.adcdn.sdk.utils.AdcdnLogTool;
import com.android.adcdn.sdk.utils.CalendarUtil;
import com.android.adcdn.sdk.utils.CarOnlyIdUtils;
import com.android.adcdn.sdk.utils.SDKUtil;
import com.android.adcdn.sdk.utils.SPUtilsTJ;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * reloadAd does nothing until setView has supplied a view that is not destroyed, and the other
 * paths read splashView without a null check.
 */
public class SplashConfig extends Config<AdcdnSplashView> {

    private AdcdnSplashView splashView;
    private CountDownTimer timer;
    private ImageView imageView;
    private IADMobGenSplashAdController controller;
    private TextView skipButton;
    private TextView adLogo;
    /**
     * Runs the delayed dismissal for openadLive "0" ads; its pending callbacks are cleared before
     * each network load, on show and on dismissal.
     */
    private Handler handler = new Handler();

    private Map<String, IADMobGenSplashAdController> mobGenSplashAdControllerMap =
            new ConcurrentHashMap<String, IADMobGenSplashAdController>();
    private JSONObject jsonObject;
    private JSONArray adList;
    private Long currentTime;
    private boolean isCheckChanel = false;
    private boolean hasAD = false;
    private int hasAdIndex = 0;
    private BaseSplashView baseSplashView;
    private long sourceTimeOut = 2000L;//渠道请求超时时间
    private int priority = 0;//渠道权重
    private int priorityNext = 0;
    /**
     * Shared by the daily and hourly caps, so both units count under the same key for a network;
     * switching a network's frequencyUnit keeps its count until one of the resets clears it.
     */
    private String sKey = "Splash";

    public SplashConfig(IADMobGenConfiguration configuration) {
        super(configuration);

    }

    @Override
    public void setView(AdcdnSplashView view) {
        this.splashView = view;
    }

    /**
     * This tears down the current controller and starts a fresh load. When the
     * placement list is not available yet, a CheckThread is started with mHandler, and its
     * messages restart loading.
     */
    public void reloadAd() {
        try {
            if (splashView == null || splashView.isDestroy()) {
                return;
            }
            // Destroys the previous network's ad before a new controller replaces the field.
            destroyAll();
            adList = SDKUtil.getInstance().getAdPlace(splashView.getAdId());
            if (adList != null && adList.length() > 0) {
                // Starts at the index returned by getSplashCount rather than at 0; loadAd wraps to
                // 0 after the end of the list.
                loadAd(SDKUtil.getInstance().getSplashCount());
                SDKUtil.getInstance().refreshConfig(adList, SDKUtil.getInstance().getSplashCount());
            } else {
                checkThread = new CheckThread(mHandler, splashView.getActivity(), splashView.getAdId());
                checkThread.start();
            }
        } catch (Exception e) {
            // Exceptions from fetching the list or starting the load are reported as 9909; those
            // thrown inside loadAd are caught there and never reach this handler.
            if (splashView.getListener() != null) {
                splashView.getListener().onADFailed("9909", "get ad error");
            }
        }

    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    adList = SDKUtil.getInstance().getAdPlace(splashView.getAdId());
                    loadAd(SDKUtil.getInstance().getSplashCount());
                }
            });
        }
    };

    /**
     * 1-based count of network loads started by this object, sent as request_times; neither it nor
     * requestCount is reset by reloadAd.
     */
    private int indexCountType = 1;
    /**
     * Counts entries tried, skipped ones included, because it is incremented before any skip
     * check; once it exceeds the list length the load fails with 9907.
     */
    private int requestCount = 0;
    /**
     * The analytics record for the current attempt, shared with the callbacks and passed to
     * spAnalyze.
     */
    private HashMap<String, Object> spInfo = new HashMap<>();

    /**
     * Tries the entry at index and recurses with index + 1 whenever that entry is skipped or its
     * network fails or times out. Example with 3 entries starting at 2: it tries 2 (requestCount
     * 1), wraps through loadAd(3) to 0 (2), tries 1 (3), and then entry 2 again makes requestCount
     * 4, which exceeds 3 and ends with 9907.
     */
    private void loadAd(final int index) {
        // "request" stays "0" only when no placement list can be obtained.
        spInfo.clear();
        spInfo.put("request", "0");
        // With an empty list, setSpConfig is called and the list is read once more before the load
        // gives up with 9908.
        if (adList == null || adList.length() <= 0) {
            SDKUtil.getInstance().setSpConfig();
            adList = SDKUtil.getInstance().getAdPlace(splashView.getAdId());
        }
        try {
            if (adList != null && adList.length() > 0) {
                spInfo.put("request", "1");
                // Past the end the walk wraps to the first entry without counting, since
                // requestCount is only incremented in the other branch.
                if (index + 1 > adList.length()) {
                    isCheckChanel = true;
                    loadAd(0);
                } else {
                    requestCount++;
                    if (requestCount > adList.length()) {
                        if (splashView.getListener() != null) {
                            AdcdnLogTool.show("onADFailed_9907-no available ad error");
                            splashView.getListener().onADFailed("9907", "no available ad error");
                        }
                        spInfo.put("err_code", "9907");
                        spInfo.put("err_msg", "no available ad error");
                        spAnalyze(spInfo, null, false);
                        UpdataUtil.instance().httpRequestSpAnalyze();
                        return;
                    }
                    // A missing key or a non-numeric value in an entry throws here or in the reads
                    // below; the catch at the end only logs and reports it, so no onADFailed
                    // reaches the listener and the walk stops.
                    jsonObject = adList.getJSONObject(index);
                    String str = jsonObject.getString("markName");
                    // Returns null when that network's SDK is not in the build, and the entry is
                    // skipped.
                    Object controllerImp = ControllerImpTool.getClassInstanceInit(str);
                    if (controllerImp == null) {
                        AdcdnLogTool.show(str + "'s sdk is not compile");
                        loadAd(index + 1);
                        return;
                    }
                    sourceTimeOut = jsonObject.getLong("sdkTimeOut");
                    priority = jsonObject.getInt("priority");
                    jsonObject.getString("scenes");
                    long playMax = Long.valueOf(jsonObject.getString("playMax"));
                    long playNow = Long.valueOf(jsonObject.getString("playNow"));
                    // playMax 0 means no cap; for example, playMax "5" with playNow "5" skips the
                    // entry.
                    if (playMax != 0 && playNow >= playMax) {
                        loadAd(index + 1);
                        return;
                    }
                    String frequencyMax = jsonObject.getString("frequencyMax");
                    String frequencyUnit = jsonObject.getString("frequencyUnit");
                    // Daily cap per network, where frequencyMax "0" means none. The counter key is
                    // markName + "Splash". Each network has its own date stamp, and on a date
                    // change its counter is cleared. The count goes up before loading, so it counts
                    // requests, not shows. Example: with frequencyMax "3", the 4th request on the
                    // same day is skipped.
                    if ("day".equals(frequencyUnit) && !"0".equals(frequencyMax)) {
                        String adcdn_today = SPUtilsTJ.getString(splashView.getActivity(), "adcdn_todaySplash" + str, "");
                        if (!TextUtils.isEmpty(adcdn_today)) {
                            if (!CalendarUtil.getDateTimeNow(CalendarUtil.STR_FORMAT_DATE).equals(adcdn_today)) {
                                SPUtilsTJ.remove(splashView.getActivity(), "adcdn_todaySplash" + str);
                                SPUtilsTJ.remove(splashView.getActivity(), str + sKey);
                            }
                        }
                        SPUtilsTJ.put(splashView.getActivity(), "adcdn_todaySplash" + str, CalendarUtil.getDateTimeNow(CalendarUtil.STR_FORMAT_DATE));
                        long nowCount = SPUtilsTJ.getLong(splashView.getActivity(), str + sKey, 0);

                        if (nowCount >= Long.valueOf(frequencyMax)) {
                            loadAd(index + 1);
                            return;
                        }

                        SPUtilsTJ.put(splashView.getActivity(), str + sKey, 1 + nowCount);

                    } else if ("hour".equals(frequencyUnit) && !"0".equals(frequencyMax)) {
                        // Hourly cap. The network's adcdn_hourSplash stamp is written when an
                        // hour's count starts, and the count starts again after 3600 seconds.
                        long adcdn_hour = SPUtilsTJ.getLong(splashView.getActivity(), "adcdn_hourSplash" + str, 0L);
                        if (adcdn_hour != 0L) {
                            // Setting adcdn_hour to 0 after clearing makes the next step write a
                            // fresh stamp for this request.
                            if (CalendarUtil.secondsBetween(System.currentTimeMillis(), adcdn_hour) > 3600) {
                                SPUtilsTJ.remove(splashView.getActivity(), "adcdn_hourSplash" + str);
                                SPUtilsTJ.remove(splashView.getActivity(), str + sKey);
                                adcdn_hour = 0L;
                            }
                        }
                        if (adcdn_hour == 0L) {
                            SPUtilsTJ.put(splashView.getActivity(), "adcdn_hourSplash" + str, System.currentTimeMillis());
                        }
                        long nowCount = SPUtilsTJ.getLong(splashView.getActivity(), str + sKey, 0);
                        // Example: with frequencyMax "2", the first two requests in an hour raise
                        // the count to 1 and then 2, and the third is skipped.
                        if (nowCount >= Long.valueOf(frequencyMax)) {
                            loadAd(index + 1);
                            return;
                        }
                        SPUtilsTJ.put(splashView.getActivity(), str + sKey, 1 + nowCount);
                    }

                    adIntent = new ADIntent();
                    adIntent.setAppId(jsonObject.getString("third_app_id"));
                    adIntent.setSdkName(jsonObject.getString("markName"));
                    if (adIntent == null) {
                        loadAd(index + 1);
                        return;
                    }
                    adIntent.setAdPlaceId(jsonObject.getString("third_plc_id"));
                    adIntent.setAdapter_id(jsonObject.getString("adapter_id"));
                    adIntent.setSource_id(jsonObject.getString("source_id"));
                    adIntent.setOpenadLive(jsonObject.getString("openadLive"));
                    adIntent.setStyle_id(jsonObject.getString("style_id"));
                    adIntent.setAgent_id(jsonObject.getString("agent_id"));
                    adIntent.setDeveloper_id(jsonObject.getString("developer_id"));
                    adIntent.setPlayNow(jsonObject.getString("playNow"));
                    adIntent.setControlId(splashView.getAdId());
                    adIntent.setRequest_times(indexCountType);
                    // isAdd true appends a new stored record for this attempt; later calls with
                    // isAdd false replace that last record.
                    spAnalyze(spInfo, adIntent, true);

                    controller = (IADMobGenSplashAdController) ControllerImpTool.getClassInstance(ControllerImpTool.getSplashAdControllerImp(str));

                    if (controller == null) {
                        loadAd(index + 1);
                        return;
                    }
                    // The controller builds its own container, which replaces whatever the splash
                    // view held, including a previous network's container.
                    RelativeLayout relativeLayout = controller.createSplashContainer(splashView, true);
                    if (relativeLayout == null) {
                        loadAd(index + 1);
                        return;
                    } else {
                        splashView.removeAllViews();
                        splashView.addView(relativeLayout);
                    }
                    hasAD = false;
                    hasAdIndex = index;
                    // Drops any delayed dismissal left from an earlier ad so it cannot fire during
                    // this one.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (controller != null) {

                        // Reset before each network load so that exposure and click are recorded
                        // at most once per attempt and ad_live starts from 0.
                        spInfo.put("add_time", "" + System.currentTimeMillis());
                        spInfo.put("exposure", "0");
                        isExpo = false;
                        isClick = false;
                        adLiveSeconds = 0;

                        // The callbacks capture index, so a failure or timeout continues from the
                        // entry after this one; they read the fields adIntent and spInfo, which a
                        // later attempt replaces.
                        controller.loadAd(splashView, relativeLayout, adIntent, new ADMobGenCallBack(splashView, adIntent, false) {

                            @Override
                            public void onFailed(String nid, String message) {
                                loadAd(index + 1);
                                if (AdcdnLogTool.isDeBugEnable)
                                    AdcdnLogTool.show("splash-onFailed(" + (index + 1) + "): " + nid + "; " + message);
                            }

                            @Override
                            public void onSucceed() {
                                if (AdcdnLogTool.isDeBugEnable)
                                    AdcdnLogTool.show("splash-onSucceed(" + index + "): " + adIntent.getSdkName());
                            }

                            @Override
                            public void onAdShow() {
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                // Records the show time for this ad id, then bumps playNow only on
                                // adIntent; the playMax check in loadAd reads the list entry's own
                                // value.
                                SDKUtil.getInstance().setAdShowTime(adIntent.getControlId(), SDKUtil.SP_Splash, System.currentTimeMillis());
                                adIntent.setPlayNow((Long.valueOf(adIntent.getPlayNow()) + 1) + "");
                                if (splashView.getListener() != null) {
                                    splashView.getListener().onADPresent();
                                }
                                // For openadLive "0" the splash is ended here: the loading view is
                                // hidden on the UI thread and onADDismissed follows 500 ms later,
                                // without the analytics upload that onAdDismissed makes for other
                                // values.
                                if (adIntent.getOpenadLive() != null && "0".equals(adIntent.getOpenadLive()) && handler != null) {
                                    if (splashView.getActivity() != null) {
                                        splashView.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                splashView.dismissLoad();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (splashView.getListener() != null) {
                                                            splashView.getListener().onADDismissed();
                                                        }
                                                    }
                                                }, 500);
                                            }
                                        });
                                    }
                                }
                                // The first show fills the network identifiers into spInfo and
                                // marks exposure; isExpo keeps a repeated show or a later
                                // onAdExposure from doing it again.
                                if (spInfo != null && !isExpo && adIntent != null) {
                                    spInfo.put("third_plc_id", adIntent.getAdPlaceId());
                                    if (splashView.getActivity() != null)
                                        spInfo.put("network_type", SDKUtil.getInstance().getNetworkState(splashView.getActivity()));
                                    spInfo.put("source_id", adIntent.getSource_id());
                                    spInfo.put("developer_id", adIntent.getDeveloper_id());
                                    spInfo.put("adapter_id", adIntent.getAdapter_id());
                                    spInfo.put("agent_id", adIntent.getAgent_id());
                                    spInfo.put("style_id", adIntent.getStyle_id());
                                    spInfo.put("request_times", "" + adIntent.getRequest_times());
                                    spInfo.put("exposure", "1");
                                    isExpo = true;
                                }
                            }

                            @Override
                            public void onAdClick() {
                                AdcdnLogTool.show("onADClicked");
                                // Only the first click is recorded in spInfo, but the listener is
                                // told of every click.
                                if (spInfo != null && !isClick && adIntent != null) {
                                    spInfo.put("third_plc_id", adIntent.getAdPlaceId());
                                    if (splashView.getActivity() != null)
                                        spInfo.put("network_type", SDKUtil.getInstance().getNetworkState(splashView.getActivity()));
                                    spInfo.put("source_id", adIntent.getSource_id());
                                    spInfo.put("developer_id", adIntent.getDeveloper_id());
                                    spInfo.put("adapter_id", adIntent.getAdapter_id());
                                    spInfo.put("agent_id", adIntent.getAgent_id());
                                    spInfo.put("style_id", adIntent.getStyle_id());
                                    spInfo.put("request_times", "" + adIntent.getRequest_times());
                                    spInfo.put("click", "1");
                                    isClick = true;
                                }
                                if (splashView.getListener() != null) {
                                    splashView.getListener().onADClicked();
                                }
                            }

                            @Override
                            public void onAdDismissed() {
                                // Only ads whose openadLive is not "0" report here: ad_live from
                                // onTime and close_type "4", then spAnalyze with isAdd false
                                // overwrites this attempt's stored record before spInfo is cleared
                                // and the upload is requested.
                                if (spInfo != null && adIntent != null && adIntent.getOpenadLive() != null && !"0".equals(adIntent.getOpenadLive())) {
                                    spInfo.put("ad_live", "" + adLiveSeconds);
                                    spInfo.put("close_type", "4");
                                    spAnalyze(spInfo, adIntent, false);
                                    spInfo.clear();
                                    UpdataUtil.instance().httpRequestSpAnalyze();
                                }
                                if (splashView.getListener() != null) {
                                    splashView.getListener().onADDismissed();
                                }
                                if (handler != null) handler.removeCallbacksAndMessages(null);
                                AdcdnLogTool.show("onADDismissed");
                            }

                            @Override
                            public void moniter() {
                                if (splashView.getListener() != null) {
                                    splashView.getListener().moniter();
                                }
                            }

                            @Override
                            public void onAdExposure() {

                                // Exposure without a preceding show only sets the flag and
                                // "exposure", without the network_type and request_times fields
                                // that onAdShow adds.
                                if (spInfo != null && !isExpo && adIntent != null) {
                                    spInfo.put("exposure", "1");
                                    isExpo = true;
                                }
                            }

                            @Override
                            public void onTime(long time) {
                                // Milliseconds to whole seconds; for example, 3500 becomes 3.
                                adLiveSeconds = time / 1000;
                            }

                            @Override
                            public void onRePonse() {

                            }

                            @Override
                            public void onTimeOut() {
                                if (handler == null) return;
                                // Timeout cancels this network's controller, so that it reports
                                // nothing later, and the next entry is tried.
                                hasAD = true;
                                //渠道请求超时
                                AdcdnLogTool.show("splash--------渠道请求超时走下一个");
                                destroyAll();
                                loadAd(index + 1);
                            }
                        });
                        // Counted as soon as the load is started, whatever its outcome.
                        indexCountType++;
                    }
                }
            } else {
                // Reached only when no placement list exists even after setSpConfig.
                if (splashView.getListener() != null) {
                    AdcdnLogTool.show("ADCDN ERROR: 9908 V9.0.0 - 请填写正确的PLC_ID");
                    splashView.getListener().onADFailed("9908", "请填写正确的PLC_ID");
                }
                spInfo.put("err_code", "9908");
                spInfo.put("err_msg", "请填写正确的PLC_ID");
                spAnalyze(spInfo, null, true);
                UpdataUtil.instance().httpRequestSpAnalyze();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdcdnLogTool.show(e.toString());
            UpdataUtil.instance().httpRequestException(UpdataUtil.getStackTraceInfo(e));
        }
    }

    /**
     * Entry point for teardown; it and reloadAd both go through destroyAll.
     */
    protected void destroy() {
        destroyAll();
    }

    private void destroyAll() {
        destroyView();
    }

    /**
     * Destroys and clears the current controller so that later teardown calls skip it, cancels the
     * timer and stops a running CheckThread; any exception is swallowed so teardown never throws.
     */
    private void destroyView() {
        try {
            if (controller != null) {
                controller.destroyAd();
                controller = null;
            }
            if (timer != null) {
                timer.cancel();
            }
            if (checkThread != null) {
                checkThread.stopRead();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The current attempt's request data, replaced for every entry tried and read by the
     * callbacks.
     */
    private ADIntent adIntent;

    private CheckThread checkThread;
    private boolean isExpo = false;//是否曝光
    private boolean isClick = false;//是否点击
    private long adLiveSeconds = 0;


    /**
     * Adds the common fields, then stores a snapshot of spInfo in the "SP_analyze" JSON list; the
     * snapshot is taken now, so later changes to spInfo are kept only by a later call. The list
     * holds at most 10 records: at 10 the oldest is removed, and isAdd false also drops the last
     * record so this one replaces it. Example: 10 stored with isAdd false go to 9, then 8, then 9
     * after the put. NewApi is suppressed for JSONArray.remove, which needs API 19.
     */
    @SuppressLint("NewApi")
    private HashMap<String, Object> spAnalyze(HashMap<String, Object> spInfo, ADIntent adIntent, boolean isAdd) {
        spInfo.put("app_id", AdcdnMobSDK.instance().getAppId());
        spInfo.put("system", "2");
        spInfo.put("meid", CarOnlyIdUtils.getOnlyID(AdcdnMobSDK.instance().getAdMobSdkContext()));
        spInfo.put("plc_id", splashView.getAdId());
        spInfo.put("version", Constant.VersionCode);
        spInfo.put("add_date", CalendarUtil.getDateTimeNow(CalendarUtil.STR_FORMAT_DATE));
        if (adIntent != null) {
            spInfo.put("style_id", adIntent.getStyle_id());
            spInfo.put("source_id", adIntent.getSource_id());
            spInfo.put("developer_id", adIntent.getDeveloper_id());
            spInfo.put("adapter_id", adIntent.getAdapter_id());
            spInfo.put("agent_id", adIntent.getAgent_id());
            spInfo.put("third_plc_id", adIntent.getAdPlaceId());
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(new JSONObject(spInfo));
        try {
            String json = SPUtilsTJ.getString(AdcdnMobSDK.instance().getAdMobSdkContext(), "SP_analyze", "");
            if (TextUtils.isEmpty(json)) {
                SPUtilsTJ.put(AdcdnMobSDK.instance().getAdMobSdkContext(), "SP_analyze", jsonArray.toString());
            } else {
                // Nothing is stored when the saved text is not a JSON array, because the
                // JSONException is only printed.
                JSONArray jsonArray1 = new JSONArray(json);
                if (jsonArray1 != null && jsonArray1.length() > 0) {
                    if (jsonArray1.length() >= 10) {
                        jsonArray1.remove(0);
                    }
                    if (!isAdd) {
                        jsonArray1.remove(jsonArray1.length() - 1);
                    }
                    jsonArray1.put(new JSONObject(spInfo));
                    AdcdnLogTool.show("" + jsonArray1.length());
                    SPUtilsTJ.put(AdcdnMobSDK.instance().getAdMobSdkContext(), "SP_analyze", jsonArray1.toString());
                } else {
                    // A stored empty array is overwritten with just this record, even when isAdd
                    // is false.
                    SPUtilsTJ.put(AdcdnMobSDK.instance().getAdMobSdkContext(), "SP_analyze", jsonArray.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the same map it was given, now holding the common fields.
        return spInfo;
    }
}
