/*
 * Collects host names into a shared pending queue and resolves them together over HTTP DNS once
 * GlobalTools.BatchCount of them have gathered. addHttpDnsHost leads to addHost, which
 * deduplicates through addIfNot and, at the threshold, snapshots the queue into
 * batchHandleHttpDns; below it, AsynTaskMgr is notified instead. The scheduled task calls
 * handleDnsSync and handleHttpDNS, which send the same batch to one server IP per IP family and
 * block on requestLock until a response is accepted, every request fails, or the timeout passes.
 * Accepted responses are cached, scored and, in batch mode, handed to the registered callbacks,
 * and the remaining hosts are finally passed to AsynTaskMgr.updateHost.
 */
package com.yy.gslbsdk.flow;

import android.os.SystemClock;

import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.cache.DataCacheMgr;
import com.yy.gslbsdk.cache.ServerIPInfo;
import com.yy.gslbsdk.control.ActiveRefreshController;
import com.yy.gslbsdk.control.HiidoController;
import com.yy.gslbsdk.control.IpVersionController;
import com.yy.gslbsdk.control.NetworkStatus;
import com.yy.gslbsdk.device.NetStatusInfo;
import com.yy.gslbsdk.protocol.DnsInfo;
import com.yy.gslbsdk.protocol.HttpDNSProtocolMgr;
import com.yy.gslbsdk.protocol.ResInfo;
import com.yy.gslbsdk.statistic.StatisticInfo;
import com.yy.gslbsdk.statistic.StatisticMgr;
import com.yy.gslbsdk.thread.AsynTaskMgr;
import com.yy.gslbsdk.thread.ThreadInfo;
import com.yy.gslbsdk.thread.ThreadNewPoolMgr;
import com.yy.gslbsdk.util.GlobalTools;
import com.yy.gslbsdk.util.LogTools;
import com.yy.hiidostatis.api.StatisContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.LogFormatter;
import unnamed.CommonHelpers;
import unnamed.StringBuilderUtils;

/**
 * Single instance that owns the pending queue, the callbacks and the request counter; every
 * internal path goes through getInstance, so all batches share this state.
 */
public class BatchDnsResolveFlow {
    public static final String TAG = "BatchDnsResolveFlow";

    //增长ID
    private AtomicInteger mIncreaseId = new AtomicInteger(1);

    /**
     * Hosts waiting for the next batch. addIfNot fills it under this object's lock, addHost drains
     * it, and getBatchHostList exposes the live queue.
     */
    private volatile ConcurrentLinkedQueue<HostInfo> mHostList = new ConcurrentLinkedQueue<>();

    /**
     * Each callback gets every accepted batch result while batch mode is on. Being a HashSet,
     * adding an equal callback again has no further effect.
     */
    private HashSet<IBatchDnsResultCallBack> mBatchDnsResultCallBacks = new HashSet<>();

    /**
     * Volatile because openBatchMode writes it on one thread and pool workers read it through
     * isBatchDnsMode.
     */
    private volatile boolean mBatchDnsMode = false;

    private static BatchDnsResolveFlow mDnsResolveFlow = null;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static BatchDnsResolveFlow getInstance(){
        if(mDnsResolveFlow == null){
            mDnsResolveFlow = new BatchDnsResolveFlow();
        }
        return mDnsResolveFlow;
    }

    /**
     * Always true, so isBatchDnsMode reduces to the mBatchDnsMode flag.
     */
    private boolean isSupport(){
        return true;
    }

    /**
     * Decides only whether results reach the callbacks; caching and server scoring in
     * handleHttpDNS run either way.
     */
    public boolean isBatchDnsMode(){
        return mBatchDnsMode && isSupport();
    }

    //设置是否开启dns域名合批
    public void openBatchMode(boolean openBatch){
        // Only flips the flag; hosts already queued are neither flushed nor dropped.
        mBatchDnsMode = openBatch;
    }

    //添加回调接口
    public void setIBatchDnsResultCallBack(IBatchDnsResultCallBack callBack){
        // Callbacks are never removed here and are invoked on a pool worker thread while
        // requestLock is held.
        mBatchDnsResultCallBacks.add(callBack);
    }

    /**
     * The list holds one entry per host present in a server response.
     */
    public interface IBatchDnsResultCallBack {
        void onResult(List<DnsResultInfo> result);
    }


