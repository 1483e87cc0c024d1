/*
 * Holds the four server settings, set once by the constructor and only read afterwards. There are
 * no setters, so a changed setting needs a new instance, and nothing here checks or trims the
 * values.
 */
package com.welbenex.nhatthanh.databases;

/**
 * The company server's connection settings, as stored in row id = 1 of the local "server" table.
 */
public class ServerConnectionInfo {
    private String ip, databaseName, user, pass;

    public ServerConnectionInfo(String ip, String databaseName, String user, String pass) {
        this.ip = ip;
        this.databaseName = databaseName;
        this.user = user;
        this.pass = pass;
    }

    public String getIp() {
        return ip;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }
}
