package com.lantera.qinghua.bean;

/**
 * 章鱼消耗的分钟数和等级
 */
public class GradeInfo extends ErrorInfo {
    /**
     * data : {"consume":"0","grade":"3"}
     */

    public String data;
}
