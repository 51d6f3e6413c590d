/*
 * Sets up KLog as the push SDK's log output. The constructor fills the shared ContextHolder fields
 * and applies the sizes, path and encryption choice from a LogConfig to the ILogService obtained
 * from AxisCenter, then flushes it. Afterwards i() forwards each line at info level under the tag
 * PushLog.
 */
package com.yy.pushsvc.log;

import android.content.Context;

import com.yy.pushsvc.CommonHelper;

import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;
import tv.athena.klog.api.LogLevel;

import unnamed.AxisCenter;
import unnamed.ContextHolder;
import unnamed.ProcessNameHelper;

/**
 * KLog日志处理
 */

public class KLogHandler implements ILogHandler {


    public KLogHandler(Context context, LogConfig logConfig) {

        // 设置初始化参数
        ContextHolder.context = context;
        ContextHolder.packageName = context.getPackageName();
        ContextHolder.processName = ProcessNameHelper.getProcessName();
        ContextHolder.initialized = true;
        // The process counts as main only when its name equals the package name.
        ContextHolder.mainProcess = ContextHolder.packageName.equals(ContextHolder.processName);

        AxisCenter.INSTANCE.getService(ILogService.class).config()
                .logCacheMaxSiz(logConfig.getCacheMaxSize())
                .singleLogMaxSize(logConfig.getSingleMaxSize())
                .logLevel(CommonHelper.getTestFlag(context)
                        ? LogLevel.INSTANCE.getLEVEL_VERBOSE() : LogLevel.INSTANCE.getLEVEL_INFO())
                .processTag("YYPushSDK")
                .logPath(logConfig.getLogpath())
                .publicKey(logConfig.isNeedEncrypt() ? "9f7af9d4f8e9210e5e9be21a56b8b4c7372612caeb494ba6abe9d58e4df816f448aa950ce3de9584d3592b8acafe2eeb8b63df9b1fd2df16eff80f08c38c0e3b" : "")
                .apply();
        AxisCenter.INSTANCE.getService(ILogService.class).flush();
    }

    @Override
    public void i(String content) {
        KLog.i("PushLog",content);
    }
}