    //添加域名，如果满足一定条件触发请求
    public void addHttpDnsHost(final HostInfo hostInfo){

        // With no network the host is dropped rather than queued, so it will not be retried from
        // here.
        if (!GlobalTools.isConnect) {
            LogTools.printWarning(TAG, "addHttpDnsHost refuse add host that no network");
            return;
        }

        // When async is false the add runs as a pool task and the caller returns at once; when it
        // is true addHost runs on the calling thread.
        if (!hostInfo.async) {
            String taskId = "Batch-HttpDNS-addHost-" + hostInfo.host;
            ThreadInfo threadInfo = new ThreadInfo(taskId);
            threadInfo.setThreadMainOper(new ThreadInfo.ThreadMainOper() {
                @Override
                public void handleOper(String taskId) {
                    addHost(hostInfo);
                }
            });
            ThreadNewPoolMgr.getInstance().addTask(threadInfo);

        } else {
            addHost(hostInfo);
        }
    }

    /**
     * Refreshes the single host through updateHostList only when both codes are 0; any other pair
     * leaves it untouched.
     */
    private void judgeUpdateHost(final String mainHost, int codeHttp, int codeSocket) {
        if (codeHttp == 0 && codeSocket == 0) {
            ArrayList<String> hostList = new ArrayList<>();
            hostList.add(mainHost);
            updateHostList(hostList, false);
        }
    }

    private void addHost(final HostInfo hostInfo){

        // The result is ignored, so a rejected duplicate still reaches the size check and can
        // trigger a flush.
        addIfNot(hostInfo);

        // With BatchCount 2, as set by changeBatchParams, the first host leaves the size at 1 and
        // only notifies AsynTaskMgr; the second makes it 2 and sends both.
        if(mHostList.size() >= GlobalTools.BatchCount){
            // Copying and then removing only the copied entries, instead of clearing, keeps any
            // host another thread offers in between for the next batch.
            ConcurrentLinkedQueue<HostInfo> batchHosts = new ConcurrentLinkedQueue<>(mHostList);
            mHostList.removeAll(batchHosts);

            BatchDnsResolveFlow.getInstance().batchHandleHttpDns(batchHosts);
        }else{
            AsynTaskMgr.INSTANCE.notifyBatchHostAdd();
        }

        LogTools.printWarning(TAG,
                "addHttpDnsHost batch wait host:" + hostInfo.host +
                        ", mHostList.size: " +
                        mHostList.size());
    }

    private boolean addIfNot(HostInfo hostInfo){
        synchronized (this){
            // Check and offer happen under one lock so two threads cannot both queue the same
            // host; a host whose name the pool already reports as in progress is also refused.
            if(mHostList.contains(hostInfo) || ThreadNewPoolMgr.getInstance().poolContainHost(hostInfo.host)){
                return false;
            }else{
                return mHostList.offer(hostInfo);
            }
        }
    }

    /**
     * Returns right after scheduling. The network status is read here, so the request uses the
     * network seen when the batch formed, not when the task runs.
     */
    public void batchHandleHttpDns(ConcurrentLinkedQueue<HostInfo> batchHosts){

        final String requestId = createRequestId();

        LogTools.printWarning(TAG,
                "batchHandleHttpDns " +
                "batch wait mHostList.size:" +
                        batchHosts.size() +
                        ", requestId:" +
                        requestId);

        final NetStatusInfo netStatus = DataCacheMgr.INSTANCE.getCachedNetStatusInfo();
        // The task id joins the network id with the bracketed host list, for example
        // "batch-HttpDNS-<id>-[a.com,b.com,]".
        ThreadInfo threadInfo = new ThreadInfo(
                        "batch-HttpDNS-" +
                        netStatus.getNetStatusID() +
                        "-" +
                        getBatchHostStr(batchHosts)
        );
        threadInfo.setHosts(getHostList(batchHosts));

        threadInfo.setThreadMainOper(new ThreadInfo.ThreadMainOper() {
            @Override
            public void handleOper(String taskId) {
                LogTools.printWarning(
                        TAG,
                        "batchHandleHttpDns handleOper handleDnsSync," +
                                "batch wait mHostList.size:" +
                                batchHosts.size() +
                                ", requestId:" +
                                requestId
                );

                // The result code is ignored, so updateHostList below runs after success, failure
                // and timeout alike.
                handleDnsSync(
                        batchHosts,
                        requestId,
                        netStatus
                );

                DnsInfo dnsInfo = new DnsInfo();
                // batchHosts is the queue handleHttpDNS trims with removeByHost in batch mode, so
                // this list may hold only the hosts no response answered.
                updateHostList(getHostList(batchHosts), false);
            }
        });
        ThreadNewPoolMgr.getInstance().addTask(threadInfo);
    }

