/*
 * Holds read-only data: there are no setters, so Gson fills the fields by reflection and callers
 * only read them.
 */
package com.lantera.qinghua.bean;

/**
 * One virtual listener read by Gson from assets/robots.json.
 */
public class VirtualUserInfo {
    /**
     * Each field stays null when its JSON entry lacks the key.
     */
    private String id;
    private String name;
    private String portrait;
    private String model;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getModel() {
        return model;
    }
}
