// 擎话服务远程接口：QHService 实现，QHServiceManager 调用
package fm.qinghua.aidl;

import fm.qinghua.aidl.OnServiceListener;

interface QHIservice {
    void startApp();

    void enterRoom(String liveRoomToEnter, OnServiceListener onServiceListener);

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);

    void pageUp(OnServiceListener onServiceListener);

    void pageDown(OnServiceListener onServiceListener);

    void callCustomService(OnServiceListener onServiceListener);

    void sendGift(String giftName, OnServiceListener onServiceListener);

    void leaveMessage(long dur, String fileUrl, OnServiceListener onServiceListener);

    void livePrevious(OnServiceListener onServiceListener);

    void liveNext(OnServiceListener onServiceListener);

    void exitRoom(OnServiceListener onServiceListener);

    void isForeground(OnServiceListener onServiceListener);

    void anchorRoomCount(OnServiceListener onServiceListener);

    void firstVisibleRoom(OnServiceListener onServiceListener);

    void getCurrentPageRoomCount(OnServiceListener onServiceListener);

    void getCurrentPages(OnServiceListener onServiceListener);

    void getPageCount(OnServiceListener onServiceListener);

    void checkBroadSend(OnServiceListener onServiceListener);

    void showGiftView(OnServiceListener onServiceListener);

    void dismissGiftView(OnServiceListener onServiceListener);

    void canPageUp(OnServiceListener onServiceListener);

    void canPageDown(OnServiceListener onServiceListener);

    void exitQHApp(OnServiceListener onServiceListener);

    void startRechargeActivity(OnServiceListener onServiceListener);

    void quitRechargeActivity(OnServiceListener onServiceListener);

    void isInServicing(OnServiceListener onServiceListener);

    void startLeaveMessage(OnServiceListener onServiceListener);

    void stopLeaveMessage(OnServiceListener onServiceListener);

    void cancelLeaveMessage(OnServiceListener onServiceListener);
}
