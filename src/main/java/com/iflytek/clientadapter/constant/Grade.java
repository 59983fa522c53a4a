package com.iflytek.clientadapter.constant;

/**
 * Description:音频热词规则的等级类
 *
 */
public class Grade {
    /**<p>全部：
     *
     */
    public static final int ALL = 1352;
    /**<p>Level0:LCD总是显示
     *
     */
    public static final int LEVEL0 = 1353;
    /**<p>Level1：语音说话的时候选次显示
     *
     */
    public static final int LEVEL1 = 1354;
    /**<p>Level2：语音写话的时候选次显示
     *
     */
    public static final int LEVEL2 = 1355;

}
