/*
 * Collects the event-name strings passed between native code and JavaScript: the login and logout
 * events raised by native code, and the four appear and disappear lifecycle events for a component
 * or module. As interface fields they are implicitly public static final constants.
 */
package eltelor.android.view.reactnative.javascript;

/**
 * ************************************************************
 * 模块名称      :  JavaScriptEvent
 * 模块描述      :  由原生(java)发起的事件
 * ************************************************************
 */
public interface JavaScriptEvent {

    /**
     *  由原生(java)发起的事件
     *
     */
    String USER_DID_LOGIN = "UserDidLogin";      // 用户登录回调 事件
    String USER_DID_LOGOUT = "UserDidLogout";     // 用户退出登录 事件


    /**
     * RN 相关事件
     * 组件（Component）/模块（module）即将出现时被触发
     */
    String COMPONENT_WILL_APPEAR = "componentWillAppear";
    /**
     * 组件（Component）/模块（module）已经显示时被触发
     */
    String COMPONENT_DID_APPEAR = "componentDidAppear";

    /**
     * 组件（Component）/模块（module）即将隐藏时被触发
     */
    String COMPONENT_WILL_DISAPPEAR = "componentWillDisappear";

    /**
     * 组件（Component）/模块（module）已经隐藏时被触发
     */
    String COMPONENT_DID_DISAPPEAR = "componentDidDisappear";

}
