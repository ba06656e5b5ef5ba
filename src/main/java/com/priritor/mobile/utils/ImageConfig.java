/*
 * Holds mutable settings for one image request: pixel limits, size and quality targets, crop
 * permission and aspect ratio, and watermark text and position. Fields are public and also
 * reachable through getters and setters. Only the setters for pixcelSize, fileSize and
 * imageQuality check their input against the class constants; out-of-range input is silently
 * ignored, so the previous value (initially the matching default) stays. The other setters store
 * whatever they are given. needAspect derives whether a fixed crop ratio applies from the two
 * ratio fields.
 */
package com.priritor.mobile.utils;

/**
 * Feature:图片加载配置<br/>
 */
public class ImageConfig
{
    /** 默认像素最大值 */
    public static final int PIXCEL_SIZE_DEFAULT = 750;
    
    /** 图片像素最大值 */
    public static final int PIXCEL_SIZE_MAX = 2048;
    
    /** 默认图片文件大小目标 */
    public static final int FILE_SIZE_DEFAULT = 10 * 1024;
    
    /** 图片文件大小最大值 */
    public static final int FILE_SIZE_MAX = 20 * 1024;
    
    /** 图片质量默认值 */
    public static final int QUALITY_DEFAULT = 70;
    
    /** 图片质量最大值 */
    public static final int QUALITY_MAX = 100;
    
    /**
     * Starts at 0, and its setter stores any value unchecked, negatives included; it is
     * independent of pixcelSize and its limits.
     */
    public int pixcelWidthMax = 0;
    
    /**
     * Same rules as pixcelWidthMax: default 0, stored by its setter without any range check.
     */
    public int pixcelHeightMax = 0;
    
    /**
     * Stored unchecked and kept separate from fileSize, which has its own default and an upper
     * bound of FILE_SIZE_MAX.
     */
    public int compressFileSize = 0;
    
    /** 可否进行剪裁 */
    public boolean canEdit = false;
    
    /** 水印内容 */
    public String watermark = "";
    
    /** 水印位置 */
    public String watermarkPos = "";
    
    /** 剪裁比 ,宽 */
    public float aspectRatioX = 0;
    
    /** 剪裁比,高 */
    public float aspectRatioY = 0;
    
    /** 开发配置像素大小 */
    public int pixcelSize = PIXCEL_SIZE_DEFAULT;
    
    /** 开发配置文件大小 */
    public int fileSize = FILE_SIZE_DEFAULT;
    
    /** 开发配置图片质量 */
    public int imageQuality = QUALITY_DEFAULT;
    
    /**
     * 获取取aspectRatioX;剪裁比,宽
     * 
     * @return aspectRatioX
     */
    public float getAspectRatioX()
    {
        return aspectRatioX;
    }
    
    /**
     * 获取取aspectRatioY;剪裁比,高
     * 
     * @return aspectRatioY
     */
    public float getAspectRatioY()
    {
        return aspectRatioY;
    }
    
    /**
     * 获取取compressFileSize;压缩文件大小
     * 
     * @return compressFileSize
     */
    public int getCompressFileSize()
    {
        return compressFileSize;
    }
    
    /**
     * 获取取fileSize;文件大小
     * 
     * @return fileSize
     */
    public int getFileSize()
    {
        return fileSize;
    }
    
    /**
     * 获取取imageQuality;图片质量
     * 
     * @return imageQuality
     */
    public int getImageQuality()
    {
        return imageQuality;
    }
    
    /**
     * 获取取pixcelHeightMax;像素最大高
     * 
     * @return pixcelHeightMax
     */
    public int getPixcelHeightMax()
    {
        return pixcelHeightMax;
    }
    
    /**
     * 获取取pixcelSize;像素大小
     * 
     * @return pixcelSize
     */
    public int getPixcelSize()
    {
        return pixcelSize;
    }
    
    /**
     * 获取取pixcelWidthMax;像素最大宽
     * 
     * @return pixcelWidthMax
     */
    public int getPixcelWidthMax()
    {
        return pixcelWidthMax;
    }
    
    /**
     * 获取取watermark;水印
     * 
     * @return watermark
     */
    public String getWatermark()
    {
        return watermark;
    }
    
    /**
     * 获取取watermarkPos;水印位置
     * 
     * @return watermarkPos
     */
    public String getWatermarkPos()
    {
        return watermarkPos;
    }
    
    /**
     * 获取取canEdit;可否进行剪裁
     * 
     * @return canEdit
     */
    public boolean isCanEdit()
    {
        return canEdit;
    }
    
