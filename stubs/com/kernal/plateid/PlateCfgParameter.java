package com.kernal.plateid;

/**
 * Stand-in for the Kernal plate engine's configuration holder (not served in a public registry):
 * the fields the callers set.
 */
public class PlateCfgParameter {
    public int nOCR_Th;
    public int nPlateLocate_Th;
    public String szProvince;
    public int individual;
    public int tworowyellow;
    public int armpolice;
    public int tworowarmy;
    public int tractor;
    public int embassy;
    public int armpolice2;
    public int consulate;
    public int newEnergy;
}
