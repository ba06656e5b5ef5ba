/*
 * Lets the user pick a Bluetooth printer through BTPrintService. onCreate binds the service. Once
 * connected, the screen registers deviceCallback, lists the stored printer and starts a scan when
 * Bluetooth is supported and on. Discovered devices go into the shared devices list that backs the
 * adapter, deduplicated by address. Tapping a row asks the service to connect, and a connected
 * status returns name, mac and type to the caller after one second. Back cancels, and onDestroy
 * unregisters the callback, stops the scan and unbinds, but only while bound.
 */
package com.priritor.mobile.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.priritor.mobile.R;
import com.priritor.mobile.adapters.PrinterAdapter;
import com.priritor.mobile.bean.BTDevice;
import com.priritor.mobile.service.BTPrintService;
import com.priritor.mobile.service.PrinterCommand;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;

public class BTPrinterSettings extends Activity {
    public ImageView backButton;
    public ProgressBar loadingProgress;
    public ImageView loadingStatus;

    /**
     * The last toast shown; it is cancelled before each new one so messages do not queue.
     */
    public Toast toast;
    public TextView loadingTip;
    /**
     * One inflated layout reused by every toast; loadingTip, loadingStatus and loadingProgress
     * live inside it.
     */
    public View toastView;

    public ListView deviceList;
    public PrinterAdapter adapter;
    public BTPrintService printService;
    /**
     * Set in onServiceConnected and checked by onDestroy so it never unregisters or unbinds a
     * service that was never connected.
     */
    public boolean serviceBound = false;
    public TextView tipText;
    /**
     * Backing list of the adapter; it is changed in place and followed by notifyDataSetChanged so
     * the ListView redraws.
     */
    public ArrayList<BTDevice> devices = new ArrayList<BTDevice>();

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the callback before starting a scan so no discovery result is missed. The
            // stored printer is added before scanning, so its entry is kept when the scan reports
            // the same address.
            printService = ((BTPrintService.MyBinder) service).getService();
            serviceBound = true;
            printService.addCallback(deviceCallback);
            // 获取是否支持蓝牙,是否开启蓝牙
            boolean bluetoothSupport = printService.isBluetoothEnable();
            boolean bluetoothOpen = printService.isBluetoothOpen();
            BTDevice currentBTPrinter = printService.getCurrentBTPrinter();

