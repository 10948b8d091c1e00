/*
 * Runs on the UI thread and loads the AddInfoHandler's script string into that handler's WebView
 * through loadUrl.
 */
package eltelor.android.view.h5.activity;

class LoadUrlRunnable implements Runnable {
    final AddInfoHandler addInfoHandler;

    LoadUrlRunnable(AddInfoHandler addInfoHandler) {
        this.addInfoHandler = addInfoHandler;
    }

    @Override
    public void run() {
        addInfoHandler.view.loadUrl(addInfoHandler.script);
    }
}
