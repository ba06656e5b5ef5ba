/*
 * Drives the app's printer calls end to end under Robolectric: each test issues a page call
 * through AppHost on a freshly started MainActivity, plays the printer's side of a Bluetooth
 * RFCOMM socket or of a loopback TCP server, and checks the JSON results the call returns. setUp
 * must run first, because Bluetooth calls only reach BTPrintService through the binder it
 * registers with the shadow application. The Bluetooth helpers each reopen the socket for one
 * fixed address and read the app's output before feeding a reply, so a test answers a probe only
 * after the app has sent it.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.priritor.mobile.activity.BTPrinterSettings;
import com.priritor.mobile.service.BTPrintService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

/** Bluetooth printer (settings screen, status, print) and network printer, run from the page. */
@RunWith(RobolectricTestRunner.class)
public class PrintersTest {
    /**
     * The one remote address every Bluetooth test uses; printerSocket, the saved preferences and
     * the expected mac field must all agree on it.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private Application app;
    private MainActivity main;
    /**
     * Kept so the print test can destroy this same service instance and then check that the
     * printer socket is closed.
     */
    private ServiceController<BTPrintService> printService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Connect and scan are granted for every test, while location is granted per test, which
        // lets one test check the refusal without it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric binds no service by itself: the host registers the one BTPrintService.
        printService = Robolectric.buildService(BTPrintService.class).create();
        // The binder comes from onBind on the instance printService holds, so destroying
        // printService later acts on the service the app is bound to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTPrintService.class), printService.get().onBind(null));
        // Started last, once permissions, the adapter and the service registration are in place.
        main = AppHost.startMain();
    }

    /** The printer's socket on the device side: what the app wrote, and a reply to the ESC probe. */
    private static BluetoothSocket printerSocket() throws Exception {
        // Each helper calls this afresh rather than keeping a socket, so they rely on it reaching
        // the streams of the connection the app opened.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** The n bytes the app wrote to the printer, waited for up to 5 s (the TSC probe follows the ESC one after 2 s). */
    private static byte[] written(int n) throws Exception {
        InputStream sink = shadowOf(printerSocket()).getOutputStreamSink();
        byte[] bytes = new byte[n];
        // Polls every 20 ms until n bytes arrive and fails once 5000 ms pass; available() keeps
        // read from blocking, and read may return fewer than asked, so got accumulates: with n =
        // 6, the ESC probe's 3 bytes come first and the TSC probe's 3 about two seconds later.
        long end = System.currentTimeMillis() + 5000;
        for (int got = 0; got < n; ) {
            assertTrue("the printer got no bytes", System.currentTimeMillis() < end);
            if (sink.available() > 0) {
                got += sink.read(bytes, got, n - got);
            } else {
                Thread.sleep(20);
            }
        }
        return bytes;
    }

    /**
     * Feeds one byte to the app's input stream as the printer's answer to whichever probe was just
     * read; flush makes it readable at once.
     */
    private static void reply() throws Exception {
        shadowOf(printerSocket()).getInputStreamFeeder().write(0x12);
        shadowOf(printerSocket()).getInputStreamFeeder().flush();
    }

    private static void answerEscProbe() throws Exception {
        // Reads the 3-byte ESC probe and checks its first byte before answering, so the answer
        // never precedes the app's request.
        assertEquals(0x10, written(3)[0]);
        reply();
    }

    @Test
    public void settingsScreenListsFoundPrinterAndTapConnectsAndReturnsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The call only starts BTPrinterSettings for a result; its answer comes after
        // receiveResult further down.
        AppHost.Call call = AppHost.exec(main, "call", "BTPrinterSettings", "{}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not launch the started activity, so the test builds it from the very
        // intent main started.
        BTPrinterSettings settings = Robolectric.buildActivity(BTPrinterSettings.class, started.intent).setup().get();
        AppHost.idle(100);

        BluetoothDevice found = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(found).setName("GP-58");
        // Discovery is simulated by broadcasting ACTION_FOUND carrying the device, which the
        // screen's list picks up as its single row.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        AppHost.idle(100);
        ListView list = settings.findViewById(R.id.lv_bt_devices);
        assertEquals(1, list.getAdapter().getCount());

        // Tapping the row starts the connection, whose ESC probe answerEscProbe then reads and
        // answers.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        answerEscProbe();
        // Up to 100 rounds of 100 ms, about 10 s, for the screen to finish once the connection
        // succeeds.
        for (int i = 0; i < 100 && !settings.isFinishing(); i++) {
            AppHost.idle(100);
        }
        assertTrue(settings.isFinishing());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_device_name);
        assertEquals(0xFFF0871A, row.getCurrentTextColor());

        // Passing the screen's result to main completes the pending call; type 0 marks a printer
        // that answered the ESC probe, against 1 in the TSC test below.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        List<AppHost.Result> got = call.results();
        assertTrue(got.get(0).ok);
        JSONObject printer = new JSONObject(got.get(0).payload);
        assertEquals("GP-58", printer.getString("name"));
        assertEquals(MAC, printer.getString("mac"));
        assertEquals(0, printer.getInt("type"));
    }

    @Test
    public void settingsScreenBackGives105AndNoLocationPermissionGives103() throws Exception {
        // Without location permission the call answers at once with code 103; the loop then drains
        // every started activity and none may be BTPrinterSettings.
        AppHost.Call refused = AppHost.exec(main, "call", "BTPrinterSettings", "{}");
        assertEquals(103, new JSONObject(refused.results().get(0).payload).getInt("code"));
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(BTPrinterSettings.class.getName().equals(i.getComponent().getClassName()));
        }

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.Call call = AppHost.exec(main, "call", "BTPrinterSettings", "{}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        BTPrinterSettings settings = Robolectric.buildActivity(BTPrinterSettings.class, started.intent).setup().get();
        AppHost.idle(100);
        // Back finishes the screen with no device chosen, which the call reports as a failure with
        // code 105.
        settings.findViewById(R.id.iv_btprinter_back).performClick();
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppHost.Result result = call.results().get(0);
        assertFalse(result.ok);
        assertEquals(105, new JSONObject(result.payload).getInt("code"));
    }

    @Test
    public void statusConnectsTheSavedPrinterAndPrintReportsProgress() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Saves the name and address the status call reads, so it connects without the settings
        // screen; commit writes synchronously, so they are in place before the call.
        app.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE).edit()
                .putString("printerName", "GP-58").putString("printerAddress", MAC).commit();

        AppHost.Call status = AppHost.exec(main, "service", "getBTPrinterStatus", "");
        AppHost.idle(100);
        answerEscProbe();
        // The status result comes only after the probe is answered, so it is awaited instead of
        // read at once.
        List<AppHost.Result> got = status.await(1, 5000);
        assertTrue(got.get(0).ok);
        assertEquals("GP-58", new JSONObject(got.get(0).payload).getString("name"));

        // The first result reports progress 0 with keep set, so the call stays open for the later
        // progress result.
        AppHost.Call print = AppHost.exec(main, "service", "BTPrintService", "{\"text\":\"打印测试\\n\"}");
        got = print.results();
        assertEquals(0, new JSONObject(got.get(0).payload).getInt("progress"));
        assertTrue(got.get(0).keep);
        got = print.await(2, 3000);
        assertEquals(100, new JSONObject(got.get(1).payload).getInt("progress"));
        // Nine bytes: four two-byte GB2312 characters plus the newline, read after the probe bytes
        // were already consumed from the sink.
        assertEquals("打印测试\n", new String(written(9), "GB2312"));

        // Destroying the service closes the socket it held to the printer.
        printService.destroy();
        assertFalse(printerSocket().isConnected());
    }

    /**
     * Same start as the status test with another saved name; one idle of the main looper starts
     * the connection, and no probe is answered here, leaving that to each test.
     */
    private AppHost.Call statusOfSavedPrinter() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE).edit()
                .putString("printerName", "TSC-244").putString("printerAddress", MAC).commit();
        AppHost.Call status = AppHost.exec(main, "service", "getBTPrinterStatus", "");
        shadowOf(Looper.getMainLooper()).idle();
        return status;
    }

    @Test
    public void aPrinterAnsweringOnlyTheTscProbeIsTsc() throws Exception {
        AppHost.Call status = statusOfSavedPrinter();
        // Six bytes are the ESC probe then the TSC probe; index 3 is the TSC probe's first byte,
        // so reply answers only the second probe.
        assertEquals(27, written(6)[3]);
        reply();
        AppHost.Result tsc = status.await(1, 5000).get(0);
        assertTrue(tsc.ok);
        assertEquals(1, new JSONObject(tsc.payload).getInt("type"));
    }

    @Test
    public void aPrinterAnsweringNoProbeGives103() throws Exception {
        AppHost.Call status = statusOfSavedPrinter();
        assertEquals(27, written(6)[3]);
        // With neither probe answered, the call fails with code 103.
        AppHost.Result failed = status.await(1, 5000).get(0);
        assertFalse(failed.ok);
        assertEquals(103, new JSONObject(failed.payload).getInt("code"));
        // The probes' timer thread ends after the last probe.
        for (int i = 0; i < 20 && timerThreads() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, timerThreads());
    }

    private static long timerThreads() {
        // Matches by name prefix only, so any live thread with that prefix is counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("ThreadFactoryBuilder_Timer")).count();
    }

    @Test
    public void networkPrinterWritesTextOverTcpAndReportsBadInputAndRefusedConnection() throws Exception {
        // A loopback server on a free port (0) with a backlog of 1 plays the network printer.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            int port = printer.getLocalPort();
            AppHost.Call call = AppHost.exec(main, "service", "posPrintActivity",
                    "{\"ip\":\"127.0.0.1\",\"port\":" + port + ",\"text\":\"小票\"}");
            // readAllBytes returns only once the app closes its socket, so the text arrives whole:
            // two GBK characters, four bytes.
            try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                assertEquals("小票", new String(in.readAllBytes(), "GBK"));
            }
            AppHost.Result result = call.await(1, 5000).get(0);
            assertTrue(result.ok);
            // A successful network print carries code -1.
            assertEquals(-1, new JSONObject(result.payload).getInt("code"));
        }

        // Without ip the call fails at once with code 38, read without waiting.
        AppHost.Call noIp = AppHost.exec(main, "service", "posPrintActivity", "{\"port\":9100,\"text\":\"x\"}");
        assertEquals(38, new JSONObject(noIp.results().get(0).payload).getInt("code"));

        int closedPort;
        // Binding a free port and closing it straight away leaves a port that refuses connections;
        // await allows 15 s for that failure, reported as code 39.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        AppHost.Call refused = AppHost.exec(main, "service", "posPrintActivity",
                "{\"ip\":\"127.0.0.1\",\"port\":" + closedPort + ",\"text\":\"x\"}");
        AppHost.Result result = refused.await(1, 15000).get(0);
        assertFalse(result.ok);
        assertEquals(39, new JSONObject(result.payload).getInt("code"));
    }
}
