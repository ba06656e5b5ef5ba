/*
 * Plain holder for one Bluetooth printer entry: MAC address, name, the PrinterCommand set it
 * accepts and a connected flag. These are exposed as public fields and through matching getters
 * and setters.
 */
package com.priritor.mobile.bean;

import com.priritor.mobile.service.PrinterCommand;

/**
 * Bluetooth Device
 *
 */
public class BTDevice {
    public String address;

    public String name;
    public PrinterCommand commandType;
    /**
     * Starts false and changes only through setConnected or direct field writes; nothing here
     * checks the real link state.
     */
    public boolean connected = false;

    /**
     * MAC address
     */
    public String getAddress() {
        return address;
    }

    /**
     * The command supported by the bluetooth printer
     */
    public PrinterCommand getCommandType() {
        return commandType;
    }

    /**
     * Bluetooth device name
     */
    public String getName() {
        return name;
    }

    /**
     * Is it connected
     */
    public boolean isConnected() {
        return connected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCommandType(PrinterCommand commandType) {
        this.commandType = commandType;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setName(String name) {
        this.name = name;
    }
}
