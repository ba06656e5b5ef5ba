package com.business.librarypay.bean;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResultAliBean
{
  public String resultStatus;
  public String result;
  public String memo;
  
  /**
   * Copies only the resultStatus, result and memo keys and ignores the rest. A null map leaves all
   * three fields null.
   */
  public AuthResultAliBean(Map<String, String> paramMap)
  {
    if (paramMap == null) {
      return;
    }
    Iterator<String> localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      if (TextUtils.equals(str, "resultStatus")) {
        this.resultStatus = ((String)paramMap.get(str));
      } else if (TextUtils.equals(str, "result")) {
        this.result = ((String)paramMap.get(str));
      } else if (TextUtils.equals(str, "memo")) {
        this.memo = ((String)paramMap.get(str));
      }
    }
  }
  
  public String getMemo()
  {
    return this.memo;
  }
  
  public String getResult()
  {
    return this.result;
  }
  
  public String getResultStatus()
  {
    return this.resultStatus;
  }
  
  /**
   * JSONObject.put with a null value removes the key, so absent fields are omitted. A
   * JSONException is swallowed and the partial object returned.
   */
  public JSONObject toJSONObject()
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("resultStatus", this.resultStatus);
      localJSONObject.put("result", this.result);
      localJSONObject.put("memo", this.memo);
    }
    catch (JSONException localJSONException) {}
    return localJSONObject;
  }
  
  @Override
  public String toString()
  {
    return "resultStatus={" + this.resultStatus + "};memo={" + this.memo + "};result={" + this.result + "}";
  }
}
