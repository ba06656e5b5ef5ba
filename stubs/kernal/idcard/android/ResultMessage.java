package kernal.idcard.android;

/**
 * Stand-in for the Kernal card engine's result (not served in a public registry): the return
 * codes and fields the callers read.
 */
public class ResultMessage {
    public int ReturnAuthority;
    public int ReturnInitIDCard;
    public int ReturnLoadImageToMemory;
    public int ReturnRecogIDCard;
    public String[] GetRecogResult = new String[0];
}
