package com.yy.sec.yyprivacysdk.ui;

/**
 * 打开双清单页面的结果，status 见 PrvControlManager 的 STATE_ 常量
 */
public interface IDoubleListCallBack {
    void onStatus(int status, String msg);
}
