// 擎话服务回调：每个远程调用的结果都通过 onSucess / onFail 返回
package fm.qinghua.aidl;

interface OnServiceListener {
    void onSucess(int code, String msg);

    void onFail(int code, String msg);

    void onDisconnect();
}
