package org.cocos2dx.javascript;

/**
 * 网络状态改变时所执行的操作，需要自己来实现
 */
public interface NetStateChangeObserver {

/** 网络连接时执行的操作 */
public void onNetConnected(NetworkType networkType);

/** 网络断开后执行的操作 */
public void onNetDisconnected();
}
