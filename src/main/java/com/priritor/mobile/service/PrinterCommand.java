/*
 * Three constants, ESC, TSC and CPCL, with no fields or methods.
 */
package com.priritor.mobile.service;

public enum PrinterCommand {
    ESC, TSC, CPCL
}
