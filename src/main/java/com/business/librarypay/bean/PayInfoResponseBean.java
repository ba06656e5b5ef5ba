/*
 * Holds one JSON string from a pay-info response and parses it with Gson into the WeChat or union
 * bean on each call.
 */
package com.business.librarypay.bean;

import com.google.gson.Gson;

public class PayInfoResponseBean
{
  public String rtnAlipayModel;
  
  public String getRtnAlipayModel()
  {
    return this.rtnAlipayModel;
  }
  
  public WeChatPayBean getRtnWechatPayModel()
  {
    try
    {
      // A parse exception yields an empty WeChatPayBean, but a null field makes Gson return null
      // instead.
      return new Gson().fromJson(this.rtnAlipayModel, WeChatPayBean.class);
    }
    catch (Exception e) {}
    return new WeChatPayBean();
  }
  
  public UnionPayBean getUnionPayModel()
  {
    try
    {
      return new Gson().fromJson(this.rtnAlipayModel, UnionPayBean.class);
    }
    catch (Exception e) {}
    return new UnionPayBean();
  }
  
  public void setRtnAlipayModel(String rtnAlipayModel)
  {
    this.rtnAlipayModel = rtnAlipayModel;
  }
}
