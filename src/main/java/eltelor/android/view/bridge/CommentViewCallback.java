package eltelor.android.view.bridge;

/**
 * Adds title and header-image updates and a loading toggle to JsCallback.
 */
public interface CommentViewCallback extends JsCallback {


    void onTitleChanged(String title, String headerImg);


    void setLoadingVisible(boolean flag);
}
