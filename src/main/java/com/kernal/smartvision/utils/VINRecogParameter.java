/*
 * Groups one camera frame with its recognition settings, passed as a single value.
 */
package com.kernal.smartvision.utils;

import android.hardware.Camera;

import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation;

public class VINRecogParameter {
    public Camera.Size size;
    public byte[] data;
    public int rotation;
    public int selectedTemplateTypePosition;
    public boolean isTakePic;
    public boolean islandscape;
    public KernalLSCXMLInformation wlci;
}
