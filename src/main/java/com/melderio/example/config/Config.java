package com.melderio.example.config;

public class Config {
    /**
     * One value per process, null until the launcher sets it from its extra.
     */
    private static String userType;

    public static String getUserType() {
        return userType;
    }

    public static void setUserType(String type) {
        userType = type;
    }

    /** The server's address; the system property server.url, read on each use, points it elsewhere. */
    public static String getServerUrl() {
        return System.getProperty("server.url", "https://api2.content.example/");
    }
}
