/*
 * Bound service that finds Bluetooth devices, opens a port to a chosen printer, and detects
 * whether the printer uses ESC or TSC commands by sending probes and waiting for a reply.
 * connectBTPrinter closes any earlier link and then, on a pool thread, sets address and name and
 * calls openConnection. openConnection opens a BluetoothPort, and startReading launches ReadThread
 * plus the timed probes. Bytes from ReadThread reach handler, which fixes commandType, saves the
 * device and reports CONNECTED. Discovery, link-loss and adapter-off events arrive through
 * bluetoothReceiver. Each state change fans out to the registered callbacks, and the main, pool,
 * timer and reader threads all read and write the same fields.
 */
package com.priritor.mobile.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import com.priritor.mobile.bean.BTDevice;
import com.gprinter.io.BluetoothPort;
import com.gprinter.io.PortManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BTPrintService extends Service {
	/**
	 * Connection codes go out through onDeviceConnectChanged, and the two discovery codes go out
	 * through onDeviceDiscoveryChanged.
	 */
	public static final int CONN_STATE_DISCONNECT = 144;
	public static final int CONN_STATE_CONNECTING = 288;
	public static final int CONN_STATE_CONNECTED = 1152;
	public static final int CONN_STATE_FAILED = 576;
	public static final int DISCOVERY_STATE_STARTED = 2304;
	public static final int DISCOVERY_STATE_FINISHED = 4608;

	/**
	 * Built only after a probe reply identifies the command type, and set back to null by
	 * closeConnection.
	 */
	public BTDevice currentDevice;
	/**
	 * Becomes true as soon as openPort succeeds, before the command type is known, so connected
	 * alone does not mean a probe was answered.
	 */
	public boolean connected;
	public PortManager mPort;
	public String address;
	public BluetoothAdapter bluetoothAdapter;
	public ReadThread reader;
	/**
	 * Stays null until a probe reply arrives and is reset by closeConnection; every callback
	 * receives the current value with each state change.
	 */
	public PrinterCommand commandType; // esc, tsc
	/**
	 * Holds whichever probe array was sent last; handler compares it with == against escProbe and
	 * tscProbe, so only those exact array instances may be assigned here.
	 */
	public byte[] sendBuffer;
	public String name;
	public byte[] escProbe = { 0x10, 0x04, 0x02 };
	public byte[] tscProbe = { 27, 0x21, 63 };
	public ThreadPool threadPool;
	public IBinder binder;
	/**
	 * Created in onCreate, so addCallback, discovery events and notifications all depend on
	 * onCreate having run.
	 */
	public ArrayList<BluetoothDeviceCallBack> callbacks;

	/**
	 * Only the arrival of bytes matters. The first reply after the ESC probe (escProbe) fixes
	 * the type as ESC; after the TSC probe (tscProbe) it fixes TSC. Later replies are ignored
	 * once commandType is set.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10000 is the what value that ReadThread puts on each message carrying received
			// bytes.
			if (msg.what == 10000) {
				byte[] data = msg.getData().getByteArray("read_buffer_array");
				if (data == null) {
					return;
				}
				// sendBuffer is only ever assigned one of the two probes. The else branch is
				// therefore reached only when bytes arrive before the first probe goes out, and it
				// reports FAILED without closing the port.
				if (sendBuffer == escProbe || sendBuffer == tscProbe) {
					if (commandType == null) {
						// For example, a reply within the first 2 s gives ESC, while a reply after
						// the timer has switched sendBuffer to tscProbe gives TSC.
						commandType = sendBuffer == escProbe ? PrinterCommand.ESC : PrinterCommand.TSC;
						currentDevice = new BTDevice();
						currentDevice.setAddress(address);
						currentDevice.setName(name);
						currentDevice.setCommandType(commandType);
						currentDevice.setConnected(true);
						savePrinterPreference(currentDevice);
						notifyConnectionChanged(CONN_STATE_CONNECTED, name, address);
					}
				} else {
					notifyConnectionChanged(CONN_STATE_FAILED, name, address);
				}
			}
		}
	};
	// 蓝牙搜索监听
	public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Devices without a name are not reported; each callback gets its own new
				// BTDevice, marked as not connected.
				if (btDev.getName() != null) {
					for (BluetoothDeviceCallBack callBack : callbacks) {
						BTDevice device = new BTDevice();
						device.setAddress(btDev.getAddress());
						device.setName(btDev.getName());
						device.setConnected(false);
						callBack.onDeviceFound(device);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				for (BluetoothDeviceCallBack callBack : callbacks) {
					callBack.onDeviceDiscoveryChanged(DISCOVERY_STATE_FINISHED);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				for (BluetoothDeviceCallBack callBack : callbacks) {
					callBack.onDeviceDiscoveryChanged(DISCOVERY_STATE_STARTED);
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// 打印机断开连接的广播
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only a link loss for the printer being tracked tears the connection down.
				// closeConnection reports DISCONNECT with the old name and address, which is why
				// they are cleared afterwards.
				if (device.getAddress().equals(address)) {
					closeConnection();
					address = null;
					name = null;
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Only STATE_OFF is acted on; turning on and the other transitional states leave
				// the connection as it is.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_OFF:
					// 蓝牙关闭
					closeConnection();
					address = null;
					name = null;
					break;
				}
			}
		}
	};

	public void addCallback(BluetoothDeviceCallBack callBack) {
		// Duplicates are detected with equals, so registering the same listener twice still gives
		// one notification per event.
		if (!callbacks.contains(callBack)) {
			callbacks.add(callBack);
		}
	}

	/**
	 * Returning true means only that a saved printer exists and a connect attempt was queued; the
	 * result comes later through the callbacks.
	 */
	public boolean autoConnectPrinter() {
		BTDevice device = loadSavedDevice();
		if (device != null) {
			connectBTPrinter(device, false);
			return true;
		}
		return false;
	}

	public void connectBTPrinter(final BTDevice device, boolean force) {
		// An active inquiry scan competes with the connection attempt, so it is stopped first.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		// 已连接
		if (!force && device.getAddress().equals(address) && mPort != null && connected) {
			notifyConnectionChanged(CONN_STATE_CONNECTED, name, address);
			return;
		}
		// Runs on the calling thread and reports DISCONNECT with the previous name and address,
		// before the task below assigns the new ones.
		closeConnection();
		threadPool = ThreadPool.getInstantiation();
		threadPool.addTask(new Runnable() {
			@Override
			public void run() {
				address = device.getAddress();
				name = device.getName();
				openConnection();
			}
		});
	}

	public BTDevice getCurrentBTPrinter() {
		return currentDevice;
	}

	public boolean isBluetoothEnable() {
		// Tells only whether the device has a Bluetooth adapter at all; isBluetoothOpen also
		// checks that it is switched on.
		return this.bluetoothAdapter != null;
	}

	public boolean isBluetoothOpen() {
		return this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new MyBinder();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		callbacks = new ArrayList<>();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// The receiver stays registered for the service's whole life and is unregistered in
		// onDestroy.
		registerReceiver(bluetoothReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		if (bluetoothReceiver != null) {
			unregisterReceiver(bluetoothReceiver);
		}
		if (threadPool != null) {
			// The pool is stopped before closeConnection, so no queued connect task can reopen a
			// port after teardown.
			threadPool.stopThreadPool();
			threadPool = null;
		}
		closeConnection();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The text is encoded as GB2312 and sent raw, whatever commandType is. A null or empty text
	 * returns false without touching the port, as does an encoding or write failure.
	 */
	public boolean print(String text) {
		if (text != null && !text.equals("")) {
			try {
				byte[] data = text.getBytes("GB2312");
				Vector<Byte> datas = new Vector<>(4096, 1024);
				for (int i = 0; i < data.length; i++) {
					datas.add(data[i]);
				}
				return sendDataImmediately(datas);
			} catch (UnsupportedEncodingException e) {
				return false;
			}
		}
		return false;
	}

	public int readDataImmediately(byte[] buffer) throws IOException {
		// When mPort is null this throws a NullPointerException, which ReadThread's catch turns
		// into closeConnection.
		return mPort.readData(buffer);
	}

	public void removeCallback(BluetoothDeviceCallBack callBack) {
		callbacks.remove(callBack);
	}

	public void scanDevices() {
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	public boolean sendDataImmediately(Vector<Byte> data) {
		// The field is copied into a local so that a closeConnection on another thread nulling
		// mPort after the check cannot make the write dereference null.
		PortManager mPort = this.mPort;
		if (mPort == null)
			return false;
		try {
			mPort.writeDataImmediately(data, 0, data.size());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void stopScan() {
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
	}

	/**
	 * The reader is stopped before the port is closed, and the notification is sent last, so
	 * callbacks get DISCONNECT with a null command type. name and address are left for the callers
	 * to clear.
	 */
	public final void closeConnection() {
		currentDevice = null;
		if (reader != null) {
			reader.stopReading();
		}
		if (mPort != null) {
			mPort.closePort();
		}
		mPort = null;
		connected = false;
		commandType = null;
		notifyConnectionChanged(CONN_STATE_DISCONNECT, name, address);
	}

	public final BTDevice loadSavedDevice() {
		// Uses the same preferences file name as ConfigService, so these printer keys share
		// storage with its items.
		SharedPreferences pfs = getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
		String name = pfs.getString("printerName", "");
		String address = pfs.getString("printerAddress", "");
		// Both keys must be non-empty; the returned device has no command type, so auto-connect
		// always goes through the probe step again.
		if (name.isEmpty() || address.isEmpty()) {
			return null;
		}
		BTDevice device = new BTDevice();
		device.setName(name);
		device.setAddress(address);
		return device;
	}

	public final void openConnection() {
		// Runs on the pool thread from connectBTPrinter, after address and name have been set for
		// the new device.
		notifyConnectionChanged(CONN_STATE_CONNECTING, name, address);
		connected = false;
		mPort = new BluetoothPort(address);
		connected = mPort.openPort();
		// On failure the reader and probes are never started, so no later FAILED comes from the
		// heartbeat timers.
		if (!connected) {
			if (mPort != null) {
				mPort = null;
			}
			notifyConnectionChanged(CONN_STATE_FAILED, name, address);
			return;
		}
		startReading();
	}

	public final void startReading() {
		// The reader starts before the first probe is sent, so a fast reply to the ESC probe is
		// not missed.
		reader = new ReadThread();
		reader.start();
		startHeartbeat();
	}

	/**
	 * At 0 s the ESC probe is sent. At about 2 s, if ESC was not detected, the TSC probe is sent.
	 * At about 4 s, if neither was detected, the port is closed and FAILED is reported. Both timers
	 * act only while the port they were started for is still the current one, and the timer
	 * thread ends after the last of them.
	 */
	public final void startHeartbeat() {
		// The port is captured so the timers can tell whether a reconnect has replaced it in the
		// meantime, in which case they do nothing.
		final PortManager port = mPort;
		ThreadPool.getInstantiation().addTask(new Runnable() {
			@Override
			public void run() {
				// 先发送ESC heartbeat命令，发送不成功再发送TSC heartbeat
				sendBuffer = escProbe;
				Vector<Byte> datas = new Vector<>(escProbe.length);
				for (int i = 0; i < escProbe.length; i++) {
					datas.add(escProbe[i]);
				}
				sendDataImmediately(datas);
				ThreadFactoryBuilder factoryBuilder = new ThreadFactoryBuilder("Timer");
				// Each heartbeat gets its own single-thread scheduler; the factory-made Thread
				// objects are only scheduled as Runnables and run on the executor's worker.
				ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, factoryBuilder);
				executorService.schedule(factoryBuilder.newThread(new Runnable() {
					@Override
					public void run() {
						// The commandType check passes whenever ESC has not been detected, whether
						// the field is still null or already TSC.
						if (mPort == port && (commandType == null || commandType != PrinterCommand.ESC)) {
							sendBuffer = tscProbe;
							Vector<Byte> datas = new Vector<>(tscProbe.length);
							for (int i = 0; i < tscProbe.length; i++) {
								datas.add(tscProbe[i]);
							}
							sendDataImmediately(datas);
							executorService.schedule(factoryBuilder.newThread(new Runnable() {
								@Override
								public void run() {
									// This works out to the case where neither ESC nor TSC has
									// been detected by about 4 s after the first probe.
									if (commandType == null || commandType != PrinterCommand.ESC && commandType != PrinterCommand.TSC) {
										if (reader != null && mPort == port) {
											reader.stopReading();
											mPort.closePort();
											connected = false;
											mPort = null;
											notifyConnectionChanged(CONN_STATE_FAILED, name, address);
										}
									}
								}
							}), 2000, TimeUnit.MILLISECONDS);
						}
						// Under the scheduler's default policy, an already-scheduled delayed task
						// still runs after shutdown, so the 4 s timeout survives this call.
						executorService.shutdown();
					}
				}), 2000, TimeUnit.MILLISECONDS);
			}
		});
	}

	public final void savePrinterPreference(BTDevice device) {
		// apply writes asynchronously, and commandType is not stored, only the name and the
		// address.
		SharedPreferences.Editor pfs = getSharedPreferences("f6-mobile", Context.MODE_PRIVATE).edit();
		pfs.putString("printerName", device.getName());
		pfs.putString("printerAddress", device.getAddress());
		pfs.apply();
	}

	public final void notifyConnectionChanged(int state, String name, String address) {
		for (BluetoothDeviceCallBack callBack : callbacks) {
			// Each callback receives the commandType field as it stands when this runs, not a
			// value passed in by the caller.
			callBack.onDeviceConnectChanged(state, name, address, commandType);
		}
	}

	public interface BluetoothDeviceCallBack {
		public void onDeviceConnectChanged(int state, String name, String address, PrinterCommand command);

		public void onDeviceDiscoveryChanged(int state);

		public void onDeviceFound(BTDevice device);
	}

	public class MyBinder extends Binder {
		/**
		 * Gives clients in the same process, bound through onBind, direct access to this service
		 * instance.
		 */
		public BTPrintService getService() {
			return BTPrintService.this;
		}
	}

	public class ReadThread extends Thread {
		public boolean running = false;
		/**
		 * The same 100-byte array is reused for every read and put into each message; handler only
		 * checks that it is present, not what it contains.
		 */
		public byte[] buffer = new byte[100];

		public ReadThread() {
			running = true;
		}

		public void stopReading() {
			running = false;
		}

		@Override
		public void run() {
			try {
				while (running) {
					int readCounts = readDataImmediately(buffer);
					if (readCounts > 0) {
						Message message = Message.obtain();
						message.what = 10000;
						Bundle bundle = new Bundle();
						bundle.putInt("read_data_cnt", readCounts);
						bundle.putByteArray("read_buffer_array", buffer);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				// Any exception, such as a read failing after the port was closed, ends the loop
				// and runs closeConnection, which reports DISCONNECT.
				closeConnection();
			}
		}
	}

}
