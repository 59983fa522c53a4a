/*
 * Version check response whose data is a list of VersionBean entries, with every field, force
 * included, held as a string.
 */
package com.lantera.qinghua.bean;

import java.util.List;

public class QHVersionInfo extends ErrorInfo {

    public List<VersionBean> data;

    public static class VersionBean {
        public String channel;
        public String target;
        public String description;
        public String name;
        public String source;
        public String version;
        public String force;
    }
}
