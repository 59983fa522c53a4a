/*
 * Response for a user's orders: data holds the Order list and the user's coin balance, and each
 * Order holds its Item list. Order.getName flattens the items into one display line.
 * Order.getPrice and Item.getPrice turn the stored price strings into a figure one tenth as large.
 */
package com.lantera.qinghua.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表返回信息
 */
public class OrderListInfo extends ErrorInfo {
    public Data data;

    public class Data {
        /**
         * Starts empty, so a new Data has a list before any order is added.
         */
        public List<Order> order = new ArrayList<>();
        public String user_coin;
    }

    public class Order implements Serializable{
        public String id;
        public String user;
        public String desc;
        public String source; // 0:微信公众号，1：小程序，2：客户端
        public String address;
        public String user_phone;
        public String price; // 不含优惠
        public String discount; // 付款用券的面额
        public String pay_type; // 支付方式 0：未支付，1：微信支付，2：支付宝，3：金币支付
        public String status; // 订单状态：0：未支付，1：未接，2：接单，3：服务完成，4：取消（待支付）
        public String time;
        /**
         * Initialized to an empty list; getName still guards against it being null.
         */
        public ArrayList<Item> item = new ArrayList<>();

        /**
         * 简化多物品显示
         */
        public String getName(){
            // Each item adds "name * amount", with 、 after every item but the last. Null items are
            // skipped, so a null last item leaves a trailing 、. Example: apple x2 and pear x1 give
            // "apple * 2、pear * 1"; an empty or null list gives "".
            StringBuilder sb = new StringBuilder();
            if (item != null){
                for (int i = 0; i < item.size(); i++){
                    Item item_temp = item.get(i);
                    if (i != (item.size() - 1)){
                        if (item_temp != null){
                            String name = item_temp.name + " * " + item_temp.amount + "、";
                            sb.append(name);
                        }
                    } else {
                        if (item_temp != null){
                            String name = item_temp.name + " * " + item_temp.amount;
                            sb.append(name);
                        }
                    }
                }
            }
            return sb.toString();
        }

        /**
         * A null or empty price counts as 0 and gives "0.0". Otherwise the string is parsed as a
         * float and divided by 10, so "125" gives "12.5" and "100" gives "10.0". A non-numeric
         * string makes parseFloat throw NumberFormatException.
         */
        public String getPrice() {
            String sum_price = "0";
            if (!TextUtils.isEmpty(price)){
                sum_price = price;
            }
            float count = Float.parseFloat(sum_price) / 10.0F;
            return String.valueOf(count);
        }

        /**
         * Prints the raw price string, not the divided value from getPrice, and prints the items
         * through each Item.toString.
         */
        @Override
        public String toString() {
            return "Order{" +
                    "id='" + id + '\'' +
                    ", user='" + user + '\'' +
                    ", desc='" + desc + '\'' +
                    ", source='" + source + '\'' +
                    ", address='" + address + '\'' +
                    ", user_phone='" + user_phone + '\'' +
                    ", price='" + price + '\'' +
                    ", discount='" + discount + '\'' +
                    ", pay_type='" + pay_type + '\'' +
                    ", status='" + status + '\'' +
                    ", time='" + time + '\'' +
                    ", item=" + item +
                    '}';
        }
    }

    public class Item implements Serializable {
        public String id; // 待支付订单的id
        public String type; // 物品分类，水果
        public String name;
        public String amount; // 物品件数
        public String price; // 物品单价

        /**
         * Same conversion as Order.getPrice, applied to this item's unit price.
         */
        public String getPrice() {
            String sum_price = "0";
            if (!TextUtils.isEmpty(price)){
                sum_price = price;
            }
            float count = Float.parseFloat(sum_price) / 10.0F;
            return String.valueOf(count);
        }

        @Override
        public String toString() {
            return "Item{" +
                    "id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", amount='" + amount + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }
    }
}