    /**
     * Keeps queue order and any repeated names.
     */
    private ArrayList<String> getHostList(ConcurrentLinkedQueue<HostInfo> hosts){
        ArrayList<String> hostList = new ArrayList<>();
        for(HostInfo hostInfo : hosts) {
            hostList.add(hostInfo.host);
        }
        return hostList;
    }

    /**
     * Forwards the names to AsynTaskMgr unchanged, passing looperQuery through.
     */
    public void updateHostList(ArrayList<String> hostList, boolean looperQuery) {
        AsynTaskMgr.INSTANCE.updateHost(hostList, looperQuery);
    }

    //一次请求处理，返回结果码
    public int handleDnsSync(ConcurrentLinkedQueue<HostInfo> hostInfos, String requestId, NetStatusInfo netInfo) {
        int codeHttp;

        String syncKey = getBatchHostStr(hostInfos) + netInfo.getNetStatusID();
        LogTools.printWarning(TAG, "handleDnsSync request start" + ", key: " + syncKey + ", requestId: " + requestId);

        long begin = System.currentTimeMillis();

        // 8 when no server IP exists, 1 on timeout, otherwise the status of the first accepted
        // response or the code of the failure that finished last.
        codeHttp = handleHttpDNS(netInfo, hostInfos, requestId);

        long end = System.currentTimeMillis();
        LogTools.printWarning(TAG, "handleDnsSync request end" + ", requestId: " + requestId
                + " ,domain : " + getBatchHostStr(hostInfos) + ", cost: " + (end - begin) + " ,codeHttp: " + codeHttp);
        return codeHttp;
    }

