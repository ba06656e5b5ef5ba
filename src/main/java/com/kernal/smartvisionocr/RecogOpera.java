/*
 * Wraps one smartvisionAPI engine instance and passes each call straight through to it, adding
 * only file paths and small result handling. getInstance keeps the first RecogOpera it builds, so
 * later calls reuse that object and the context it was given. Both initOCR and AddTemplateFile
 * build their paths from the SD path, the package name and a fixed folder under it.
 */
package com.kernal.smartvisionocr;

import android.content.Context;

import com.kernal.smartvision.smartvisionAPI;
import com.kernal.smartvisionocr.utils.Utills;

public class RecogOpera {
	public Context context;
	public static RecogOpera instance;
	public smartvisionAPI smartVisionApi;

	/**
	 * 构造方法
	 */
	public RecogOpera(Context context) {
		this.context = context;
		smartVisionApi = new smartvisionAPI();
	}

	/**
	 * 获取RecogOpera实例
	 */
	public static RecogOpera getInstance(Context context) {
		// Only the first call's context is kept; later contexts are ignored.
		if (instance == null)
			instance = new RecogOpera(context);
		return instance;
	}

	public void AddTemplateFile() {
		// The template file sits inside the same folder that initOCR passes to the engine.
		String path = Utills.getSDPath(context) +"/AndroidWT/smartVisition/" + context.getPackageName() + "/SZHY.xml";
		smartVisionApi.svAddTemplateFile(path);
	}

	public String GetResults(int[] len) {
		String s = smartVisionApi.svGetResults(len);
		// Trims surrounding whitespace from the engine's result string.
		return s.trim();
	}

	public void LoadImageFile(String path, int deel) {
		smartVisionApi.svLoadImageFile(path, deel);
	}

	public void LoadStreamNV21(byte[] tData, int aWidth, int aHeight, int aDeel) {
		smartVisionApi.svLoadStreamNV21(tData, aWidth, aHeight, aDeel);
	}

	public int Recognize() {
		return smartVisionApi.svRecognize();
	}

	public void RemoveAllTemplates() {
		smartVisionApi.svRemoveAllTemplates();
	}

	public void RemoveTemplate(String name) {
		smartVisionApi.svRemoveTemplate(name);
	}

	public void SetCurrentTemplate(String name) {
		smartVisionApi.svSetCurrentTemplate(name);
	}

	public void SetROI(int[] roi, int l, int w) {
		smartVisionApi.svSetROI(roi, l, w);
	}

	public int initOCR() {
		String path = Utills.getSDPath(context) +"/AndroidWT/smartVisition/" + context.getPackageName() + "/";
		// Passes an empty string as the second engine argument and returns the engine's code as it
		// is, after printing it.
		int ret = smartVisionApi.svInitOcrEngine(path, "");
		System.out.println("初始化返回值:"+ret);
		return ret;
	}

	public void svGetResLinePos(int[] startPos, int[] endPos) {
		smartVisionApi.svGetResLinePos(startPos, endPos);
	}

	public void svSaveImage(String name) {
		smartVisionApi.svSaveImage(name);
	}

	public void svSaveImageResLine(String name) {
		smartVisionApi.svSaveImageResLine(name);
	}

	public void svToggleCheckOutRule(boolean m_flag) {
		smartVisionApi.svToggleCheckOutRule(m_flag);
	}

	public void svToggleDeepLearning(boolean m_state) {
		smartVisionApi.svToggleDeepLearning(m_state);
	}

	public void unInitOCR() {
		smartVisionApi.svUninitOcrEngine();
	}

	public void LoadImageFile(String willRecognizeImagePath) {
		smartVisionApi.svLoadImageFile(willRecognizeImagePath);
	}

	public void LoadImageFile(byte[] datas, int ImageWidth, int ImageHeight,
			int RealWidth) {
		smartVisionApi.svLoadImageBuffer(datas, ImageWidth, ImageHeight, RealWidth);
	}
}
