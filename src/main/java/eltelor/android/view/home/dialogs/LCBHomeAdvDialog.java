/*
 * Shows a home-page advertisement image, loaded from a local file, as a dialog. newInstance packs
 * the model, its URL and page id, and the file path into the arguments; readArguments unpacks them
 * into fields that createContentView and the trackers then use. Tapping the image opens the ad
 * page in the in-app web view, records the click in both trackers and dismisses the dialog. The
 * close button only dismisses.
 */
package eltelor.android.view.home.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseDialogFragment;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.model.HomeCommonModel;

/**
 * Describe 首页广告
 */

public class LCBHomeAdvDialog extends BaseDialogFragment {

    private static final String EXTRA_FILE_PATH_KEY = "extra_file_path";
    private static final String EXTRA_PAGE_URL_KEY = "extra_page_url";
    private static final String EXTRA_PAGE_ID_KEY = "extra_page_id";
    private static final String EXTRA_MODEL_KEY = "extra_model";

    private String filePath;
    private String pageUrl;
    private String pageId;
    private HomeCommonModel model;

    /**
     * The model must be non-null because its fields are read here. "extra_show_tag" carries the ad
     * URL under a key that this class never reads back, unlike the other four keys.
     */
    public static LCBHomeAdvDialog newInstance(HomeCommonModel model, String filePath) {
        LCBHomeAdvDialog instance = new LCBHomeAdvDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_FILE_PATH_KEY, filePath);
        args.putString(EXTRA_PAGE_URL_KEY, model.absoluteUrl);
        args.putString(EXTRA_PAGE_ID_KEY, model.pageId);
        args.putString("extra_show_tag", model.absoluteUrl);
        args.putSerializable(EXTRA_MODEL_KEY, model);
        instance.setArguments(args);
        return instance;
    }

    private void onAdvClicked() {
        NewWebViewActivity.launch(activity, pageUrl);
        EventTracker.trackClick(activity, pageId);
        SensorsTracker.trackHomeAdClick(model);
        dismiss();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_home_adv, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.adv_image);
        // Image loading is skipped when the activity is missing or finishing, or when the loader
        // was never initialised. The dialog then shows an empty image view that still responds to
        // taps.
        if (activity != null && !activity.isFinishing() && ImageLoader.getInstance().isInited()) {
            try {
                ImageLoader.getInstance().displayImage("file://" + this.filePath, imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        view.findViewById(R.id.adv_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdvClicked();
            }
        });

        view.findViewById(R.id.close_adv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Each field is null when its key is absent, so a dialog built without newInstance has no
        // URL, page id or model.
        filePath = arguments.getString(EXTRA_FILE_PATH_KEY);
        pageUrl = arguments.getString(EXTRA_PAGE_URL_KEY);
        pageId = arguments.getString(EXTRA_PAGE_ID_KEY);
        model = (HomeCommonModel) arguments.getSerializable(EXTRA_MODEL_KEY);
    }

    @Override
    public void trackClose() {
        EventTracker.trackClose(activity, pageId);
        // The model may be null when the argument was absent. In that case only the page-id
        // tracker is called.
        if(model != null){
            SensorsTracker.trackLayerShown(model.title,getResources().getString(R.string.sensors_close) );
        }
    }

    @Override
    public void trackShow() {
        EventTracker.trackShow(activity, pageId);
        // Same guard as in trackClose: without a model, only the page-id event is recorded.
        if (model != null) {
            SensorsTracker.trackLayerHidden(model.title);
        }
    }
}
