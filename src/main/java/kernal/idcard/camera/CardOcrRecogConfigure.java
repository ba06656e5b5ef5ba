/*
 * Holds the card-recognition settings in one lazily created shared instance. Each setter writes
 * one field and returns the same object, so calls can be chained after getInstance(). The fields
 * are public, so they can also be assigned directly. The initLanguage overloads write a static
 * field on RecogService instead of this object, so their effect is shared by everything that reads
 * RecogService.
 */
package kernal.idcard.camera;

import android.content.Context;

import kernal.idcard.android.RecogService;

public class CardOcrRecogConfigure {

    public int nMainId;
    public int nSubID;

    //crop how to handle
    public int nCropType;

    public SavePath savePath;

    public boolean isSaveCut;
    /**
     * Only the full picture is saved by default; the cut and head pictures start as false.
     */
    public boolean isSaveFullPic = true;

    public boolean isSaveHeadPic = false;

    public boolean ThaiCodeJpgPath = false;
    //if open get thai card feature
    public boolean isOpenGetThaiFeatureFuction = false;
    //if open id card copy function
    public boolean isOpenIDCopyFuction = false;
    //if open deep learning recognition
    public boolean openDeepLearningRecognition = false;

    //if set id card reject type
    public boolean isSetIDCardRejectType = true;

    public int flag = 0;


    /**
     * volatile lets the double-checked locking in getInstance see a fully built object without
     * always taking the lock.
     */
    public static volatile CardOcrRecogConfigure instance = null;

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static CardOcrRecogConfigure getInstance() {
        if (instance == null) {
            synchronized (CardOcrRecogConfigure.class) {
                if (instance == null) {
                    instance = new CardOcrRecogConfigure();
                }
            }
        }
        return instance;
    }

    public CardOcrRecogConfigure setnMainId(int nMainId) {
        this.nMainId = nMainId;
        return this;
    }

    public CardOcrRecogConfigure setnSubID(int nSubID) {
        this.nSubID = nSubID;
        return this;
    }

    public CardOcrRecogConfigure setnCropType(int nCropType) {
        this.nCropType = nCropType;
        return this;
    }

    public CardOcrRecogConfigure setSetIDCardRejectType(boolean setIDCardRejectType) {
        isSetIDCardRejectType = setIDCardRejectType;
        return this;
    }

    public CardOcrRecogConfigure setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public CardOcrRecogConfigure setSaveCut(boolean saveCut) {
        isSaveCut = saveCut;
        return this;
    }

    public CardOcrRecogConfigure setSaveFullPic(boolean saveFullPic) {
        isSaveFullPic = saveFullPic;
        return this;
    }

    public CardOcrRecogConfigure setSaveHeadPic(boolean saveHeadPic) {
        isSaveHeadPic = saveHeadPic;
        return this;
    }

    public CardOcrRecogConfigure setOpenIDCopyFuction(boolean openIDCopyFuction) {
        isOpenIDCopyFuction = openIDCopyFuction;
        return this;
    }

    public CardOcrRecogConfigure setOpenGetThaiFeatureFuction(boolean openGetThaiFeatureFuction) {
        isOpenGetThaiFeatureFuction = openGetThaiFeatureFuction;
        return this;
    }

    public CardOcrRecogConfigure setSavePath(SavePath savePath) {
        this.savePath = savePath;
        return this;
    }

    /**
     * Picks the init type from the device locale's language code: "zh" gives 3 and any other
     * language gives 4.
     */
    public CardOcrRecogConfigure initLanguage(Context context){
        String lanuage = context.getResources().getConfiguration().locale.getLanguage();
        if(lanuage.equals("zh")){
            RecogService.nTypeInitIDCard = 3;
        }else {
            RecogService.nTypeInitIDCard = 4;
        }
        return this;
    }

    /**
     * Sets the init type directly, with no locale check, for callers that already know the value.
     */
    public CardOcrRecogConfigure initLanguage(int nTypeInitIDCard){
        RecogService.nTypeInitIDCard = nTypeInitIDCard;
        return this;
    }

    public CardOcrRecogConfigure setThaiCodeJpgPath(boolean isThaiCodeJpgPath) {
        this.ThaiCodeJpgPath = isThaiCodeJpgPath;
        return this;
    }

}
