package com.telnero.utils;

import com.kernal.smartvision.utils.VINRecogResult;

/**
 * A recognition result of the com.telnero screens; the same members as the kernal
 * VINRecogResult, so the shared recognizers' results fit both.
 */
public class OcrRecogResult extends VINRecogResult {
}
