/*
 * Declares the actions that QHService's AIDL stub forwards to its implementation. Every method
 * returns void, and every one except startApp takes an OnServiceListener, so answers to queries
 * such as anchorRoomCount or canPageUp must come back through that listener. The stub calls these
 * by name, so renaming one means changing the matching call in QHService. The final modifiers on
 * some parameters do not bind implementers, since they are not part of the signature.
 */
package com.lantera.qinghua.aidl;

import fm.qinghua.aidl.OnServiceListener;

/**
 * 清华播放器支持aidl进行操作的服务实现接口
 */
public interface QHServiceInterface {

        /**
         * Receives the room string the remote caller gave the stub's enterRoom, unchanged.
         */
        void enterRoom(String roomId, OnServiceListener onServiceListener);

        //上一个直播间
        void pageUp(OnServiceListener onServiceListener);

        //  直播间的动作:下一个直播间
        void pageDown(OnServiceListener onServiceListener);
        //点击客服
        void callCustomService(OnServiceListener onServiceListener);

        //送礼的动作
        void sendGift(String id, OnServiceListener onServiceListener);

        //留言的动作
        void leaveMessage(long dur, String fileUrl, OnServiceListener onServiceListener);

        //上一个主播
        void livePrevious(OnServiceListener onServiceListener);

        //下一个主播
        void liveNext(OnServiceListener onServiceListener);

        //退出主播房间
        void exitRoom(OnServiceListener onServiceListener);

        //判断app是否在前台
        void isForeground(OnServiceListener onServiceListener);

        //总共有多少个直播间，用于判断是否能翻页
        void anchorRoomCount(OnServiceListener onServiceListener);

        //获取当前页的第一个直播间名称
        void firstVisibleRoom(OnServiceListener onServiceListener);

        //获取当前页的直播间个数
        void getCurrentPageRoomCount(OnServiceListener onServiceListener);

        //获取当前房间所在页数，还有多少页可以滑动
        void getCurrentPages(OnServiceListener onServiceListener);

        //获取总页数
        void getPageCount(OnServiceListener onServiceListener);

        //判断当前是否支持滑动赠送礼物
        void checkBroadSend(OnServiceListener onServiceListener);

        //开始发私信
        void startLeaveMessage(OnServiceListener onServiceListener);
        //界面显示礼物view
        void showGiftView(final OnServiceListener onServiceListener);
        //界面隐藏礼物view
        void dismissGiftView(final OnServiceListener onServiceListener);
        //界面跳转充值页面
        void startRechargeActivity(final OnServiceListener onServiceListener);
        //界面退出充值页面
        void quitRechangeActivity(final OnServiceListener onServiceListener);
        //房间是否可以向上翻页
        void canPageUp(OnServiceListener onServiceListener);
        //房间是否可以向下翻页
        void canPageDown(OnServiceListener onServiceListener);
        //退出app（finish直播界面）
        void exitQHApp(OnServiceListener onServiceListener);
        //判断用户是不是在进行客服
        void isInServicing(final OnServiceListener onServiceListener);
        //启动app
        void startApp();


}
