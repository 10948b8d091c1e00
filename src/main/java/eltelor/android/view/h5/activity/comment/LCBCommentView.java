/*
 * Shows a comment bar whose input area opens a dialog panel for typing a comment, plus optional
 * share and comment-count buttons. initCommentView passes a settings JSON through
 * TitleCommentBinder into fields. Those fields later decide the hint, the length limit, which
 * buttons are visible and which callback names go to CommentViewCallback. Taps on share, the count
 * area, send and cancel are all forwarded to that callback, which also hears when the panel shows
 * or hides. A new panel Dialog is built on each open and is dismissed when the view leaves its
 * window.
 */
package eltelor.android.view.h5.activity.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eltelor.android.view.R;
import eltelor.android.view.base.TitleCommentBinder;
import eltelor.android.view.callback.CommentViewCallback;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;

import org.json.JSONObject;

/**
 * 评论框
 */
public class LCBCommentView extends LinearLayout implements View.OnClickListener {
  private RelativeLayout msgLayout;
  private ImageView shareBtn;
  private Context mContext;
  /**
   * Name put into the reply_to hint of the panel input; when empty, the input keeps the layout's
   * own hint.
   */
  private String replyTo;
  /**
   * Handed to CommentViewCallback.loadUrl both when the panel is cancelled by back or outside
   * touch and when the cancel button is pressed.
   */
  private String cancelCallback;
  /**
   * Replaced by a new Dialog on each showCommentPanel call and cleared on detach.
   */
  private Dialog commentPanel;
  /**
   * Input of the most recently built panel; it stays null until the panel has been opened once,
   * which sendComment checks.
   */
  private EditText editText;
  private String placeHolder;
  private String sendCallback;
  private String completionCallback;
  private String jsAction;
  private int count;
  private JSONObject shareData;

  /**
   * Character limit for the panel input; zero or less means no filter and no limit toast.
   */
  private int maxLength;
  /**
   * When true, initView opens the panel as soon as the settings are applied.
   */
  private boolean focused;
  private CommentViewCallback commentCallback;

  public LCBCommentView(Context context) {
    this(context, null);
  }

