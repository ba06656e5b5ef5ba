/*
 * Runs card-recognition authorization by binding to AuthService and reporting the outcome through
 * the IBaseReturnMessage callback. startAuthService or startOfflineAuthService stores the serial
 * number or the file path, clears RecogService.isOnlyReadSDAuthmodeLSC, then binds. The check
 * itself runs later, in authConn's onServiceConnected. That method sends an AuthParameterMessage
 * to getIDCardAuth, reports success or error, and unbinds. The callback therefore fires after the
 * bind connects, not when the start method returns.
 */
package kernal.idcard.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import kernal.idcard.android.AuthParameterMessage;
import kernal.idcard.android.AuthService;
import kernal.idcard.android.RecogService;

public class SerialAuth {

	public Context context;
	public String sn = "";				//authorized serial number
	public String authFile = "";			//authorization file
	public String devCode = "";			//authorization code

	//authorization result
	public int authResult;
	public AuthService.authBinder authBinder;

	public IBaseReturnMessage callback;


	/**
	 * constructor
	 *
	 * @param context
	 * @param callback authorized callback
	 */
	public SerialAuth(Context context, IBaseReturnMessage callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * authorization service connection
	 */
	public ServiceConnection authConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// connection service
			authBinder = (AuthService.authBinder) service;
			// The finally block unbinds after each attempt, whether the check returned or threw,
			// so the service connection is not left open.
			try {
				AuthParameterMessage msg = new AuthParameterMessage();
				msg.authfile = authFile;
				msg.devcode = "";
				msg.sn = sn;
				// 0 is reported as success. Any other value goes to the error callback with the
				// code appended; for example, a result of 3 gives "授权失败:3".
				authResult = authBinder.getIDCardAuth(msg);
				if (authResult != 0) {
					callback.authOCRIdCardError("授权失败:" + authResult );
				} else {
					callback.authOCRIdCardSuccess("授权成功");
				}
			} catch (Exception e) {
				// A thrown exception still reaches the callback, as an error with an empty
				// message.
				e.printStackTrace();
				callback.authOCRIdCardError("");
			} finally {
				//Close the connection
				if (authBinder != null)
					context.unbindService(authConn);
			}

		}

		// Runs only when the connection drops unexpectedly, so a later connection starts with no
		// stale binder.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// disconnect the service
			authBinder = null;
		}
	};

	/**
	 * connect the authorization service
	 *
	 * @param sn
	 * @param devCode
	 */
	public void startAuthService(String sn,  String devCode) {
		this.devCode = devCode;
		this.sn = sn;

		// Both entry points reset this static RecogService flag to false before binding.
		RecogService.isOnlyReadSDAuthmodeLSC = false;

		//authorization service
		Intent authIntent = new Intent(context, AuthService.class);
		// BIND_AUTO_CREATE starts AuthService if it is not running. The result arrives through
		// authConn, not from this call.
		context.bindService(authIntent, authConn, Context.BIND_AUTO_CREATE);
	}



	/**
	 * connect the authorization service
	 *
	 * @param filePath
	 * @param devCode
	 */
	public void startOfflineAuthService(String filePath, String devCode) {
		this.devCode = devCode;
		// Only authFile is set here. A serial number stored by an earlier startAuthService call on
		// this object is still sent along.
		this.authFile = filePath;

		RecogService.isOnlyReadSDAuthmodeLSC = false;

		//authorization service
		Intent authIntent = new Intent(context, AuthService.class);
		context.bindService(authIntent, authConn, Context.BIND_AUTO_CREATE);
	}

}
