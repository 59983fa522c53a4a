/*
 * Response bean extending ErrorInfo whose data carries a news list and a total.
 */
package com.lantera.qinghua.bean

/**
 * 新闻列表实体
 */
class NewsInfo : ErrorInfo() {

    // 信息
    var data: News? = null

    // 数据类
    class News {

        var news: List<NewInfo>? = null

        var total: Int? = 0
    }
}
