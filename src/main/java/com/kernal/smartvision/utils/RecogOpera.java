/*
 * Wraps the SmartVision engine of the same name. initOcr must run first and records the init code;
 * after that, startOcr recognises one camera frame per call, and freeKernalOpera releases the
 * engine.
 */
package com.kernal.smartvision.utils;

import android.content.Context;

/**
 * VIN码识别（SmartVision OCR 引擎，相机预览帧）
 */
public class RecogOpera {
    public Context context;
    /**
     * The engine's init code: -1 until initOcr, 0 once the engine accepted its authorisation.
     */
    public int iTH_InitSmartVisionSDK = -1;
    /**
     * Set by initOcr and null before it.
     */
    public com.kernal.smartvisionocr.RecogOpera engine;

    public RecogOpera(Context context) {
        this.context = context;
    }

    /**
     * The template file is added only after a 0 init code, so a failed init leaves the engine
     * unused by startOcr.
     */
    public void initOcr() {
        engine = com.kernal.smartvisionocr.RecogOpera.getInstance(context);
        iTH_InitSmartVisionSDK = engine.initOCR();
        if (iTH_InitSmartVisionSDK == 0) {
            engine.AddTemplateFile();
        }
    }

    /**
     * Recognises the frame with the selected template; null when the engine is not ready or
     * read nothing.
     */
    public VINRecogResult startOcr(VINRecogParameter parameter) {
        if (iTH_InitSmartVisionSDK != 0 || parameter.size == null) {
            return null;
        }
        // The template is picked by the selected position in wlci's template list, so that index
        // must lie within the list.
        engine.SetCurrentTemplate(parameter.wlci.template.get(parameter.selectedTemplateTypePosition).templateType);
        // The frame is passed as NV21 bytes with the preview size and rotation carried in
        // parameter.
        engine.LoadStreamNV21(parameter.data, parameter.size.width, parameter.size.height, parameter.rotation);
        if (engine.Recognize() != 0) {
            return null;
        }
        VINRecogResult result = new VINRecogResult();
        result.result = engine.GetResults(new int[1]);
        return result;
    }

    /**
     * Uninitialises only when the engine exists and its init succeeded.
     */
    public void freeKernalOpera(Context context) {
        if (engine != null && iTH_InitSmartVisionSDK == 0) {
            engine.unInitOCR();
        }
    }
}
