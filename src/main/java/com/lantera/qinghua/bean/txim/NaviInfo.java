/*
 * Navigation command message whose constructor fixes cmd to "nav" and whose info is created
 * eagerly. Info holds a priority, a time and a source and target Address, each with its own
 * Location; coordinates are kept as strings, unlike GPSInfo. toString delegates downward through
 * Info, Address and Location, so the whole tree is printed in one string.
 */
package com.lantera.qinghua.bean.txim;

import java.io.Serializable;

public class NaviInfo extends CmdInfo {

    public NaviInfo() {
        this.cmd = "nav";
    }

    public Info info = new Info();

    /**
     * Non-static inner class, so each Info is bound to the enclosing NaviInfo; the source and
     * target Address objects are created eagerly, so they start non-null.
     */
    public class Info implements Serializable {
        public String priority;
        public Address source = new Address();
        public Address target = new Address();
        public String time;

        /**
         * Output begins with the literal OnServiceListener{ instead of the class name;
         * Address.toString renders source and target in place.
         */
        @Override
        public String toString() {
            return "OnServiceListener{" +
                    "priority='" + priority + '\'' +
                    ", time='" + time + '\'' +
                    ", source=" + source +
                    ", target=" + target +
                    '}';
        }
    }

    /**
     * Holds a textual address and an eagerly created Location, so lbs is non-null by default.
     */
    public class Address implements Serializable {
        public String address;
        public Location lbs = new Location();

        @Override
        public String toString() {
            return "Address{" +
                    "address='" + address + '\'' +
                    ", lbs=" + lbs +
                    '}';
        }
    }

    public class Location implements Serializable {
        public String longitude;
        public String latitude;

        @Override
        public String toString() {
            return "Location{" +
                    "longitude='" + longitude + '\'' +
                    ", latitude='" + latitude + '\'' +
                    '}';
        }
    }

    /**
     * Printing a fresh message gives the nested form
     * NaviInfo{info=OnServiceListener{priority='null', time='null', source=Address{address='null',
     * lbs=Location{longitude='null', latitude='null'}}, target=...}}; string concatenation prints
     * unset fields as null.
     */
    @Override
    public String toString() {
        return "NaviInfo{" +
                "info=" + info +
                '}';
    }
}
