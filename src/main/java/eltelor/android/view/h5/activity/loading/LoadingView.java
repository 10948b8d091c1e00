/*
 * Wraps one content child with three overlay views (loading, empty and error) and shows one of the
 * four at a time. initView must run once after the content child exists: it takes child 0 as the
 * content, creates the other three through a ViewFactory and wires their click callbacks. The
 * default factory inflates two layouts. startLoading shows the loading view and, when timeout is
 * positive, posts a check that switches to the error view if no result arrived in time.
 * showLoadResult moves to the content, error or empty view, but it is ignored after that check
 * fires until startLoading runs again.
 */
package eltelor.android.view.h5.activity.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import eltelor.android.view.R;

/**
 * H5加载中三种结果: 成功，失败，空白
 */
public class LoadingView extends RelativeLayout {
    private Context mContext;
    private View mLoadingView;
    private View mContentView;
    private View mErrorView;
    private View mEmptyView;
    /**
     * Holds the last value passed to showLoadResult, and startLoading resets it to null; the
     * timeout check treats null as meaning nothing has arrived yet.
     */
    private LoadingResult loadingResult;
    private Runnable checkResultRunnable;
    /**
     * Set when the timeout check fires; while it is true, showLoadResult drops every result.
     */
    private boolean isTimeOut;

    // 超时时间，单位秒，0表示不检查超时
    private int timeout;

    // 默认超时时间，单位秒
    public static final int DEFAULT_TIMEOUT = 8;

    public enum LoadingResult {
        SUCCESS, EMPTY, ERROR
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
    }

    /**
     * 初始化三种状态的View，不检查超时
     */
    public void initView(OnStatusClickListener listener) {
        // A timeout of 0 means startLoading posts no timeout check at all.
        initView(null, listener, 0);
    }

    /**
     * 初始化三种状态的View
     */
    public void initView(ViewFactory factory, OnStatusClickListener listener) {
        initView(factory, listener, DEFAULT_TIMEOUT);
    }

    public abstract static class OnStatusClickListener {
        //加载错误时点击
        public void onErrorClick(View view) {

        }

        //加载为空时点击
        public void onEmptyClick(View view) {

        }
    }

    /**
     * 用于外部控制加载和超时时间
     *
     * @param factory  自定义三种状态的视图
     * @param listener 视图点击事件的处理
     * @param timeout  超时时间
     */
    public void initView(ViewFactory factory, OnStatusClickListener listener, int timeout) {
        this.timeout = timeout;
        // The content view is taken from child 0, so the layout must declare it inside LoadingView
        // before this call.
        if (getChildCount() == 0) {
            throw new IllegalStateException("LoadingView must contain a content view!");
        }
        if (null == factory) {
            factory = new DefaultViewFactory();
        }
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentView = getChildAt(0);
        mLoadingView = factory.createLoadingView(inflater);
        mEmptyView = factory.createEmptyView(inflater);
        mErrorView = factory.createErrorView(inflater);
        // A custom factory that returns null for any of the three views is rejected here, before
        // any view is added.
        if (mLoadingView == null || mEmptyView == null || mErrorView == null) {
            throw new IllegalArgumentException(" mLoadingView or mEmptyView or mErrorView must not be null ");
        }
        // Each overlay fills the parent, so it covers the whole area whenever it is the visible
        // one.
        addView(mLoadingView, params);
        addView(mEmptyView, params);
        addView(mErrorView, params);
        // A null listener is allowed; clicks on the empty or error view then do nothing.
        final OnStatusClickListener ref = listener;
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ref != null) {
                    ref.onEmptyClick(view);
                }
            }
        });
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ref != null) {
                    ref.onErrorClick(view);
                }
            }
        });
    }

    /**
     * 自定义三种状态的View，用来为LoadingView添加加载中,空白以及错误处理
     */
    public interface ViewFactory {
        /**
         * 正在loading中的view
         */
        View createLoadingView(LayoutInflater inflater);

        /**
         * 加载失败的view
         */
        View createErrorView(LayoutInflater inflater);

        /**
         * 加载为空的view
         */
        View createEmptyView(LayoutInflater inflater);
    }

    private static class DefaultViewFactory implements ViewFactory {

        @Override
        public View createLoadingView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.layout_loading, null);
        }

        @Override
        public View createErrorView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.layout_load_failed, null);
        }

        /**
         * Inflates the failure layout a second time, so the empty view is a separate instance from
         * the error view, not a shared one.
         */
        @Override
        public View createEmptyView(LayoutInflater inflater) {
            //empty view is the same as error view
            return createErrorView(inflater);
        }

    }

    /**
     * Hides the content and all three overlays, then reveals only the given view, so passing null
     * leaves all four hidden. The fields are set in initView, so calling this before initView
     * throws NullPointerException.
     */
    private void showViewByResult(View view) {
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 暂停检查超时等功能
     */
    public void destroyView() {
        // Cancels a pending timeout check so it cannot change the views later; nulling the field
        // lets startLoading skip the removal next time.
        if (checkResultRunnable != null) {
            removeCallbacks(checkResultRunnable);
            checkResultRunnable = null;
        }
    }

    /**
     * 通过加载结果的回调显示LoadingView应有的view
     */
    public void showLoadResult(LoadingResult result) {
        //如果超时，就不响应任何结果了
        if (!isTimeOut) {
            // A null result clears loadingResult and changes no view, so a pending timeout check
            // can still fire. EMPTY and ERROR count as results and stop it, just as SUCCESS does.
            this.loadingResult = result;
            if (LoadingResult.SUCCESS.equals(result)) {
                showViewByResult(mContentView);
            } else if (LoadingResult.ERROR.equals(result)) {
                showViewByResult(mErrorView);
            } else if (LoadingResult.EMPTY.equals(result)) {
                showViewByResult(mEmptyView);
            }
        }
    }

    public void startLoading() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        isTimeOut = false;
        loadingResult = null;
        // Removing the previous check stops an earlier posted run from firing at its older
        // deadline and cutting the new load short.
        if (checkResultRunnable != null) {
            removeCallbacks(checkResultRunnable);
        }
        showViewByResult(mLoadingView);
        // With the default of 8 seconds the delay is 8 * 1000 = 8000 ms; any result reported
        // before then leaves loadingResult non-null, so the check does nothing.
        if (timeout > 0) {
            postDelayed(checkResultRunnable = new Runnable() {
                @Override
                public void run() {
                    if (loadingResult == null) {
                        isTimeOut = true;
                        showViewByResult(mErrorView);
                    }
                }
            }, timeout * 1000);
        }
    }
}
