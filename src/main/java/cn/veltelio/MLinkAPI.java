package cn.veltelio;

/**
 * mLink深度链接
 */
public interface MLinkAPI {
    /**
     * 打开本应用的上一个应用名
     */
    String getPreAppName();

    /**
     * 安装后首次打开时路由到延迟深度链接
     */
    void deferredRouter();

    /**
     * 从应用宝打开时路由到其携带的链接
     */
    void checkYYB();
}
