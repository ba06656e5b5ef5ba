package com.business.librarypay.bean;

import com.google.gson.Gson;

public class PayInfoResponseBean
{
  /**
   * One JSON payload field serves every channel; the getters below parse it as the needed bean.
   */
  public String rtnAlipayModel;
  
  public String getRtnAlipayModel()
  {
    return this.rtnAlipayModel;
  }
  
  /**
   * A malformed payload yields an empty bean instead of throwing. A null payload yields null from
   * Gson.
   */
  public WeChatPayBean getRtnWechatPayModel()
  {
    try
    {
      WeChatPayBean localWeChatPayBean = (WeChatPayBean)new Gson().fromJson(this.rtnAlipayModel, WeChatPayBean.class);
      return localWeChatPayBean;
    }
    catch (Exception localException) {}
    return new WeChatPayBean();
  }
  
  /**
   * Same fallback: an empty bean on a parse error, null for a null payload.
   */
  public UnionPayBean getUnionPayModel()
  {
    try
    {
      UnionPayBean localUnionPayBean = (UnionPayBean)new Gson().fromJson(this.rtnAlipayModel, UnionPayBean.class);
      return localUnionPayBean;
    }
    catch (Exception localException) {}
    return new UnionPayBean();
  }
  
  public void setRtnAlipayModel(String paramString)
  {
    this.rtnAlipayModel = paramString;
  }
}
