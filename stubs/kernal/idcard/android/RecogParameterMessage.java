package kernal.idcard.android;

/**
 * Stand-in for the Kernal card engine's recognition request (not served in a public registry):
 * the fields the callers set.
 */
public class RecogParameterMessage {
    public int nTypeLoadImageToMemory;
    public int nMainID;
    public int[] nSubID = new int[1];
    public boolean GetSubID;
    public boolean GetVersionInfo;
    public String logo;
    public String userdata;
    public String sn;
    public String authfile;
    public boolean isSaveCut;
    public int triggertype;
    public String devcode;
    public boolean isOnlyClassIDCard;
    public String lpHeadFileName;
    public String lpFileName;
    public boolean isCut;
    public String cutSavePath;
    public int Scale;
    public int nProcessType;
    public int nSetType;
}
