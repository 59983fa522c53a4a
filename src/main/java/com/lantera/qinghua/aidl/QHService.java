/*
 * Bound service that lets other processes drive the player's room, paging, gift, message and
 * recharge actions through the QHIservice AIDL interface. onBind gives every client the same Stub
 * instance. Most Stub methods forward their arguments and the client's OnServiceListener to the
 * QHServiceInterfaceImp singleton, fetched on each call with this service as its context. Binder
 * calls arrive on the binder thread pool; only leaveMessage is moved onto the main thread first,
 * and the other calls forward on the calling thread. Every method returns void, so results reach
 * the remote caller through the listener.
 */
package com.lantera.qinghua.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.lantera.qinghua.utils.LogUtils;

import fm.qinghua.aidl.OnServiceListener;
import fm.qinghua.aidl.QHIservice;

/**
 * 清华播放器支持aidl进行操作的服务
 */
public class QHService extends Service {

    /**
     * Returns the one Stub for all bind requests; clients then reach it through the generated
     * proxy.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("TAG","onBind");
        return mQHIserviceImp;
    }

    @Override
    public void onCreate() {
        LogUtils.e("TAG","onCreate");
        super.onCreate();
    }

    /**
     * The framework's default onStartCommand calls this older callback, so both log lines appear
     * for each start request.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LogUtils.e("TAG","onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("TAG","onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Created with the service and kept for its lifetime. Because these are Binder stub methods,
     * several can run at once on different binder threads.
     */
    private final QHIservice.Stub mQHIserviceImp = new QHIservice.Stub(){


        @Override
        public void startApp() throws RemoteException {
        }

        @Override
        public void enterRoom(final String liveRoomToEnter, final OnServiceListener onServiceListener) throws RemoteException {
                // The room string is forwarded unchanged; the interface calls this parameter
                // roomId.
                QHServiceInterfaceImp.getInstance(QHService.this).enterRoom(liveRoomToEnter, onServiceListener);
        }


        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
            //空实现
        }

        @Override
        public void pageUp(final OnServiceListener onServiceListener) throws RemoteException {
            LogUtils.e("TAG","pageUp");
            QHServiceInterfaceImp.getInstance(QHService.this).pageUp(onServiceListener);
        }

        @Override
        public void pageDown(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).pageDown(onServiceListener);

        }

        @Override
        public void callCustomService(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).callCustomService(onServiceListener);
        }

        @Override
        public void sendGift(String giftName, OnServiceListener onServiceListener) throws RemoteException {
            // giftName fills the interface's id parameter.
            QHServiceInterfaceImp.getInstance(QHService.this).sendGift(giftName,onServiceListener);

        }

        @Override
        public void leaveMessage( final long dur, final String fileUrl, final OnServiceListener onServiceListener) throws RemoteException {
            // A new main-looper Handler is made for each call. Posting lets the binder call return
            // at once, before leaveMessage runs, so the caller learns the outcome only through
            // onServiceListener. dur, fileUrl and the listener are final so the Runnable can
            // capture them.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    QHServiceInterfaceImp.getInstance(QHService.this).leaveMessage(dur,fileUrl,onServiceListener);
                }
            });

        }

        @Override
        public void livePrevious(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).livePrevious(onServiceListener);

        }

        @Override
        public void liveNext(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).liveNext(onServiceListener);
        }

        @Override
        public void exitRoom(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).exitRoom(onServiceListener);
        }

        @Override
        public void isForeground(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).isForeground(onServiceListener);
        }

        @Override
        public void anchorRoomCount(OnServiceListener onServiceListener) throws RemoteException {
            // Like the other queries here, the count goes back through the listener, not a return
            // value.
            QHServiceInterfaceImp.getInstance(QHService.this).anchorRoomCount(onServiceListener);
        }

        @Override
        public void firstVisibleRoom(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).firstVisibleRoom(onServiceListener);
        }

        @Override
        public void getCurrentPageRoomCount(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).getCurrentPageRoomCount(onServiceListener);
        }

        @Override
        public void getCurrentPages(OnServiceListener onServiceListener) throws RemoteException {

        }

        @Override
        public void getPageCount(OnServiceListener onServiceListener) throws RemoteException {

        }

        @Override
        public void checkBroadSend(OnServiceListener onServiceListener) throws RemoteException
        {
            QHServiceInterfaceImp.getInstance(QHService.this).checkBroadSend(onServiceListener);
        }

        @Override
        public void showGiftView(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).showGiftView(onServiceListener);
        }

        @Override
        public void dismissGiftView(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).dismissGiftView(onServiceListener);
        }

        @Override
        public void canPageUp(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).canPageUp(onServiceListener);
        }

        @Override
        public void canPageDown(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).canPageDown(onServiceListener);
        }

        @Override
        public void exitQHApp(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).exitQHApp(onServiceListener);
        }

        @Override
        public void startRechargeActivity(OnServiceListener onServiceListener) throws RemoteException {
            QHServiceInterfaceImp.getInstance(QHService.this).startRechargeActivity(onServiceListener);

        }

        @Override
        public void quitRechargeActivity(OnServiceListener onServiceListener) throws RemoteException {
            // Maps to the interface method spelled quitRechangeActivity.
            QHServiceInterfaceImp.getInstance(QHService.this).quitRechangeActivity(onServiceListener);
        }

        @Override
        public void isInServicing(OnServiceListener onServiceListener) throws RemoteException
        {
            QHServiceInterfaceImp.getInstance(QHService.this).isInServicing(onServiceListener);
        }

        @Override
        public void startLeaveMessage(OnServiceListener onServiceListener) throws RemoteException
        {
            QHServiceInterfaceImp.getInstance(QHService.this).startLeaveMessage(onServiceListener);
        }

        @Override
        public void stopLeaveMessage(OnServiceListener onServiceListener) throws RemoteException
        {

        }

        @Override
        public void cancelLeaveMessage(OnServiceListener onServiceListener) throws RemoteException
        {

        }
    };

}
