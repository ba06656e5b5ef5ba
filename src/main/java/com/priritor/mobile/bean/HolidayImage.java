/*
 * Holds one holiday image entry (remote URL, local path, start and end time), built from JSON and
 * written back by toJSONObject. The string constructor needs all four snake_case keys that
 * toJSONObject writes, so toString output parses back the same way. The JSONObject constructor
 * also falls back to camelCase keys. equals compares the URL and the two times but not the path.
 */
package com.priritor.mobile.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayImage {
    public String adImgUrl = "";
    public String adImgPath = "";
    public String adStartTime = "";
    public String adEndTime = "";

    public HolidayImage(String holidayImgStr)
    {
        // A null or empty string leaves all four fields as empty strings.
        if (holidayImgStr == null || holidayImgStr.equals(""))
            return;
        // getString throws when any key is missing. Fields are assigned only after all four reads
        // succeed, so a failed parse keeps every default rather than a partial result.
        try
        {
            JSONObject holidayImgJsonObject = new JSONObject(holidayImgStr);

            String adImgPath = holidayImgJsonObject.getString("ad_img_path");
            String adImgUrl = holidayImgJsonObject.getString("ad_img_url");
            String adStartTime = holidayImgJsonObject.getString("ad_start_time");
            String adEndTime = holidayImgJsonObject.getString("ad_end_time");

            this.adImgUrl = adImgUrl;
            this.adImgPath = adImgPath;
            this.adStartTime = adStartTime;
            this.adEndTime = adEndTime;
        }
        catch (JSONException ignored)
        {

        }
    }

    public HolidayImage(JSONObject holidayImgJsonObject)
    {
        if (holidayImgJsonObject == null)
            return;

        // optString returns "" for a missing key. The path has no fallback, while URL, start and
        // end fall back to resourceUrl, startTime and endTime when the snake_case value is empty.
        String adImgPath = holidayImgJsonObject.optString("ad_img_path");
        String adImgUrl = holidayImgJsonObject.optString("ad_img_url");
        // For example, {"resourceUrl":"u"} with no ad_img_url yields adImgUrl "u", and a key
        // missing under both names leaves "".
        if(adImgUrl == null || adImgUrl.equals(""))
        {
            adImgUrl = holidayImgJsonObject.optString("resourceUrl");
        }
        String adStartTime = holidayImgJsonObject.optString("ad_start_time");
        if(adStartTime == null || adStartTime.equals(""))
        {
            adStartTime = holidayImgJsonObject.optString("startTime");
        }
        String adEndTime = holidayImgJsonObject.optString("ad_end_time");
        if(adEndTime == null || adEndTime.equals(""))
        {
            adEndTime = holidayImgJsonObject.optString("endTime");
        }

        this.adImgUrl = adImgUrl;
        this.adImgPath = adImgPath;
        this.adStartTime = adStartTime;
        this.adEndTime = adEndTime;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null)
        {
            return false;
        }

        // The argument is cast straight to HolidayImage after the null check.
        HolidayImage newHolidayImage = (HolidayImage)obj;

        // An entry with an empty URL, start time or end time compares unequal to every object,
        // including itself. adImgPath is not part of the comparison.
        return this.adImgUrl != null && !this.adImgUrl.equals("") && this.adImgUrl.equals(newHolidayImage.adImgUrl)
                && this.adStartTime != null && !this.adStartTime.equals("") && this.adStartTime.equals(newHolidayImage.adStartTime)
                && this.adEndTime != null && !this.adEndTime.equals("") && this.adEndTime.equals(newHolidayImage.adEndTime);
    }

    public String getAdEndTime() {
        return adEndTime;
    }

    public String getAdImgPath() {
        return adImgPath;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public String getAdStartTime() {
        return adStartTime;
    }

    public void setAdEndTime(String adEndTime) {
        this.adEndTime = adEndTime;
    }

    public void setAdImgPath(String adImgPath) {
        this.adImgPath = adImgPath;
    }

    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public void setAdStartTime(String adStartTime) {
        this.adStartTime = adStartTime;
    }

    /**
     * Uses exactly the keys the string constructor requires, so toString output round-trips
     * through new HolidayImage(String).
     */
    public JSONObject toJSONObject()
    {
        JSONObject holidayImgJsonObject = new JSONObject();

        try
        {
            holidayImgJsonObject.put("ad_img_url",this.adImgUrl);
            holidayImgJsonObject.put("ad_img_path",this.adImgPath);
            holidayImgJsonObject.put("ad_start_time",this.adStartTime);
            holidayImgJsonObject.put("ad_end_time",this.adEndTime);
        }
        catch (JSONException ignored)
        {

        }
        return holidayImgJsonObject;
    }

    @NonNull
    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
