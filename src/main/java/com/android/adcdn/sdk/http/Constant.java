/*
 * Holds the fixed HTTP addresses, the SDK version string and a success code for the SDK's network
 * layer; most report endpoints are built by appending a path to BASEHTTPURL_SDK.
 */
package com.android.adcdn.sdk.http;

public class Constant {

    /**
     * The derived static URLs below are concatenated once, when the class initializes, so
     * reassigning this field at runtime does not change them.
     */
    public static String BASEHTTPURL_SDK = "https://sdk.adservice.example";

    /**
     * Sent as the "version" field of every splash analytics record.
     */
    public static String VersionCode = "9.0.0";

    public static String GATAPP = "https://config.adservice.example/appIdAdConfig/getApp";

    public static String gameCenter = "https://api.gamebox.example";

    public static String APPLOGINGAME = "http://game.gameportal.example/go.php";

    public String uploadStatus;

    /**
     * Instance field, so it is built from BASEHTTPURL_SDK as that value stands when each Constant
     * is constructed.
     */
    public String getADConfig = BASEHTTPURL_SDK + "/sdk/getApp";

    public static String HTTP_CODE_SUCCESS = "2000";

    public static String ADExposure = BASEHTTPURL_SDK + "/advert/adExposure";

    public static String ADClick = BASEHTTPURL_SDK + "/advert/adClick";

    public static String ADFalied = BASEHTTPURL_SDK + "/advert/adRequestFail";

    public static String PhoneInfo = BASEHTTPURL_SDK + "/phone/report";

    public static String SHOWBETTER = BASEHTTPURL_SDK + "/optimize/tactics";

    public static String GETJS = BASEHTTPURL_SDK + "/optimize/videoJs";

    public static String ADFill = BASEHTTPURL_SDK + "/advert/adFill";

    public static String JSCLICK = BASEHTTPURL_SDK + "/optimize/videoJsClickFail";

    public static String GETALLJS = BASEHTTPURL_SDK + "/optimize/multiJs";

    public static String SplashInfo = BASEHTTPURL_SDK + "/advert/adSplash";

    public static String HotFix = BASEHTTPURL_SDK + "/version/renew";

    public static String UPException = BASEHTTPURL_SDK + "/sdk/sdkException";

    public static String ENTERGAME = BASEHTTPURL_SDK + "/sdk/boxDau";

}