  public LCBCommentView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Inflates comment_layout into this view; a tap on its editText view opens the panel. The
   * shorter constructors pass null attributes and style 0 down to here.
   */
  public LCBCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.mContext = context;
    LayoutInflater.from(mContext).inflate(R.layout.comment_layout, this, true);
    msgLayout = (RelativeLayout) findViewById(R.id.msgLayout);
    shareBtn = (ImageView) findViewById(R.id.shareBtn);
    findViewById(R.id.editText).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showCommentPanel();
          }
        });
  }

  /**
   * Copies input, count-button and share-button settings into fields. The share button is shown
   * only when share settings exist, and the count area only when button settings exist.
   */
  private void init(JSONObject settings) {
    JSONObject commentSettings = TitleCommentBinder.getCommentInputSettings(settings);
    JSONObject btnSettings = TitleCommentBinder.getCommentButtonSettings(settings);
    JSONObject shareSettings = TitleCommentBinder.getShareButtonSettings(settings);
    replyTo = TitleCommentBinder.getReplyTo(commentSettings);
    placeHolder = TitleCommentBinder.getPlaceholder(commentSettings);
    sendCallback = TitleCommentBinder.getSendCallback(commentSettings);
    cancelCallback = TitleCommentBinder.getCancelCallback(commentSettings);
    maxLength = TitleCommentBinder.getMaxLength(commentSettings);
    focused = TitleCommentBinder.isFocused(commentSettings);

    count = TitleCommentBinder.getCount(btnSettings);
    jsAction = TitleCommentBinder.getJsAction(btnSettings);

    shareData = TitleCommentBinder.getData(shareSettings);
    completionCallback = TitleCommentBinder.getCompletionCallback(shareSettings);
    shareBtn.setVisibility(shareSettings != null ? VISIBLE : GONE);
    msgLayout.setVisibility(btnSettings != null ? VISIBLE : GONE);
    initView();
  }

  private void initView() {
    shareBtn.setOnClickListener(this);
    msgLayout.setOnClickListener(this);
    TextView text = (TextView) msgLayout.findViewById(R.id.commentCount);
    // Counts above 999 show as 999+ (e.g. 1200). Smaller positive counts are padded with a space
    // on each side, so 5 shows as " 5 ". Zero or negative hides the badge.
    if (count > 0) {
      text.setText(count > 999 ? "999+" : " " + count + " ");
      text.setVisibility(VISIBLE);
    } else {
      text.setVisibility(GONE);
    }
    if (StringUtils.isNotEmpty(placeHolder)) {
      ((TextView) findViewById(R.id.editText)).setText(placeHolder);
    }
    // Uses performClick so the panel opens the same way as on a user tap. This runs inside init,
    // before initCommentView stores commentCallback.
    if (focused) {
      findViewById(R.id.editText).performClick();
    }
  }

  /**
   * Formats the reply_to string resource with the name as the hint; nothing changes if the name is
   * empty or the text or context is null.
   */
  private void setHintText(EditText text, String replyTo) {
    if (StringUtils.isNotEmpty(replyTo) && text != null && mContext != null) {
      text.setHint(
          String.format(mContext.getResources().getString(R.string.reply_to), replyTo));
    }
  }

  /**
   * Share forwards shareData and completionCallback to runJsRequest, and the count area loads
   * jsAction; clicks do nothing until a callback is set.
   */
  @Override
  public void onClick(View v) {
    if (commentCallback != null) {
      if (v == shareBtn) {
        commentCallback.runJsRequest(shareData, completionCallback);
      } else if (v == msgLayout) {
        commentCallback.loadUrl(jsAction);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Dismissing here stops the dialog from staying open after the view has left its window;
    // nulling the field lets the next open start fresh.
    if (commentPanel != null) {
      commentPanel.dismiss();
      commentPanel = null;
    }
  }

  /**
   * Builds a new dialog on every call with its own inflated comment_panel. It wires up cancel and
   * send, the length limit, the send-button colour and visibility events, then shows the panel at
   * the bottom with the keyboard up.
   */
  public void showCommentPanel() {
    commentPanel = new Dialog(mContext, R.style.LCDialog_Alert);
    View view = LayoutInflater.from(mContext).inflate(R.layout.comment_panel, null, false);
    editText = (EditText) view.findViewById(R.id.inputEdit);
    setHintText(editText, replyTo);
    view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelComment();
      }
    });
    final TextView sendBtn = (TextView) view.findViewById(R.id.sendBtn);
    sendBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendComment();
      }
    });

    // The LengthFilter hard-stops input at maxLength; with 140, a 141st character is dropped.
    if (maxLength > 0) {
      editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Fires once the length reaches the limit, so with maxLength 140 the toast already appears
        // at the 140th character.
        if (charSequence != null && maxLength > 0 && charSequence.length() >= maxLength) {
          DialogUtils.showToast("字数达到限制");
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // The send button is gray for empty text and red otherwise; this is only visual, because
        // sendComment checks for empty text again.
        if (StringUtils.isEmpty(editable.toString())) {
          sendBtn.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
        } else {
          sendBtn.setTextColor(mContext.getResources().getColor(R.color.red_btn_bg_color));
        }
      }
    });
    view.setMinimumWidth(2000);
    Window window = commentPanel.getWindow();
    if (window != null) {
      // The keyboard is shown on open and the window resizes around it, while BOTTOM gravity
      // places the panel along the lower edge.
      window.setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
              | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.x = 0;
      lp.y = -1000;
      lp.gravity = Gravity.BOTTOM;
      commentPanel.onWindowAttributesChanged(lp);
    }
    commentPanel.setCancelable(true);
    commentPanel.setCanceledOnTouchOutside(true);
    // Runs on every close, including after send and the cancel button, since both end in dismiss.
    commentPanel.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (commentCallback != null) {
          commentCallback.onVisibilityChanged(false);
        }
      }
    });
    commentPanel.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        if (commentCallback != null) {
          commentCallback.onVisibilityChanged(true);
        }
      }
    });
    // Runs on back press or outside touch; Dialog follows a cancel with a dismiss, so the dismiss
    // listener also reports false.
    commentPanel.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (commentCallback != null) {
          commentCallback.onVisibilityChanged(false);
          commentCallback.loadUrl(cancelCallback);
        }
      }
    });
    commentPanel.setContentView(view);
    try {
      // The panel is shown only when the context is an Activity that is not finishing. Any other
      // context type throws ClassCastException on the cast, which is caught, so the panel is not
      // shown.
      if (mContext != null && !((Activity) mContext).isFinishing()) {
        commentPanel.show();
      }
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
  }


  /**
   * 点击回复取消
   */
  public void cancelComment() {
    // dismiss does not fire the cancel listener, so cancelCallback is loaded here explicitly; it
    // is loaded even when no panel exists.
    if (commentPanel != null) {
      commentPanel.dismiss();
    }
    if (commentCallback != null) {
      commentCallback.loadUrl(cancelCallback);
    }
  }

  /**
   * 点击发送按钮
   */
  public void sendComment() {
    // Without a stored user token the login flow starts, and the panel stays open with its text.
    if(StringUtils.isEmpty(LoginCacheHelper.getUserToken())){
      LoginManager.getInstance().loginWithCallback(mContext, null);
      return;
    }
    if (editText == null) {
      return;
    }
    String toSend = editText.getText().toString();
    if (StringUtils.isEmpty(toSend)) {
      DialogUtils.showToast("评论内容为空");
      return;
    }
    // The text goes out through handleLoginResult with sendCallback as its first argument; the
    // panel closes even when no callback is set.
    if (commentCallback != null) {
      commentCallback.handleLoginResult(sendCallback, toSend);
    }
    if (commentPanel != null) {
      commentPanel.dismiss();
    }
  }

  /**
   * 初始化评论框并设置回调
   */
  public void initCommentView(JSONObject settings, CommentViewCallback callback) {
    // Settings are applied before the callback is stored, so a panel opened through the focused
    // flag during init sees no callback at that moment.
    setVisibility(VISIBLE);
    init(settings);
    commentCallback = callback;
  }

}
