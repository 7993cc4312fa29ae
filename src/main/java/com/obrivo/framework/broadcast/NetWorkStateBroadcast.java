/*
 * Listens for connectivity broadcasts: each one checks the active network, stores the result in
 * the shared Configure.isNetwork and passes it to the single static listener, if set.
 */
package com.obrivo.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obrivo.framework.app.Configure;

/**
 * Description:监听网络变化的广播接收器
 */
public class NetWorkStateBroadcast extends BroadcastReceiver {

    /**
     * Written on each broadcast: false when no active network exists.
     */
    private boolean flag = false;
    private static onNetWorkChangeListener mNetWorkChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network, or one that reports not available, is stored as offline.
        if(manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        } else {
            flag = false;
        }
        Configure.isNetwork = flag;

        if(mNetWorkChangeListener != null){
            mNetWorkChangeListener.onNetWorkStateChange(flag);
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public static void setOnNetWorkChangeListener(onNetWorkChangeListener listener) {
        mNetWorkChangeListener = listener;
    }

    public interface onNetWorkChangeListener{
        void onNetWorkStateChange(boolean flag);
    }
}
