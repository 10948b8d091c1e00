/*
 * String constants that name events sent to JavaScript; ReactNativeManager emits the login, logout
 * and city ones.
 */
package eltelor.android.view.reactnative.events;

public interface EventNames {

    String userDidLogin = "UserDidLogin";

    String userDidLogout = "UserDidLogout";

    String componentWillAppear = "componentWillAppear";

    String componentDidAppear = "componentDidAppear";

    String componentWillDisappear = "componentWillDisappear";

    String componentDidDisappear = "componentDidDisappear";

    String userChangeCity = "UserChangeCity";

}
