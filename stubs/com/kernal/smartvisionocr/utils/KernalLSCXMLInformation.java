package com.kernal.smartvisionocr.utils;

import com.kernal.smartvisionocr.model.ConfigParamsModel;
import com.kernal.smartvisionocr.model.TemplateModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Kernal SmartVision OCR engine's parsed template configuration (not served in
 * a public registry): the templates and per-type fields the callers read.
 */
public class KernalLSCXMLInformation {
    public List<TemplateModel> template = new ArrayList<TemplateModel>();
    public HashMap<String, List<ConfigParamsModel>> fieldType = new HashMap<String, List<ConfigParamsModel>>();
}
