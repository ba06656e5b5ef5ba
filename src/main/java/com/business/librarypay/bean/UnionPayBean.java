/*
 * Holds the union pay request data and the channel parsed from the response; PayFactoryUnion.pay
 * only sends the request when the channel equals 4.
 */
package com.business.librarypay.bean;

public class UnionPayBean
{
  private String appPayRequest;
  private int channel;
  
  public String getAppPayRequest()
  {
    return this.appPayRequest;
  }
  
  public int getChannel()
  {
    return this.channel;
  }
  
  public void setAppPayRequest(String appPayRequest)
  {
    this.appPayRequest = appPayRequest;
  }
  
  public void setChannel(int channel)
  {
    this.channel = channel;
  }
}
