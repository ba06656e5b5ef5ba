package com.kernal.plateid;

/**
 * Stand-in for the Kernal plate engine's region/rotation settings (not served in a public
 * registry): the fields the callers set.
 */
public class TH_PlateIDCfg {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int bRotate;
    public int scale;
    public boolean isModifyRecogMode;
}
