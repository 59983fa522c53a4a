/*
 * Links this app with an external navigation app through broadcasts. register sets
 * AppConstants.isNavControl and listens for the send and receive actions, and onReceive acts only
 * while that flag is true. On a computed event with status 6 it broadcasts a start-navigation
 * request back. On status 9 it clears the flag, unregisters itself and relaunches this app in a
 * new task.
 */
package com.lantera.qinghua.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import com.lantera.qinghua.common.AppConstants
import com.lantera.qinghua.utils.LogUtils
import java.io.Serializable

/**
 * 导航广播
 */
class NavBroadCast :  BroadcastReceiver(){

    companion object {

        val TAG: String? = NavBroadCast::class.java.simpleName

        /**
         * onReceive handles only send broadcasts whose KEY_TYPE extra equals this value.
         */
        val KEY_TYPE_COMPUTED: Int? = 10019

        val KEY_TYPE_COMPUTE_LINE: Int? = 10007

        /**
         * Value put under KEY_TYPE in the outgoing status 6 broadcast.
         */
        val KEY_TYPE_START_NAVIGATION: Int? = 10009

        /**
         * Extra keys and actions can be read from outside but changed only here; onReceive reads
         * KEY_TYPE and EXTRA_STATE.
         */
        var KEY_TYPE: String? = "KEY_TYPE"
            private set

        var EXTRA_STATE: String? = "EXTRA_STATE"
            private set

        var EXTRA_SNAME: String? = "EXTRA_SNAME"
            private set

        var EXTRA_SLON: String? = "EXTRA_SLON"
            private set

        var EXTRA_SLAT: String? = "EXTRA_SLAT"
            private set

        var EXTRA_DNAME: String? = "EXTRA_DNAME"
            private set

        var EXTRA_DLON: String? = "EXTRA_DLON"
            private set

        var EXTRA_DLAT: String? = "EXTRA_DLAT"
            private set

        var ENTRY_LON: String? = "ENTRY_LON"
            private set

        var ENTRY_LAT: String? = "ENTRY_LAT"
            private set

        var EXTRA_DEV: String? = "EXTRA_DEV"
            private set

        var EXTRA_M: String? = "EXTRA_M"
            private set

        /**
         * ACTION_SEND is handled here, and ACTION_RECEIVE is used for replies.
         */
        var ACTION_SEND: String? = "AUTONAVI_STANDARD_BROADCAST_SEND"
            private set

        var ACTION_RECEIVE: String? = "AUTONAVI_STANDARD_BROADCAST_RECV"
            private set
    }

    override fun onReceive(context: Context?, data: Intent?) {
        if (AppConstants.isNavControl) {
            // A null intent throws here; missing extras default to 0, which matches neither check,
            // so such broadcasts are ignored.
            val action: String = data!!.getAction()
            val key_type: Int = data.getIntExtra(KEY_TYPE, 0)
            val status: Int = data.getIntExtra(EXTRA_STATE, 0)
            LogUtils.e(TAG, "action = " + action + "  key_type= " + key_type + "  status = " + status)
            if (ACTION_SEND == action && key_type == KEY_TYPE_COMPUTED) {
                when (status) {
                    // 状态6：发送开始导航广播
                    6 -> {
                        val nav_intent = Intent()
                        nav_intent.setAction(ACTION_RECEIVE)
                        // The cast selects the Serializable putExtra overload.
                        nav_intent.putExtra(KEY_TYPE, KEY_TYPE_START_NAVIGATION as Serializable?)
                        context!!.sendBroadcast(nav_intent)
                        LogUtils.e(TAG, "导航启动")
                    }
                    // 状态9：结束导航控制并回到本应用
                    9 -> {
                        // Clearing the flag first makes any broadcast that arrives before
                        // unregistration fall through the first check.
                        AppConstants.isNavControl = false
                        unRegister(context)
                        val manager: PackageManager = context!!.getPackageManager()
                        val start_intent = manager.getLaunchIntentForPackage(context.getPackageName())
                        // NEW_TASK is needed because the activity is started from a receiver
                        // context, not an activity.
                        start_intent!!.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(start_intent)
                    }
                }
            }
        }
    }

    /**
     * 注册广播
     */
    fun register(context: Context?) {
        // The flag is set before registering so the first delivered broadcast is already handled.
        AppConstants.isNavControl = true
        val filter = IntentFilter()
        filter.addAction(ACTION_RECEIVE)
        filter.addAction(ACTION_SEND)
        context!!.registerReceiver(this, filter)
    }

    /**
     * 注销广播
     */
    fun unRegister(context: Context?) {
        // This throws if the instance is not registered, and status 9 already calls it, so it
        // should not be called again after that.
        context!!.unregisterReceiver(this)
    }

}