    private int handleHttpDNS(final NetStatusInfo netInfo, final ConcurrentLinkedQueue<HostInfo> hosts, final String requestId) {
        int ret;
        String host = getBatchHostStr(hosts);

        NetworkStatus networkStatus = netInfo.getNetworkStatus();

        LogTools.printWarning(TAG, "batch wait handleHttpDNS, start" + ", network: " + networkStatus.toString() + ", host: " +host+", requestId: " + requestId);

        ArrayList<String> serverIPs = IpVersionController.getInstance().getBestServerIPCache(networkStatus);
        // Minimum count of cached best server IPs: 3 when both IPv4 and IPv6 are usable, else 2.
        // With fewer, the ISP-based lists below replace the cached ones.
        int minSrvIp = 2;
        if(networkStatus.canV6() && networkStatus.canV4()){
            minSrvIp = 3;
        }
        LogTools.printWarning( TAG, "batch wait handleHttpDNS, minSrvIp: " + minSrvIp + ", best: " +serverIPs.toString() );

        if(serverIPs.size() < minSrvIp){ //在最优ip列表小于服务ip数量，需要从缓存中获取
            //已知运营商
            if(netInfo.isKnowIsp()){
                serverIPs = IpVersionController.getInstance().getServerIPByKnownISP(GlobalTools.APP_CONTEXT, netInfo.getIsp(), networkStatus);
            } else {
                serverIPs = IpVersionController.getInstance().getServerIPByUnKnownISP(GlobalTools.APP_CONTEXT, networkStatus);
            }
        }

        // Returns before any statistics are touched or any request is sent.
        if (serverIPs.size() == 0) { //serverIP不存在
            LogTools.printError(TAG, "batch wait request HttpDns no ServerIp");
            return 8;
        }

        LogTools.printWarning(TAG, "batch wait handleHttpDNS, list: " + serverIPs.toString() );

        // Narrows the list to at most one IP per usable family, so one request per family goes
        // out; getBestIpList shows the selection.
        serverIPs = (ArrayList<String>) getBestIpList(serverIPs, networkStatus);

        LogTools.printWarning(TAG, "batch wait handleHttpDNS, list-after: " + serverIPs.toString() );

        final StatisticInfo rsInfo = StatisticMgr.getInstance().getStatisticInfo(requestId);
        rsInfo.setSrvIp(serverIPs);
        rsInfo.network = "[" + netInfo.getNetStatusID() + "] " + networkStatus.toString();
        // Stays -1 until a result is recorded, and each compareAndSet(-1, …) lets only the first
        // one stick. It is also the monitor the caller waits on.
        final AtomicInteger requestLock = new AtomicInteger(-1);
        // Counts the requests that have not yet failed; the one that brings it to 0 proves every
        // request failed.
        final AtomicInteger failedSum = new AtomicInteger(serverIPs.size());

        final int httpsLevel = GlobalTools.HTTPS_LEVEL;
        // The caller holds requestLock while scheduling, so a worker that finishes early blocks at
        // its own synchronized block until wait releases the monitor, and its notifyAll cannot
        // come before the wait.
        synchronized (requestLock) {
            for (int i = 0; i < serverIPs.size(); i ++ ) {
                final String serverIP = serverIPs.get(i);
                // HTTPS is used only when GlobalTools.HTTPS_LEVEL is exactly 2.
                boolean isHttps = httpsLevel == 2;

                String threadID = "Batch-HttpDNS-" + netInfo.getNetStatusID() + "-" + serverIP+"-"+getBatchHostStr(hosts);
                ThreadInfo thread = new ThreadInfo(threadID);
                thread.setThreadMainOper(new ThreadInfo.ThreadMainOper() {
                    @Override
                    public void handleOper(String taskId) {

                        long before = SystemClock.uptimeMillis();

                        // Stamps every host with analysis mode 2, a start time and this server IP;
                        // each worker does this, so with two server IPs the later worker's values
                        // win.
                        String reqStartTime = startBatchRequest(hosts, serverIP);
                        LogTools.printDebug(TAG, "handleHttpDNS.handleOper" + ", batch wait queue time, serverIp: "
                                +serverIP + ", requestId: " +requestId+", queueTime: "+reqStartTime);

                        // Built from the queue's current contents, which an earlier accepted
                        // response may already have trimmed.
                        final String[] hostArray = getHostList(hosts).
                                toArray(new String[hosts.size()]);

                        // The code below treats result[0] as the HTTP status text and result[1] as
                        // the body or error message.
                        final String[] result = HttpDNSProtocolMgr.requestHttpDnsV2(
                                hostArray,
                                serverIP,
                                false,
                                isHttps,
                                requestId);

                        String reqEndTime = endBatchRequest(hosts);
                        LogTools.printDebug(TAG, "handleHttpDNS.handleOper" + ", batch wait req time, serverIp: "
                                +serverIP + ", requestId: " +requestId+" , reqTime: "+reqEndTime);

                        LogTools.printWarning(
                                TAG,
                                CommonHelpers.appendCostInfo(
                                        SystemClock.uptimeMillis() - before,
                                        requestId,
                                        ", cost : ", new StringBuilder()
                                                .append("batch wait handleHttpDNS.handleOper,")
                                                .append("start HttpDns thread[")
                                                .append(threadID)
                                                .append("]")
                                                .append(", serverIp: ")
                                                .append(serverIP)
                                                .append(", is_https: ")
                                                .append(isHttps)
                                                .append(", httpsLevel: ")
                                                .append(httpsLevel)
                                                .append(", requestId: ")));
                        // Only a non-null result whose status text is exactly "200" takes the
                        // parse path.
                        if (result != null && "200".equals(result[0])) {
                            LogTools.printWarning(TAG, "batch wait HttpDns succeed response serverIp: "+serverIP+", requestId: " +requestId+", res: "+result[1]);
                            // Serializes parsing, caching and callbacks across workers and holds
                            // the monitor that notifyAll requires.
                            synchronized (requestLock) {
                                long timeStart = SystemClock.uptimeMillis();
                                ResInfo resInfo = new ResInfo(); //V2
                                resInfo.setNetInfo(netInfo);
                                HttpDNSProtocolMgr.responseProtocolV2(result[1], resInfo, IpVersionController.tellIpVer(serverIP));
                                // Statuses 0 and 6 are both accepted; any other parsed status
                                // counts as a failure in the else branch below.
                                if (resInfo.getStatus() == 0 || resInfo.getStatus() == 6) {

                                    rsInfo.httpErrCode = 0;
                                    rsInfo.httpErrMsg = "success";

                                    // Measured from the task start to the parse, so it covers
                                    // queueing stamps and the network round trip; it becomes the
                                    // server's score below.
                                    long mRspTimeCost = timeStart - before;
                                    // Only the first accepted response sets the return value; a
                                    // later one still updates caches, scores and callbacks.
                                    requestLock.compareAndSet(-1, resInfo.getStatus());

                                    // For status 6, entries without IPs get ttl 31536000 and
                                    // status 6 before being cached.
                                    if (resInfo.getStatus() == 6 && resInfo.getDns() != null) {
                                        for (DnsInfo dnsInfo : resInfo.getDns().values()) {
                                            if (dnsInfo.getIps().isEmpty()) {
                                                dnsInfo.setTtl(31536000);
                                                dnsInfo.setStatus(6);
                                            }
                                        }
                                    }

                                    IpVersionController.getInstance().putHttpDNSIntoCache(GlobalTools.APP_CONTEXT, resInfo);

                                    if(isBatchDnsMode() && resInfo.getDns() != null){

                                        ArrayList<DnsResultInfo> dnsResultInfos = new ArrayList<>();

                                        for (DnsInfo dnsInfo : resInfo.getDns().values()) {

                                            // Removing answered hosts from the shared queue leaves
                                            // only unanswered ones for updateHostList in
                                            // batchHandleHttpDns and for later workers.
                                            HostInfo tmpHost = removeByHost(hosts, dnsInfo.getHost());

                                            DnsResultInfo dnsResultInfo = new DnsResultInfo();
                                            dnsResultInfo.mDataSource = dnsInfo.getSource();
                                            dnsResultInfo.mErrorCode = dnsInfo.getStatus();
                                            dnsResultInfo.mIps = dnsInfo.getIps().toArray(new String[0]);
                                            dnsResultInfo.host = dnsInfo.getHost();
                                            dnsResultInfo.mIpsV4 = dnsInfo.getIP(4);
                                            dnsResultInfo.mIpsV6 = dnsInfo.getIP(6);
                                            dnsResultInfos.add(dnsResultInfo);

                                            //Hiido上报
                                            StatisContent content = tmpHost == null ? null : HiidoController.getInstance().
                                                    assignContent(tmpHost, resInfo);
                                            // Reported only for hosts in analysis mode 2, the mode
                                            // startBatchRequest sets.
                                            if(content != null && 2 == tmpHost.getAnalysisMode()){
                                                HiidoController.getInstance().reportContentTemporary(content);
                                            }
                                        }

                                        // Each callback gets the same list, one entry per host in
                                        // this response.
                                        for(IBatchDnsResultCallBack resultCallBack : mBatchDnsResultCallBacks){
                                            resultCallBack.onResult(dnsResultInfos);
                                        }


                                    }

                                    // Scores this server IP by mRspTimeCost before resetting the
                                    // best server IP cache with it.
                                    ServerIPInfo ipInfo = new ServerIPInfo();
                                    ipInfo.setIp(serverIP);
                                    ipInfo.setScore(mRspTimeCost);
                                    IpVersionController.getInstance().resetBestServerIPCache(ipInfo);
                                    //引入活跃缓存刷新机制
                                    ActiveRefreshController.getInstance();
                                    ActiveRefreshController.refreshHostCache(resInfo);

                                    LogTools.printWarning(TAG, "batch wait handleHttpDNS.handleOper result, requestLock notifyAll(2)" +
                                            ", HttpDns thread["+threadID+"]"+", serverIp: "+serverIP
                                            + ", requestId: " + requestId);
                                    // Wakes the caller, which then returns the status stored in
                                    // requestLock.
                                    requestLock.notifyAll();

                                } else {
                                    // An unaccepted status is a failure; only the final failure
                                    // wakes the caller, and its status is kept only if nothing was
                                    // recorded first.
                                    if (failedSum.decrementAndGet() == 0) {
                                        requestLock.compareAndSet(-1, resInfo.getStatus());
                                        LogTools.printWarning(TAG, "batch wait handleHttpDNS.handleOper result, requestLock notifyAll(3)" +
                                                ", HttpDns thread["+threadID+"]"+", serverIp: "+serverIP+", requestId: " + requestId);
                                        requestLock.notifyAll();
                                    }
                                }
                            }
                        } else {
                            LogTools.printWarning(TAG, "batch wait handleHttpDNS.handleOper"+",httpdns parse error" +
                                ", HttpDns thread["+threadID+"]"+", serverIp: "+serverIP+", requestId: " + requestId);

                            // A non-numeric status leaves httpErrCode as it was, while the message
                            // is still taken from result[1].
                            if (result != null) {
                                try {
                                    rsInfo.httpErrCode = Integer.parseInt(result[0]);
                                } catch (Exception e) {
                                    LogTools.printWarning(TAG, e);
                                }
                                rsInfo.httpErrMsg = result[1];
                            } else {
                                // -999 marks a request that returned no result at all.
                                rsInfo.httpErrCode = -999;
                                rsInfo.httpErrMsg = "result is null";
                            }

                            // rsInfo is shared by all workers, so the code stored here is
                            // whichever worker wrote httpErrCode last.
                            if (failedSum.decrementAndGet() == 0) {
                                requestLock.compareAndSet(-1, rsInfo.httpErrCode);
                                synchronized (requestLock) {
                                    LogTools.printWarning(TAG, "batch wait handleHttpDNS.handleOper"+", requestLock notifyAll(1)"+
                                        ", HttpDns thread["+threadID+"]"+", serverIp: "+serverIP+", requestId: " + requestId);
                                    requestLock.notifyAll();
                                }
                            }

                            //Hiido上报
                            for(HostInfo tmpHost : hosts){
                                StatisContent content = HiidoController.getInstance().
                                        assignContent(tmpHost, null);
                                if(2 == tmpHost.getAnalysisMode()){
                                    HiidoController.getInstance().reportContentTemporary(content);
                                }
                            }
                        }
                    }
                });

                // Submitted while requestLock is held; see the note on the synchronized block.
                ThreadNewPoolMgr.getInstance().addTask(thread);

                LogTools.printWarning(TAG, "batch wait handleHttpDNS" +
                        ", requestLock addTask, requestId: " + requestId + ", dump: " + ThreadNewPoolMgr.getInstance().dump());
            }

            try {
                LogTools.printWarning(TAG, "batch wait handleHttpDNS" +
                        ", requestLock wait, requestId: " + requestId);
                // Any wakeup, including an interrupt, falls through to the check below, which
                // treats a still-unset lock as a timeout.
                requestLock.wait(GlobalTools.HTTPDNS_TIMEOUT);
            } catch (InterruptedException e) {
                LogTools.printWarning(TAG, e);
            }
            // -1 means no worker recorded an outcome in time; workers may still finish later and
            // update caches.
            if (requestLock.get() == -1) {
                LogTools.printWarning(TAG, "batch wait handleHttpDNS" +
                        ", requestLock timeout, requestId: " + requestId);
                ret = 1;
                rsInfo.httpErrCode = 1;
                rsInfo.httpErrMsg = "all httpdns request timeout";
            } else {
                ret = requestLock.get();
            }
        }
        return ret;
    }

