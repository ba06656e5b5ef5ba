// Stand-in for Gprinter's printer SDK class com.gprinter.io.BluetoothPort (not served by Maven Central):
// a small working port over Android's Bluetooth socket API (RFCOMM, serial port profile).
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

public class BluetoothPort extends PortManager {
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String address;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    public BluetoothPort(String address) {
        this.address = address;
    }

    @Override
    public boolean openPort() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
            return true;
        } catch (IOException | SecurityException e) {
            closePort();
            return false;
        }
    }

    @Override
    public boolean closePort() {
        boolean closed = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                closed = false;
            }
        }
        socket = null;
        input = null;
        output = null;
        return closed;
    }

    @Override
    public void writeDataImmediately(Vector<Byte> data, int offset, int len) throws IOException {
        OutputStream out = output;
        if (out == null) {
            throw new IOException("port not open");
        }
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = data.get(offset + i);
        }
        out.write(bytes);
        out.flush();
    }

    @Override
    public int readData(byte[] bytes) throws IOException {
        InputStream in = input;
        if (in == null) {
            throw new IOException("port not open");
        }
        return in.read(bytes);
    }
}
