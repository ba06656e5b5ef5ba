// Stand-in for Gprinter's printer SDK class com.gprinter.io.PortManager (not served by Maven Central):
// the port a printer is driven through. Only the members BTPrintService calls.
package com.gprinter.io;

import java.io.IOException;
import java.util.Vector;

public abstract class PortManager {

    public abstract boolean openPort();

    public abstract boolean closePort();

    public abstract void writeDataImmediately(Vector<Byte> data, int offset, int len) throws IOException;

    public abstract int readData(byte[] bytes) throws IOException;
}
