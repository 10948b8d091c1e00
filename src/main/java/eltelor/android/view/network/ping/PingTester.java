/*
 * Runs the system ping or ping6 command as a child process with "-c count". It reads standard
 * output line by line and hands each line to the callback. The calling thread blocks until the
 * output ends and the process is reaped.
 */
package eltelor.android.view.network.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 调用系统 ping 命令，逐行回调输出
 */
public class PingTester {

    public interface PingCallback {
        void onPingLine(String s);
    }

    private final PingCallback callback;
    private final int count;

    public PingTester(PingCallback callback, int count) {
        this.callback = callback;
        this.count = count;
    }

    /**
     * @param host 主机名
     * @param ipv6 为 true 时使用 ping6
     */
    public void ping(String host, boolean ipv6) {
        Process process = null;
        BufferedReader reader = null;
        try {
            // The array form of exec passes host as one argument with no shell. A count of 4 runs
            // "ping -c 4 host".
            process = Runtime.getRuntime().exec(new String[]{ipv6 ? "ping6" : "ping", "-c", String.valueOf(count), host});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // readLine returns null once the process closes its output, normally when ping exits.
            while ((line = reader.readLine()) != null) {
                callback.onPingLine(line);
            }
            // Called only after the output is drained, so the child is never stuck writing to a
            // full pipe while this thread waits.
            process.waitFor();
        } catch (IOException e) {
            // An IOException (for example when the command cannot start) becomes a line containing
            // "failed", which PingRunner's summary filter keeps.
            callback.onPingLine("ping " + host + " failed: " + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; no line is reported in this case.
            Thread.currentThread().interrupt();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                // Ends the child even when reading failed or was interrupted.
                process.destroy();
            }
        }
    }
}
