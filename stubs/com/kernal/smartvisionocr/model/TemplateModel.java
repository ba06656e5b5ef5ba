package com.kernal.smartvisionocr.model;

/**
 * Stand-in for a template entry of the Kernal SmartVision OCR engine's configuration (not served
 * in a public registry): the type name the callers read.
 */
public class TemplateModel {
    public String templateType;
}
