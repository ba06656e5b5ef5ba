package com.kernal.plateid;

/**
 * Stand-in for the Kernal plate engine's recognition request (not served in a public registry):
 * the fields the callers set.
 */
public class PlateRecognitionParameter {
    public TH_PlateIDCfg plateIDCfg = new TH_PlateIDCfg();
    public String devCode;
    public byte[] picByte;
    public String pic;
    public int width;
    public int height;
}
