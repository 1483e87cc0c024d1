/*
 * Opens a MariaDB connection from stored settings by pasting them into a JDBC URL. Every failure
 * becomes a logged message and a null result, which callers must check before use.
 */
package com.welbenex.nhatthanh.databases;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens JDBC connections to the company's SQL server (MariaDB, through MariaDB Connector/J).
 */
public class SERVER {

    /**
     * Returns a connection to jdbc:mariadb://ip/db, where ip may carry host:port, or null when the
     * server cannot be reached or refuses the login. Callers run queries on the UI thread, so the
     * calling thread is allowed network access.
     */
    public static Connection Connect(String ip, String db, String user, String password) {
        // Without this, network I/O on the main thread throws NetworkOnMainThreadException. The
        // relaxed policy stays on the calling thread after this method returns.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            // Loading the driver class registers it with DriverManager, which then resolves the
            // jdbc:mariadb URL on the next line.
            Class.forName("org.mariadb.jdbc.Driver");
            return DriverManager.getConnection("jdbc:mariadb://" + ip + "/" + db, user, password);
        } catch (Exception e) {
            Log.e("SERVER", "Cannot connect: " + e.getMessage());
            return null;
        }
    }
}