    /**
     * Joins the device identity and "_" through LogFormatter.concatPair, appends the current
     * millis and "_", then hands the counter to StringBuilderUtils.appendNextId.
     */
    public String createRequestId() {
        StringBuilder strBuilder = LogFormatter.concatPair(DataCacheMgr.INSTANCE.getIdentity(GlobalTools.APP_CONTEXT), "_")
                .append(System.currentTimeMillis())
                .append("_");
        return StringBuilderUtils.appendNextId(mIncreaseId, strBuilder);
    }

    /**
     * Status 0 or 1 picks the first IPv4, 3 the first IPv4 and first IPv6, 2 the first IPv6, each
     * falling back to the first IP overall. Example: [a(v6), b(v4)] with status 3 gives {b, a}.
     * Other statuses return the whole list. serverIPs must be non-empty, as the caller ensures.
     */
    private List<String> getBestIpList(List<String> serverIPs, NetworkStatus networkStatus) {
        HashSet<String> ipList = new HashSet<>();
        List<String> ipv6s = new ArrayList<>();
        List<String> ipv4s = new ArrayList<>();

        for (String serverIP : serverIPs) {
            int ipVer = IpVersionController.tellIpVer(serverIP);
            if (ipVer == 4) {
                ipv4s.add(serverIP);
            }

            if (ipVer == 6) {
                ipv6s.add(serverIP);
            }
        }

        if (networkStatus.getStatus() == 1 || networkStatus.getStatus() == 0) {
            ipList.add(ipv4s.isEmpty() ? serverIPs.get(0) : ipv4s.get(0));
        }

        if (networkStatus.getStatus() == 3) {
            ipList.add(ipv4s.isEmpty() ? serverIPs.get(0) : ipv4s.get(0));
            ipList.add(ipv6s.isEmpty() ? serverIPs.get(0) : ipv6s.get(0));
        }

        if (networkStatus.getStatus() == 2) {
            ipList.add(ipv6s.isEmpty() ? serverIPs.get(0) : ipv6s.get(0));
        }
        // The HashSet drops a repeat when both picks fall back to the same first IP; its iteration
        // order decides the request order.
        return new ArrayList<>(ipList.isEmpty() ? serverIPs : ipList);
    }

