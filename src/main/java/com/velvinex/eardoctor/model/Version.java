/*
 * Holds three strings behind getters, null until filled reflectively, as by Gson.
 */
package com.velvinex.eardoctor.model;

public class Version {

    private String version;
    private String desc;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

}
