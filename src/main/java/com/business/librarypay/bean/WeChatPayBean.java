/*
 * Holds one WeChat Pay order as the server sends it in payData. Gson fills the private fields by
 * name, so renaming a field breaks the mapping, and the getters only read the fields.
 */
package com.business.librarypay.bean;

/**
 * The WeChat Pay order the server puts into payData (read by Gson by field name).
 */
public class WeChatPayBean
{
  private String mchid;
  private String prepayid;
  private String packageValue;
  private String nonceStr;
  private String timeStamp;
  private String sign;

  public String getMchid()
  {
    return this.mchid;
  }

  public String getPrepayid()
  {
    return this.prepayid;
  }

  public String getPackageValue()
  {
    return this.packageValue;
  }

  public String getNonceStr()
  {
    return this.nonceStr;
  }

  public String getTimeStamp()
  {
    return this.timeStamp;
  }

  public String getSign()
  {
    return this.sign;
  }
}
