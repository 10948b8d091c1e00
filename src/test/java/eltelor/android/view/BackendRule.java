package eltelor.android.view;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;

import eltelor.backend.BackendServer;

/**
 * Runs the backend stand-in for one test class: {@code @ClassRule public static final BackendRule backend = new BackendRule();}
 * and makes it the JVM's HTTP proxy (http.proxyHost / http.proxyPort), through which the app reaches the news host.
 */
public class BackendRule extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start();
        System.setProperty("http.proxyHost", server.address().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.address().getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    public String gatewayUrl() {
        return server.gatewayUrl();
    }

    public String hostUrl() {
        return server.hostUrl();
    }

    public String smsCodeFor(String mobile) {
        return server.smsCodeFor(mobile);
    }

    public JsonObject pushBindingFor(String token) {
        return server.pushBindingFor(token);
    }

    public String placeOrder(String userToken, int amount, String returnUrl) {
        return server.placeOrder(userToken, amount, returnUrl);
    }

    public int balanceOf(String token) {
        return server.balanceOf(token);
    }

    public void releaseApp(String version) throws java.io.IOException {
        server.releaseApp(version);
    }

    public String captchaCodeFor(String mobile) {
        return server.captchaCodeFor(mobile);
    }

    public String authorizeWechat(String openid) {
        return server.authorizeWechat(openid);
    }
}
