package com.kernal.smartvisionocr.model;

/**
 * Stand-in for a field entry of the Kernal SmartVision OCR engine's template configuration (not
 * served in a public registry). The callers only hold these in lists.
 */
public class ConfigParamsModel {
}
