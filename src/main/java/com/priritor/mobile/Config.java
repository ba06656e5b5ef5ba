/*
 * SERVER_URL is read once when Config loads, so the system property must be set before any class
 * first touches it.
 */
package com.priritor.mobile;

/**
 * Server settings. The system property {@code f6car.server} points the app at another server
 * (a run on this machine points it at a local listener).
 */
public class Config {
    public static final String SERVER_URL = System.getProperty("f6car.server", "https://m.shop.example");
}
