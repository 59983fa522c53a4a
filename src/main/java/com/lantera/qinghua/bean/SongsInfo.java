/*
 * Song list response: data.songs holds Song entries with id, name, type and url, and starts as an
 * empty list.
 */
package com.lantera.qinghua.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回歌曲列表信息
 */
public class SongsInfo extends ErrorInfo {
    public Data data;

    public class Data {
        public List<Song> songs = new ArrayList<>();
    }

    public class Song {
        public String id;
        public String name;
        public String type;
        public String url; // 歌曲地址
    }
}