    /**
     * Changes process-wide settings: every later addHost flushes at 2 hosts, and BATCH_PERIOD_TIME
     * becomes 100.
     */
    public void changeBatchParams(){
        GlobalTools.BatchCount = 2;
        GlobalTools.BATCH_PERIOD_TIME = 100;

        LogTools.printWarning(TAG,
                "changeBatchParams" +
                        ", BatchCount: " +GlobalTools.BatchCount+
                        ", BATCH_PERIOD_TIME: " +GlobalTools.BATCH_PERIOD_TIME
        );
    }

    /**
     * Returns the live queue, not a copy; changes made through it alter the pending batch.
     */
    public ConcurrentLinkedQueue<HostInfo> getBatchHostList(){
        return mHostList;
    }

    public HostInfo createHostInfo(
            String host,
            String requestId,
            NetStatusInfo netInfo,
            boolean isOuter,
            boolean async){

        // hostId takes the form "HttpDNS-<netStatusId>-<host>" and isWait takes isOuter; the
        // HostInfo is not queued here.
        HostInfo hostInfo = new HostInfo(host);
        hostInfo.hostId = "HttpDNS-" + netInfo.getNetStatusID() + "-" + host;
        hostInfo.requestId = requestId;
        hostInfo.isWait = isOuter;
        hostInfo.async = async;

        return hostInfo;
    }

