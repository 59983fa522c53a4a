/*
 * Response for saved merchants: data.shop lists Shop records, each holding strings for id, name,
 * link, time, price per head, picture, description, location and coordinates.
 */
package com.lantera.qinghua.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家收藏功能返回信息
 */
public class CollectionInfo extends ErrorInfo {
    public Shops data;

    public class Shops {
        /**
         * Starts empty rather than null on a newly built Shops.
         */
        public List<Shop> shop = new ArrayList<>();
    }

    public class Shop {
        public String id;
        public String name;
        public String url;
        public String time;
        public String per_capita;
        public String pic;
        public String desc;
        public String shop_loc;
        public String latitude;
        public String longitude;
    }
}
