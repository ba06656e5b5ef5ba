/*
 * Recognises one picked photo with the RecogService engine and returns the result to the caller as
 * JSON. onCreate sets static RecogService options and opens the photo chooser. onActivityResult
 * takes the picked file, shows a progress dialog and binds the service. The connection then starts
 * a background thread that calls runRecognition, which sets the activity result and finishes.
 * imagePath, recogBinder and bindState are shared across these steps, and onDestroy uses bindState
 * to decide whether to unbind before it deletes the image file.
 */
package com.kernal.smartvision.ocr;

import com.telnero.ocr.Devcode;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.kernal.smartvision.utils.RecogOperaIdCard;
import com.telnero.utils.Utils;
import com.kernal.smartvision.utils.Constants;
import com.kernal.smartvision.utils.VINRecogResult;
import com.kernal.smartvision.utils.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

import org.json.JSONObject;

public class VehicleLicenseMainActivity extends  Activity {
	public RecogService.recogBinder recogBinder;
	public ProgressDialog progressDialog;
	public String imagePath="";
	/**
	 * Holds -1 until a bind is requested or recognition starts, then 0; onDestroy unbinds only
	 * when it is 0.
	 */
	public int bindState=-1;
	/**
	 * Copied into RecogService.nMainID in onCreate and into each request's nMainID.
	 */
	public int mainId=6;
	public String devcode=Devcode.devcode;

	//在后台线程中调用，开始识别
	public static void startRecognition(VehicleLicenseMainActivity activity, RecogService.recogBinder binder)
	{
		activity.runRecognition(binder);
	}
	
    /**
     * Synchronized on the activity, so recognitions started from two connection threads run one
     * after the other. With a null binder it only sets the two fields and returns; it sets no
     * result and does not finish.
     */
    public final synchronized void runRecognition(final RecogService.recogBinder recogBinder)
    {
		this.recogBinder=recogBinder;
		bindState=0;
		if(recogBinder!=null)
		{
			int m_ntypeLoadImg=0;
			int[] subid=null;
        	RecogParameterMessage rpm=new RecogParameterMessage();
        	rpm.nTypeLoadImageToMemory=m_ntypeLoadImg;
            rpm.nMainID=mainId;
            rpm.nSubID=subid;
            rpm.GetSubID=true;
            rpm.GetVersionInfo=true;
            rpm.logo="";
            rpm.userdata="";
            rpm.sn="";
            rpm.authfile="";
            rpm.isCut=true;
            rpm.triggertype=0;
            rpm.devcode=this.devcode;
            rpm.nProcessType=7;
            rpm.nSetType=1;
            // The file chosen in onActivityResult is the image the engine reads.
            rpm.lpFileName=this.imagePath;
            rpm.isSaveCut=true;
            
            try {
	            RecogOperaIdCard recogOpera=new RecogOperaIdCard(this);
	            ResultMessage r=this.recogBinder.getRecogResult(rpm);//获取识别结果
	            // The cut image name is built by inserting "Cut" before the first ".jpg", so
	            // "/d/p.jpg" gives "/d/pCut.jpg". A path without ".jpg" makes indexOf return -1
	            // and substring throw, and the catch below then reports the generic failure.
	            VINRecogResult vinRecogResult=recogOpera.
	            		getResult(r,imagePath.substring(0,imagePath.indexOf(".jpg"))+"Cut"+".jpg");
				Intent data=new Intent();
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("idCard",vinRecogResult.result);//识别结果
				jsonObject.put("typeId",Constants.SCAN_TYPE_DRIVER_CARD);//MainId
				jsonObject.put("image",vinRecogResult.savedImageStr);//处理后的图片

				data.putExtra("result",jsonObject.toString());//JSON格式的结果
				// An empty recognised string counts as a failure, and the engine's error message
				// is sent instead of the JSON.
				if(!vinRecogResult.result.equals(""))
				{
					setResult(RESULT_OK,data);
				}else {
					Utils.setErrorIntent(this, Constants.RECOG_PIC_ERROR_CODE, vinRecogResult.errorMsg);
				}

				finish();
			}catch (Exception e)
			{
				Utils.setErrorIntent(this, Constants.RECOG_PIC_ERROR_CODE, "识别失败，请重新识别");
				e.printStackTrace();
				finish();
			}finally {
				//清空图片资源
				Utils.deleteFile(imagePath);
			}
		}
    }
    
	public ServiceConnection recogConn= new ServiceConnection()
    {
		@Override
        public void onServiceConnected(ComponentName name, final IBinder binder) 
        {
        	// ServiceConnection callbacks arrive on the main thread, so recognition is moved to a
        	// new thread. The cast expects RecogService to hand back its recogBinder.
        	new Thread(new Runnable() {
        		@Override
        		public void run() {
        			startRecognition(VehicleLicenseMainActivity.this, (RecogService.recogBinder) binder);
        		}
        	}).start();
        }

		@Override
        public void onServiceDisconnected(ComponentName name) 
        {
        	// Clearing the binder makes the next photo result bind the service again.
        	recogBinder = null;
        }
    };
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
		if(requestCode == Constants.SELECT_RESULT_CODE 
				&&  resultCode == RESULT_OK)//相片选择完毕，进行后续操作
		{
		      // Kept in a field so that onDestroy can dismiss it.
		      progressDialog=ViewUtil.CreateProgressDialog(this);

			String[] path = CameraActivity.afterPhotoChooser(requestCode, resultCode, data, VehicleLicenseMainActivity.this);
			// Only entry 0 of the returned array is used as the image to recognise.
			imagePath=path[0];
	        // Binding is skipped when a binder is already held, and in that case this method
	        // starts no new recognition.
	        if (this.recogBinder == null) 
	        {
	        	Intent in = new Intent(getApplicationContext(),RecogService.class);
	        	getApplicationContext().bindService(in, recogConn, BIND_AUTO_CREATE);
	        	bindState=0;
	        }
		}
		else
		{
			// Any other request, or a pick that was not OK, passes the result code and data
			// straight back and closes the screen.
			setResult(resultCode,data);
			finish();
		}
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Static RecogService settings are made before the chooser opens, so they are already in
        // place when the service is bound later.
        RecogService.nMainID = this.mainId;
		RecogService.isRecogByPath=true;
        CameraActivity.openPhotoChooser(this);
		
        super.onCreate(savedInstanceState);
    }
    
    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
		// Resets the static flag that onCreate set to true.
		RecogService.isRecogByPath=false;
    	// Unbinds once the service was bound (bindState 0), connected or not.
    	if  (recogConn != null && bindState==0) 
        {
    		this.getApplicationContext().unbindService(recogConn);
    	}
		// Removes the picked file again here, which covers exits where recognition never ran.
		Utils.deleteFile(imagePath);
    	ViewUtil.dismissDialog(progressDialog);
    }   

	@Override
    public void onStart()
    {
        super.onStart();
		RecogService.nTypeInitIDCard=3;
    }
}
