package eltelor.android.view.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import eltelor.android.view.R;
import eltelor.android.view.activities.SwipeBackActivity;
import eltelor.android.view.h5.util.CommonUtil;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.manager.Impl.ImageProvider.LCBImageProvider;
import eltelor.android.view.model.LCBUploadResult;
import eltelor.android.view.utils.ImageLoaderUtils;
import eltelor.android.view.manager.Interface.callBack.UploadResultCallback;
import eltelor.android.view.widget.appmarket.MarketUtils;

/**
 * 好评截图上传：去应用市场评分，再上传评分截图
 */
public class LCBUploadScreenShotActivity extends SwipeBackActivity {

    View backView;
    View closeView;
    TextView titleText;
    ImageView imageView;
    ImageView deleteIcon;
    TextView uploadBtn;
    TextView scoreBtn;
    TextView tipText;

    private Unbinder unbinder;
    private boolean uploaded;

    private final UploadResultCallback uploadCallback = new UploadResultCallback() {
        @Override
        public void onUploadSuccess(List<LCBUploadResult> upUrlList) {
            uploaded = upUrlList != null && !upUrlList.isEmpty();
            if (uploaded) {
                ImageLoaderUtils.displayImage(LCBImageProvider.getInstance().get(upUrlList.get(0).id).getImagePath(), imageView, null);
            }
            showUploadState();
        }

        @Override
        public void onUploadFailed() {
            uploaded = false;
            showUploadState();
            CommonUtil.showToast(getString(R.string.upload_fail));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_screenshot);
        unbinder = ButterKnife.bind(this);
        closeView.setVisibility(View.GONE);
        titleText.setText(R.string.upload_screenshot_title);
        tipText.setText(R.string.upload_screenshot_tip);
        showUploadState();
    }

    private void showUploadState() {
        imageView.setVisibility(uploaded ? View.VISIBLE : View.GONE);
        deleteIcon.setVisibility(uploaded ? View.VISIBLE : View.GONE);
        uploadBtn.setText(uploaded ? R.string.upload_screenshot_done : R.string.upload_screenshot_pick);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_titleview_btn_left) {
            finish();
        } else if (id == R.id.deleteIcon) {
            uploaded = false;
            imageView.setImageDrawable(null);
            showUploadState();
        } else if (id == R.id.uploadBtn) {
            if (!uploaded) {
                GlobalImageHandler.getInstance().setPickListener(uploadCallback);
                GlobalImageHandler.getInstance().pickImage("", 1);
            }
        } else if (id == R.id.scoreBtn) {
            MarketUtils.openAppDetail(getPackageName(), "");
        }
    }

    @Override
    protected void onDestroy() {
        GlobalImageHandler.getInstance().setPickListener(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
