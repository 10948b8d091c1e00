/*
 * Runs a ping report off the main thread. Each start call creates one thread, which pings the
 * hosts in order through a single PingTester sending 4 packets each. Every output line can go to
 * the listener's onProgress, and a filtered copy goes into a report. When all hosts are done, the
 * report is handed to onResult once. Listener calls run on that worker thread, not the UI thread.
 */
package eltelor.android.view.network.ping;

import eltelor.android.view.network.LCBNetWorkService;

/**
 * 在后台线程依次 ping 给定主机（未给出时 ping qq、taobao、baidu），每行输出回调进度，结束后回调全部结果
 */
public class PingRunner {

    private static final String[] DEFAULT_HOSTS = {
            LCBNetWorkService.HOST_QQ, LCBNetWorkService.HOST_TAOBAO, LCBNetWorkService.HOST_BAIDU};
    private static final int DEFAULT_COUNT = 4;

    private final PingListener listener;
    /**
     * Both flags default to true and are read by the worker thread for each line, so set them
     * before start.
     */
    private boolean verbose = true;
    private boolean showDetail = true;

    public PingRunner(PingListener listener) {
        this.listener = listener;
    }

    /**
     * 为 true 时每行输出都回调 onProgress
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * 为 true 时结果包含 ping 的每行输出，否则只包含每个主机的统计行
     */
    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public void start(final String[] hosts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder result = new StringBuilder();
                PingTester tester = new PingTester(new PingTester.PingCallback() {
                    @Override
                    public void onPingLine(String line) {
                        if (verbose && listener != null) {
                            listener.onProgress(line);
                        }
                        // With showDetail false, only summary lines are kept: lines with "packet"
                        // (such as "4 packets transmitted, 4 received"), the "min/avg/max"
                        // round-trip line, and PingTester's "failed" error line.
                        if (showDetail || line.contains("packet") || line.contains("min/avg/max") || line.contains("failed")) {
                            result.append(line).append("\n");
                        }
                    }
                }, DEFAULT_COUNT);
                // A null or empty array falls back to the three default hosts.
                String[] targets = hosts == null || hosts.length == 0 ? DEFAULT_HOSTS : hosts;
                for (String host : targets) {
                    // A header line goes in front of each host's output so the report can be split
                    // by host.
                    result.append("ping ").append(host).append("\n");
                    // Blocks until this host's ping ends; false selects IPv4 ping.
                    tester.ping(host, false);
                }
                // Reports once after every host has run, even when some failed, because PingTester
                // turns errors into lines rather than exceptions.
                if (listener != null) {
                    listener.onResult(result.toString());
                }
            }
        }, "PingRunner").start();
    }
}