            if(null != currentBTPrinter) {
                devices.add(currentBTPrinter);
                adapter.notifyDataSetChanged();
            }
            if (!bluetoothSupport) {
                tipText.setText("该手机不支持蓝牙");
            } else if (!bluetoothOpen) {
                tipText.setText("请打开手机蓝牙");
            } else {
                if (bluetoothOpen && bluetoothSupport) {

                    printService.scanDevices();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

    };

    /**
     * 服务端回调
     */
    public BTPrintService.BluetoothDeviceCallBack deviceCallback = new BTPrintService.BluetoothDeviceCallBack() {

        // Compares addresses linearly. If the list holds AA:01 and the scan reports AA:01 again,
        // nothing is added; a new address is appended and the list redraws.
        @Override
        public void onDeviceFound(BTDevice device) {
            boolean isExist = false;
            for (BTDevice d : devices) {
                if (d.getAddress().equals(device.getAddress())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                devices.add(device);
                adapter.notifyDataSetChanged();
            }
        }

        // Status values other than started and finished leave the tip text unchanged.
        @Override
        public void onDeviceDiscoveryChanged(int status) {
            if (status == BTPrintService.DISCOVERY_STATE_STARTED) {
                tipText.setText("蓝牙扫描中");
            } else if (status == BTPrintService.DISCOVERY_STATE_FINISHED) {
                tipText.setText("请从列表中选择蓝牙打印机");
            }
        }

        @Override
        public void onDeviceConnectChanged(final int status, String name, final String address, final PrinterCommand commandType) {
            // Posts all view changes through runOnUiThread, so the views and the toast are touched
            // only on the main thread.
            BTPrinterSettings.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    if (status == BTPrintService.CONN_STATE_CONNECTING) {
                        msg = "连接中";
                        loadingProgress.setVisibility(View.VISIBLE);
                        loadingStatus.setVisibility(View.GONE);
                    } else if (status == BTPrintService.CONN_STATE_CONNECTED) {
                        String deviceName = "";
                        msg = "连接成功";
                        // Marks every entry whose address matches. If no entry matches, deviceName
                        // stays empty and the result carries an empty name.
                        for (BTDevice d : devices) {
                            if (d.getAddress().equals(address)) {
                                deviceName = d.getName();
                                d.setConnected(true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        final String finalDeviceName = deviceName;
                        // Waits 1000 ms so the success icon stays visible before the screen
                        // closes. The receiver gets the PrinterCommand as its ordinal in "type",
                        // not as the enum.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent data = new Intent();
                                data.putExtra("name", finalDeviceName);
                                data.putExtra("mac", address);
                                data.putExtra("type", commandType.ordinal());
                                BTPrinterSettings.this.setResult(RESULT_OK, data);
                                BTPrinterSettings.this.finish();
                            }
                        }, 1000);
                        loadingProgress.setVisibility(View.GONE);
                        loadingStatus.setVisibility(View.VISIBLE);
                        loadingStatus.setImageResource(R.drawable.icon_connect_success);
                    } else if (status == BTPrintService.CONN_STATE_FAILED) {
                        msg = "连接失败";
                        try {
                        // 处理空指针
                            loadingProgress.setVisibility(View.GONE);
                            loadingStatus.setVisibility(View.VISIBLE);
                            loadingStatus.setImageResource(R.drawable.icon_connect_fail);
                        } catch (Exception e) {
                        }
                    }
                    // Only the connecting, connected and failed statuses set a message; any other
                    // status shows no toast.
                    if (!msg.equals("")) {
                        try {
                            if (null != toast) {
                                toast.cancel();
                            }
                            toast = new Toast(BTPrinterSettings.this);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            loadingTip.setText(msg);
                            toast.setView(toastView);
                            toast.show();
                        } catch (Exception e){

                        }
                    }
                }
            });
        }
    };

    /**
     * Whenever the system font scale is not 1.0, replaces the configuration with a default one, so
     * text keeps its base size regardless of the system font size setting.
     */
    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration configuration = new android.content.res.Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Reapplies the default configuration when the user changes the font size while this screen is
     * open.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        // 表示控件的FontScale不等于1.0
        if (newConfig.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_printer_setting);


        tipText = (TextView) findViewById(R.id.tv_bt_tip);
        deviceList = (ListView) findViewById(R.id.lv_bt_devices);
        backButton = (ImageView)findViewById(R.id.iv_btprinter_back);
        toastView = LayoutInflater.from(this).inflate(R.layout.bt_printer_toast , null);
        loadingTip = toastView.findViewById(R.id.loading_tip);
        loadingStatus = toastView.findViewById(R.id.loading_status);
        loadingProgress = toastView.findViewById(R.id.loading_progress);

        // The adapter shares the devices list, so the callbacks' additions and connected flags
        // appear after notifyDataSetChanged.
        adapter = new PrinterAdapter(this, devices);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                printService.connectBTPrinter(adapter.getItem(position),true);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Stops discovery before leaving and reports RESULT_CANCELED, so the caller
                // receives no device extras.
                printService.stopScan();
                BTPrinterSettings.this.setResult(Activity.RESULT_CANCELED);
                BTPrinterSettings.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Intent intent = new Intent(this, BTPrintService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. Everything that needs
        // printService happens only after onServiceConnected.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears serviceBound after unbinding, so a repeated call does nothing.
        if (serviceBound) {
            printService.removeCallback(deviceCallback);
            printService.stopScan();
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Only forwards the intent to analytics tracking and leaves the device list as it is.
     */
    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
