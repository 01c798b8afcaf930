package com.valbelor.xtremeplay.prp.Models;

/**
 * One past login. The list of them is stored as JSON with Gson, so the field names are the keys.
 */
public class Past {
    private String host;
    private String username;
    private String password;
    private String date;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
