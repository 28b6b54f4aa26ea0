package com.android.adcdn.sdk.kit.controller;

/**
 * Finds a network's adapter by reflection, so that only the networks built into the app are
 * used.
 */
public class ControllerImpTool {

    public static String getSplashAdControllerImp(String markName) {
        return "com.android.adcdn.sdk.thirdparty." + markName + ".SplashAdControllerImp";
    }

    /**
     * A new instance of the class, or null when it is not in the build.
     */
    public static Object getClassInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getClassInstanceInit(String markName) {
        return getClassInstance(getSplashAdControllerImp(markName));
    }
}
