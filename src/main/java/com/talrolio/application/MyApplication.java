/*
 * Application subclass whose onCreate runs the parent setup, stores this object in a static field,
 * then initializes RongIM, RongCloudInit and RongCloudManager in that order.
 */
package com.talrolio.application;

import com.talrolio.rongcloud.RongCloudInit;
import com.talrolio.rongcloud.RongCloudManager;
import com.welsanor.NingMiApplication;

import io.rong.imkit.RongIM;

public class MyApplication extends NingMiApplication{

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RongIM.init(this);
        RongCloudInit.init(this);
        RongCloudManager.init(this);
    }
}
