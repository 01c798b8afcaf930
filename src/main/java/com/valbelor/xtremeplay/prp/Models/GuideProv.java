package com.valbelor.xtremeplay.prp.Models;

/**
 * A guide source: its name, the XMLTV url and the file it is saved to in the app's folder.
 */
public class GuideProv {
    private String name;
    private String url;
    private String file;

    public GuideProv(String name, String url, String file) {
        this.name = name;
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
