/*
 * Collects device and app details once, in the constructor. The OS release and SDK level come from
 * Build, the app version code and name from UpdateApkUtil, the HarmonyOS brand and version through
 * reflection, and the model, manufacturer and supported ABIs from Build as well. toJsonString
 * serializes the result. userId starts empty and is set through setUserId before serializing.
 * toString leaves out the app version fields and cpuAbi.
 */
package com.priritor.mobile.bean;

import android.content.Context;
import android.os.Build;

import com.priritor.mobile.utils.UpdateApkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class AppInfo {
    /**
     * 系统版本号
     */
    public int sdkInt = 0;
    /**
     * Android系统版本
     */
    public String osVersion = "";
    public int appVersionCode = 0;
    public String appVersion = "";

    public String platform = "android";
    /**
     * 是否为鸿蒙系统
     */
    public boolean isHarmonyOs = false;

    public String harmonyOSVersion = "";

    /**
     * 设备型号
     */
    public String model = "";

    public String manufacturer = "";

    public String cpuAbi = "";

    public String bitType = "";

    // 用户Id
    public String userId = "";

    /**
     * isHarmonyOs runs twice during construction: once here and once inside getHarmonyOSVersion.
     */
    public AppInfo(Context context) {
        this.sdkInt = Build.VERSION.SDK_INT;
        this.osVersion = Build.VERSION.RELEASE;
        this.appVersionCode = UpdateApkUtil.getVersionCode(context);
        this.appVersion = UpdateApkUtil.getVersionName(context);
        this.platform = "android";

        this.isHarmonyOs = isHarmonyOs();
        this.harmonyOSVersion = getHarmonyOSVersion();
        this.model = getModel();
        this.manufacturer = getManufacturer();
        cpuAbi = readCpuAbi();
        // bitType is always the literal "64" and is not derived from the ABI list read above.
        this.bitType = "64";
    }

    /**
     * On API 21 and above, every supported ABI is appended with a trailing comma, for example
     * "arm64-v8a,armeabi-v7a,". Older releases return the single CPU_ABI without a comma. The
     * result is "" when nothing is available.
     */
    public final String readCpuAbi() {
        String cpuABI = "";

        // 版本强的话，用新方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                    cpuABI = cpuABI + Build.SUPPORTED_ABIS[i] + ",";
                }
            }
        } else {
            // 不然用原来的
            if (Build.CPU_ABI != null) {
                cpuABI = Build.CPU_ABI;
            }
        }

        return cpuABI;
    }

    /**
     * Calls the hidden static SystemProperties.get(String) by reflection. defaultValue is returned
     * only when the lookup or invocation throws; otherwise the property's own value is returned.
     */
    public final String getSystemProperty(String propName, String defaultValue) {
        String propValue = "";
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);

            propValue = (String) getMethod.invoke(systemPropertiesClass, propName);

        } catch (Exception e) {
            return defaultValue;
        }

        return propValue;
    }

    /**
     * Catching Throwable makes any device without the vendor class report false. The result is
     * true only when getOsBrand returns "harmony", ignoring case.
     */
    public final boolean isHarmonyOs() {
        boolean hos = false;
        try {
            Class<?> buildClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildClass.getMethod("getOsBrand");
            Object osBrand = getOsBrand.invoke(buildClass);
            if (osBrand == null)
                return false;
            hos = "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable ignored) {

        }
        return hos;
    }

    /**
     * 获取鸿蒙系统版本
     */
    public String getHarmonyOSVersion() {
        // Stays null on non-HarmonyOS devices. JSONObject.put with a null value leaves the
        // harmonyOSVersion key out of toJsonString, and toString prints "null".
        String version = null;
        if (isHarmonyOs()) {
            String key = "hw_sc.build.platform.version";
            version = getSystemProperty(key, "");
        }
        return version;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Two JSON key names differ from their field names: isHarmonyOs is written as "isHarmonyOS"
     * and cpuAbi as "cpuABI".
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sdkInt", this.sdkInt);
            jsonObject.put("osVersion", this.osVersion);
            jsonObject.put("appVersionCode", this.appVersionCode);
            jsonObject.put("appVersion", this.appVersion);
            jsonObject.put("platform", this.platform);
            jsonObject.put("isHarmonyOS", this.isHarmonyOs);
            jsonObject.put("harmonyOSVersion", this.harmonyOSVersion);
            jsonObject.put("model", this.model);
            jsonObject.put("manufacturer", this.manufacturer);
            jsonObject.put("bitType", this.bitType);
            jsonObject.put("userId", userId);
            jsonObject.put("cpuABI", cpuAbi);
        } catch (JSONException ignored) {

        }

        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "sdkInt=" + sdkInt +
                ", osVersion='" + osVersion + '\'' +
                ", platform='" + platform + '\'' +
                ", isHarmonyOs=" + isHarmonyOs +
                ", harmonyOSVersion='" + harmonyOSVersion + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", bitType='" + bitType + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
