/*
 * Response after a chat jump: data gives the service id and a Waitress record with profile images,
 * room and im_id. Both nested types are Serializable inner classes.
 */
package com.lantera.qinghua.bean;

import java.io.Serializable;

/**
 * 聊天跳转后管家Im_id
 */
public class ServiceInfo extends ErrorInfo {
    public Service data;

    public class Service implements Serializable {
        public String service_id;
        public Waitress waitress;
    }

    public class Waitress implements Serializable {
        public String id;
        public String name;
        public String portrait;
        public String show_rectangle;
        public String show_cycle;
        public String room;
        public String im_id;
    }
}
