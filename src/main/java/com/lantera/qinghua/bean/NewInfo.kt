/*
 * Plain mutable holder for one news item: every field is nullable and starts as null except
 * category, which defaults to 0, and the class is open so other beans can extend it.
 */
package com.lantera.qinghua.bean

/**
 * 新闻条目
 */
open class NewInfo {

    // 新闻ID
    var id: String? = null

    // 新闻标题
    var title: String? = null

    // 日期
    var date: String? = null

    var sourcefrom: String? = null

    // 新闻热点指数
    var hotindex: String? = null

    var content: String? = null

    // 新闻来源地址
    var sourceurl: String? = null

    // 新闻封面
    var cover: String? = null

    // 资讯类型
    var category: Int? = 0

    // 视频资源地址
    var mediaurl: String? = null

    var mediaduration: String? = null

    var mediasize: String? = null

    var labels: String? = null

    var host: String? = null

}
