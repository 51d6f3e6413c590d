/*
 * Sends a single key/value log entry as JSON to a remote logging HTTP endpoint on a background
 * thread. sendLog builds the payload inside a Runnable and passes it to ThreadPoolUtils.execute.
 * That method runs it on a shared static executor with 2 core threads, up to 8 threads and a
 * 64-slot queue.
 */
package com.yy.udbauth.log;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报异常日志到日志平台
 */
public class CloudLogHelper {
    /**
     * 调用接口上报异常
     */
    public static  void sendLog(final String key, final String log){
        // The upload runs off the caller's thread, so sendLog returns at once and reports no
        // outcome.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {

                JSONObject param = new JSONObject();
                JSONArray contentArray = new  JSONArray();

                try {
                    JSONObject logContent = new JSONObject();
                    // Each call sends one object mapping the caller's key to the log text, wrapped
                    // in a one-element array under "content".
                    logContent.put(key,log);

                    contentArray.put(logContent);

                    param.put("project","yy-udbauth");
                    param.put("region","cn-shenzhen");
                    param.put("logStore","udb_exception");
                    param.put("content",contentArray);

                } catch (JSONException e) {
                    // If a put fails, the exception is only printed and whatever fields were
                    // already set are still posted below.
                    e.printStackTrace();
                }

                String api = "https://cloud-log.logging.example/api/log/put";

                String  result =  HttpLoader.postJson(api,param.toString());

                Log.e("udb",result);
            }
        });
    }

    /**
     * 线程池
     */
    public static class ThreadPoolUtils {
        private static int CORE_POOL_SIZE = 2;  //核心线程数量
        private static int MAX_POOL_SIZE = 8;   //最大线程数量
        private static int KEEP_ALIVE_TIME = 5; //保持存活时间
        /**
         * With both core threads busy, tasks 3 through 66 wait here. Task 67 starts a third
         * thread, and so on up to 8 threads.
         */
        private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(64);
        /**
         * Threads beyond the two core ones end after 5 idle seconds.
         */
        private static ThreadPoolExecutor threadpool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                workQueue);
        private ThreadPoolUtils() {

        }
        public static void execute(Runnable command) {
            try {
                threadpool.execute(command);
            } catch (RejectedExecutionException e) {//当队列满时阻塞提交
                try {
                    // A rejected task is put straight on the queue, blocking the caller until a
                    // slot frees. An interrupt while waiting drops the task.
                    threadpool.getQueue().put(command);
                } catch (InterruptedException interrupted) {
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }

}