    /**
     * Removes and returns the first queued HostInfo whose host equals newHost, or null when none
     * matches; it changes the shared queue.
     */
    private HostInfo removeByHost(
            ConcurrentLinkedQueue<HostInfo> hosts,
            String newHost
    ){
        Iterator<HostInfo> iterator = hosts.iterator();
        while(iterator.hasNext()){
            HostInfo hostInfo = iterator.next();
            if(hostInfo.host.equals(newHost)){
                iterator.remove();
                return hostInfo;
            }
        }

        return null;
    }

    private String startBatchRequest(
            ConcurrentLinkedQueue<HostInfo> hosts, String serverIP){
        StringBuilder sb = new StringBuilder();
        for(HostInfo hostInfo : hosts){
            hostInfo.setAnalysisMode(2);
            hostInfo.setReqStartTime();
            hostInfo.setServerIp(serverIP);
            sb.append(hostInfo.host);
            sb.append("-cost:[");
            sb.append(hostInfo.getQueueTime());
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * Records the end time on every host still queued and lists each host's getRspTime for the
     * log.
     */
    private String endBatchRequest(
            ConcurrentLinkedQueue<HostInfo> hosts){

        StringBuilder sb = new StringBuilder();
        for(HostInfo hostInfo : hosts){
            hostInfo.setReqEndTime();
            sb.append(hostInfo.host);
            sb.append("-cost:[");
            sb.append(hostInfo.getRspTime());
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * Produces "[a,b,]" with a trailing comma, or "[]" for null or empty; the string appears in
     * task ids, logs and the sync key.
     */
    private String getBatchHostStr(ConcurrentLinkedQueue<HostInfo> hosts){

        if(hosts == null || hosts.isEmpty()){
            return "[]";
        }

        StringBuilder sb = new StringBuilder();

        sb.append("[");
        for(HostInfo hostInfo : hosts){
            sb.append(hostInfo.host);
            sb.append(",");
        }

        sb.append("]");

        return sb.toString();
    }
}
