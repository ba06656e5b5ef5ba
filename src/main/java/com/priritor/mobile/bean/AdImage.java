/*
 * Holds one advertisement image entry (remote URL, local path, start and end time, type, link and
 * display duration), built from JSON and written back to JSON. The string constructor reads the
 * snake_case keys that toJSONObject writes, so text from toString can be parsed again by it. The
 * JSONObject constructor also accepts camelCase fallback keys. Both constructors replace a
 * duration above 10 with 4. equals compares everything except the local path.
 */
package com.priritor.mobile.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdImage {

    public String adImgUrl = "";

    public String adImgPath = "";

    public String adStartTime = "";

    public String adEndTime = "";

    public String adImgType = "";

    public String linkUrl = "";

    /**
     * Default of 4 is kept when the input is null or empty, or when the string constructor fails
     * to parse.
     */
    public int duration = 4;

    /**
     * A null or empty string returns at once and leaves every field at its default: empty strings
     * and a duration of 4.
     */
    public AdImage(String adImgStr) {
        if (adImgStr == null || adImgStr.equals(""))
            return;
        // getString throws JSONException when any of the four required keys is missing. All fields
        // are assigned only after every read succeeds, so a failed parse leaves the object
        // entirely at its defaults, never half-filled.
        try {
            JSONObject adImgJsonObject = new JSONObject(adImgStr);

            String adImgPath = adImgJsonObject.getString("ad_img_path");
            String adImgUrl = adImgJsonObject.getString("ad_img_url");
            String adStartTime = adImgJsonObject.getString("ad_start_time");
            String adEndTime = adImgJsonObject.getString("ad_end_time");
            // Type and link are optional here: a missing type becomes "img" and a missing link
            // becomes "".
            String adImgType = adImgJsonObject.optString("ad_img_type", "img");
            String linkUrl = adImgJsonObject.optString("ad_link_url", "");
            int duration = adImgJsonObject.optInt("ad_duration", 4);
            // Caps the display time. For example, ad_duration 15 becomes 4 and 10 stays 10. Zero
            // or negative values pass through unchanged in this constructor.
            if (duration > 10) {
                duration = 4;
            }

            this.adImgUrl = adImgUrl;
            this.adImgPath = adImgPath;
            this.adStartTime = adStartTime;
            this.adEndTime = adEndTime;
            this.adImgType = adImgType;
            this.linkUrl = linkUrl;
            this.duration = duration;

        } catch (JSONException ignored) {

        }
    }

    /**
     * Each snake_case key is read first, and an empty result falls back to a camelCase key, for
     * example ad_img_url then resourceUrl. optString yields "" for a missing key, so a field
     * absent under both names ends up "". The local path has no fallback key.
     */
    public AdImage(JSONObject adImgJsonObject) {
        if (adImgJsonObject == null)
            return;

        String adImgPath = adImgJsonObject.optString("ad_img_path");
        String adImgUrl = adImgJsonObject.optString("ad_img_url");
        if (adImgUrl == null || adImgUrl.equals("")) {
            adImgUrl = adImgJsonObject.optString("resourceUrl");
        }
        String adStartTime = adImgJsonObject.optString("ad_start_time");
        if (adStartTime == null || adStartTime.equals("")) {
            adStartTime = adImgJsonObject.optString("startTime");
        }
        String adEndTime = adImgJsonObject.optString("ad_end_time");
        if (adEndTime == null || adEndTime.equals("")) {
            adEndTime = adImgJsonObject.optString("endTime");
        }
        // Unlike the string constructor, there is no "img" default here: a type missing under both
        // keys stays "".
        String adImgType = adImgJsonObject.optString("ad_img_type");
        if (adImgType == null || adImgType.equals("")) {
            adImgType = adImgJsonObject.optString("type");
        }

        String linkUrl = adImgJsonObject.optString("ad_link_url", "");
        if (linkUrl == null || linkUrl.equals("")) {
            linkUrl = adImgJsonObject.optString("linkUrl");
        }
        // A missing or non-positive ad_duration falls back to duration, which defaults to 4. For
        // example, ad_duration 0 with duration 6 gives 6, and duration 12 is then capped to 4.
        int duration = adImgJsonObject.optInt("ad_duration", 0);
        if (duration <= 0) {
            duration = adImgJsonObject.optInt("duration", 4);
        }

        if (duration > 10) {
            duration = 4;
        }
        this.adImgUrl = adImgUrl;
        this.adImgPath = adImgPath;
        this.adStartTime = adStartTime;
        this.adEndTime = adEndTime;
        this.adImgType = adImgType;
        this.linkUrl = linkUrl;
        this.duration = duration;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The argument is cast straight to AdImage after the null check.
        if (obj == null) {
            return false;
        }

        AdImage newAdImage = (AdImage) obj;

        // An image whose URL, start time, end time or type is empty compares unequal to every
        // object, including an identical copy. The link may be empty but must match exactly, and
        // adImgPath is ignored.
        return this.adImgUrl != null && !this.adImgUrl.equals("") && this.adImgUrl.equals(newAdImage.adImgUrl)
                && this.adStartTime != null && !this.adStartTime.equals("") && this.adStartTime.equals(newAdImage.adStartTime)
                && this.adEndTime != null && !this.adEndTime.equals("") && this.adEndTime.equals(newAdImage.adEndTime)
                && this.adImgType != null && !this.adImgType.equals("") && this.adImgType.equals(newAdImage.adImgType)
                && this.linkUrl != null && this.linkUrl.equals(newAdImage.linkUrl)
                && this.duration == newAdImage.duration;
    }

    public String getAdEndTime() {
        return adEndTime;
    }

    public String getAdImgPath() {
        return adImgPath;
    }

    public String getAdImgType() {
        return adImgType;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public String getAdStartTime() {
        return adStartTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setAdEndTime(String adEndTime) {
        this.adEndTime = adEndTime;
    }

    public void setAdImgPath(String adImgPath) {
        this.adImgPath = adImgPath;
    }

    public void setAdImgType(String adImgType) {
        this.adImgType = adImgType;
    }

    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public void setAdStartTime(String adStartTime) {
        this.adStartTime = adStartTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Writes the same snake_case keys the string constructor reads, so toString output round-trips
     * through new AdImage(String).
     */
    public JSONObject toJSONObject() {
        JSONObject adImgJsonObject = new JSONObject();

        try {
            adImgJsonObject.put("ad_img_url", this.adImgUrl);
            adImgJsonObject.put("ad_img_path", this.adImgPath);
            adImgJsonObject.put("ad_start_time", this.adStartTime);
            adImgJsonObject.put("ad_end_time", this.adEndTime);
            adImgJsonObject.put("ad_img_type", this.adImgType);
            adImgJsonObject.put("ad_link_url", this.linkUrl);
            adImgJsonObject.put("ad_duration", this.duration);
        } catch (JSONException ignore) {

        }
        return adImgJsonObject;
    }

    @NonNull
    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