    /**
     * 是否需要限定比例
     * 
     * @return 宽高剪裁比均大于0时为true
     */
    public boolean needAspect()
    {
        // Both ratios must be strictly positive: 4 and 3 give true, while 4 and 0 give false.
        // Because both default to 0, this stays false until both setters have been called with
        // positive values.
        return aspectRatioX > 0 && aspectRatioY > 0;
    }
    
    /**
     * 设置aspectRatioX;剪裁比,宽
     * 
     * @param aspectRatioX
     */
    public void setAspectRatioX(float aspectRatioX)
    {
        this.aspectRatioX = aspectRatioX;
    }
    
    /**
     * 设置aspectRatioY;剪裁比,高
     * 
     * @param aspectRatioY
     */
    public void setAspectRatioY(float aspectRatioY)
    {
        this.aspectRatioY = aspectRatioY;
    }
    
    /**
     * 设置canEdit;可否进行剪裁
     * 
     * @param canEdit
     */
    public void setCanEdit(boolean canEdit)
    {
        this.canEdit = canEdit;
    }
    
    /**
     * 设置compressFileSize;压缩文件大小
     * 
     * @param compressFileSize
     */
    public void setCompressFileSize(int compressFileSize)
    {
        this.compressFileSize = compressFileSize;
    }
    
    /**
     * 设置fileSize;文件大小
     * 
     * @param fileSize
     */
    public void setFileSize(int fileSize)
    {
        // Accepts only 1 to FILE_SIZE_MAX (20480) inclusive. For example, 0 or 30000 is dropped
        // and fileSize keeps its earlier value, 10240 on a fresh object.
        if (fileSize > 0 && fileSize <= FILE_SIZE_MAX)
        {
            this.fileSize = fileSize;
        }
    }
    
    /**
     * 设置imageQuality;图片质量
     * 
     * @param imageQuality
     */
    public void setImageQuality(int imageQuality)
    {
        // Range is 0 to 100 inclusive; unlike the file-size and pixel setters, zero is accepted. A
        // value of -1 or 101 leaves the quality at its earlier value, 70 on a fresh object.
        if (imageQuality >= 0 && imageQuality <= QUALITY_MAX)
        {
            this.imageQuality = imageQuality;
        }
    }
    
    /**
     * 设置pixcelHeightMax;像素最大高
     * 
     * @param pixcelHeightMax
     */
    public void setPixcelHeightMax(int pixcelHeightMax)
    {
        this.pixcelHeightMax = pixcelHeightMax;
    }
    
    /**
     * 设置pixcelSize;像素大小
     * 
     * @param pixcelSize
     */
    public void setPixcelSize(int pixcelSize)
    {
        // Accepts 1 to PIXCEL_SIZE_MAX (2048). A value of 4096 is dropped, so pixcelSize stays at
        // 750 on a fresh object.
        if (pixcelSize > 0 && pixcelSize <= PIXCEL_SIZE_MAX)
        {
            this.pixcelSize = pixcelSize;
        }
    }
    
    /**
     * 设置pixcelWidthMax;像素最大宽
     * 
     * @param pixcelWidthMax
     */
    public void setPixcelWidthMax(int pixcelWidthMax)
    {
        this.pixcelWidthMax = pixcelWidthMax;
    }
    
    /**
     * 设置watermark;水印
     * 
     * @param watermark
     */
    public void setWatermark(String watermark)
    {
        // Stores null as given, so the field can become null even though it starts as an empty
        // string.
        this.watermark = watermark;
    }
    
    /**
     * 设置watermarkPos;水印位置
     * 
     * @param watermarkPos
     */
    public void setWatermarkPos(String watermarkPos)
    {
        this.watermarkPos = watermarkPos;
    }
    
    @Override
    public String toString()
    {
        // Lists only the size, quality and compression fields; canEdit, the watermark fields and
        // the aspect ratios are left out of the text.
        StringBuilder sb = new StringBuilder();
        sb.append("ImageConfig{");
        sb.append("pixcelSize=").append(pixcelSize);
        sb.append(", fileSize=").append(fileSize);
        sb.append(", quality=").append(imageQuality);
        sb.append(", pixcelWidthMax=").append(pixcelWidthMax);
        sb.append(", pixcelHeightMax=").append(pixcelHeightMax);
        sb.append(", compressFileSize=").append(compressFileSize);
        sb.append('}');
        return sb.toString();
    }
    
}
