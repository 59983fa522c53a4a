/*
 * Order command message whose constructor fixes cmd to "order" and whose info is created eagerly.
 * Info holds customer and price details plus a list of Item lines. All prices and counts are
 * strings. toString chains from OrderInfo through Info to each Item, so one call prints the whole
 * order.
 */
package com.lantera.qinghua.bean.txim;

import java.util.ArrayList;

public class OrderInfo extends CmdInfo {

    public OrderInfo() {
        this.cmd = "order";
    }

    public Info info = new Info();

    /**
     * The items list starts empty rather than null, so callers can add lines directly.
     */
    public class Info {
        public String name;
        public String phone;
        public String desc;
        public String address;
        public String price;
        public ArrayList<Item> items = new ArrayList<>();

        /**
         * Output begins with the literal OnServiceListener{; items is rendered through
         * ArrayList.toString, for example [] when empty or [Item{...}, Item{...}] with two lines.
         */
        @Override
        public String toString() {
            return "OnServiceListener{" +
                    "name='" + name + '\'' +
                    ", phone='" + phone + '\'' +
                    ", desc='" + desc + '\'' +
                    ", address='" + address + '\'' +
                    ", price='" + price + '\'' +
                    ", items=" + items +
                    '}';
        }
    }

    /**
     * One order line. Price, count and type are kept as text, so no numeric checks happen here.
     */
    public class Item {
        public String name;
        public String price;
        public String count;
        public String type;

        @Override
        public String toString() {
            return "Item{" +
                    "name='" + name + '\'' +
                    ", price='" + price + '\'' +
                    ", count='" + count + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    /**
     * Wraps Info.toString, so printing the message shows customer fields and every Item.
     */
    @Override
    public String toString() {
        return "OrderInfo{" +
                "info=" + info +
                '}';
    }
}
