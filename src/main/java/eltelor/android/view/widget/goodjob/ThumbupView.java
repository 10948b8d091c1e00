/*
 * A compound layout that shows a thumb-up count and a comment count, each with an icon.
 * setThumbupCountAndCommentCount binds a CommentModel and wires the clicks. A logged-in tap on an
 * unliked model posts a request, and on an OK status the callback runs thumbupSuccess. Without a
 * token, the tap opens login instead. thumbupSuccess updates the shared model's flag and count
 * along with the view, so later taps see the liked state. Comment taps are forwarded to the
 * listener.
 */
package eltelor.android.view.widget.goodjob;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.model.CommentModel;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbupView extends LinearLayout {

    /**
     * Type codes pick the id prefix in getFullId; executeCommentThumbup only ever sends
     * SHARE_PHOTO_TYPE.
     */
    private static final String PREFIX_SHARE_PHOTO = "SHAREPHOTO_";
    private static final int SHARE_PHOTO_TYPE = 0;

    private static final String PREFIX_HEAD_LINE = "HEADLINE_";
    private static final int HEAD_LINE_TYPE = 1;

    /**
     * Set on each bind and may be null, which the comment click handler checks before forwarding.
     */
    private ThumbupClickListener thumbupViewCallback;
    private int redColor = Color.parseColor("#F85E51");
    private int redDrawableRes = R.drawable.ic_thumbup_already;

    private ImageView thumbupImageView;
    private TextView thumbupTextView;
    private ImageView commentImageView;
    private TextView commentTextView;
    /**
     * Created lazily on the first successful thumb-up and reused for later ones.
     */
    private GoodView mGoodView;

    /**
     * Package-visible so ShowSuccessTask can cast it to an Activity.
     */
    Context mContext;

    public ThumbupView(Context context) {
        this(context, null);
    }

    public ThumbupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initLayoutView();
    }

    private void initLayoutView() {
        // Inflates into this layout, which must happen before the findViewById lookups below.
        LayoutInflater.from(mContext).inflate(R.layout.thumb_up_layout, this);
        this.thumbupImageView = (ImageView) findViewById(R.id.thumbupImageView);
        this.commentImageView = (ImageView) findViewById(R.id.commentImageView);
        this.thumbupTextView = (TextView) findViewById(R.id.thumbupCount);
        this.commentTextView = (TextView) findViewById(R.id.commentCount);
    }

    public void setThumbupCountAndCommentCount(final CommentModel model, ThumbupClickListener callback) {
        // A null model returns before anything is bound, so listeners from any earlier bind stay
        // attached.
        if (model == null) {
            return;
        }
        this.thumbupViewCallback = callback;

        // A count of zero or less leaves whatever text the view already shows.
        if (0 < model.thumbupCount) {
            thumbupTextView.setText(String.valueOf(model.thumbupCount));
        }

        if (0 < model.commentCount) {
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setText(String.valueOf(model.commentCount));
        } else {
            commentTextView.setVisibility(View.GONE);
        }

        // Only the liked state is applied here; an unliked model leaves the current icon and
        // colour as they are.
        if (model.alreadyThumbuped) {
            thumbupImageView.setImageResource(redDrawableRes);
            thumbupTextView.setTextColor(redColor);
        }

        // The listener captures the model itself, so once thumbupSuccess sets alreadyThumbuped,
        // later taps send no further request.
        View.OnClickListener onThumbupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = LoginCacheHelper.getUserToken();
                if (!StringUtils.isEmpty(token)) {
                    if (!model.alreadyThumbuped) {
                        executeCommentThumbup(model);
                    }
                } else {
                    LoginManager.getInstance().launchLogin(getContext(), null, true);
                }
            }
        };

        this.thumbupTextView.setOnClickListener(onThumbupClickListener);
        this.thumbupImageView.setOnClickListener(onThumbupClickListener);

        View.OnClickListener onCommentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbupViewCallback != null) {
                    thumbupViewCallback.onCommentClick();
                }
            }
        };
        this.commentTextView.setOnClickListener(onCommentClickListener);
        this.commentImageView.setOnClickListener(onCommentClickListener);
    }

    private void executeCommentThumbup(final CommentModel model) {

        // The token is read again here; if it is empty, the like is shown locally through
        // thumbupSuccess and no request is sent.
        String token = LoginCacheHelper.getUserToken();
        if (StringUtils.isNotEmpty(token)) {
            try {
                postCommentThumbup(model.id, SHARE_PHOTO_TYPE, token, new CommentThumbupCallback(this, model));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            thumbupSuccess(model);
        }
    }

    // Prefixes the article id with its type; empty for an empty id or an unknown type
    private static String getFullId(String id, int type) {
        String rst = "";
        if (StringUtils.isNotEmpty(id)) {
            switch (type) {
                case SHARE_PHOTO_TYPE:
                    // For example, id "42" with SHARE_PHOTO_TYPE gives "SHAREPHOTO_42".
                    rst = PREFIX_SHARE_PHOTO + id;
                    break;
                case HEAD_LINE_TYPE:
                    rst = PREFIX_HEAD_LINE + id;
                    break;
            }
        }
        return rst;
    }

    private void postCommentThumbup(String id, int type, String token, JsonResponseCallback callback) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("targetArticleId", getFullId(id, type));
        obj.put("token", token);

        // The endpoint is the session's base URL with the thumb-up path appended.
        String commentThumbup = AppSession.getInstance().getSoaUrl() + "comment/addArticleThumbUp";
        HttpClient.getInstance().post(commentThumbup, obj.toString(), callback);
    }

    /**
     * Called from ShowSuccessTask and from the no-token branch. It mutates the model, so a count
     * of 5 becomes 6 and the model is flagged liked for any later bind or tap.
     */
    final void thumbupSuccess(CommentModel model) {
        if (model != null) {
            model.alreadyThumbuped = true;
            model.thumbupCount++;
            thumbupTextView.setText(String.valueOf(model.thumbupCount));
            thumbupImageView.setImageResource(redDrawableRes);
            thumbupTextView.setTextColor(redColor);
        }

        // The floating +1 is shown even when the model is null.
        if (mGoodView == null) {
            mGoodView = new GoodView(mContext);
        }

        // Shows a red "+1" label at size 12, anchored on the thumb-up icon.
        mGoodView.setText("+1", redColor, 12);
        mGoodView.show(thumbupImageView);
    }

    /**
     * Implemented by owners that want to react to taps on the comment icon or count.
     */
    public interface ThumbupClickListener {
        void onCommentClick();
    }

}
