/*
 * Builds the login-screen configuration for the ShanYan one-tap login SDK and wires two ways out
 * of that screen. A text view opens LCLoginActivity through the SDK's custom-view callback. An
 * inflated layout's WeChat icon calls openWeixinAuth through a click listener attached here. Both
 * views are placed with RelativeLayout rules and handed to ShanYanUIConfig.Builder along with the
 * close icon, logo, login button, checkbox images and privacy-term text. The listener is attached
 * before the layout is added to the builder, and it keeps the Context passed to
 * createLoginUiConfig.
 */
package eltelor.android.view.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.login.LCLoginActivity;

/**
 * 闪验UI配置工具类
 * */
public class ShanYanUiConfigUtils {

    /**
     * The given context supplies every drawable and the inflater, and the WeChat click keeps it
     * for later, so it must still be usable when the user taps the icon.
     */
    public static ShanYanUIConfig createLoginUiConfig(final Context context){
        Drawable drawable = context.getResources() .getDrawable(R.drawable.icon_close_login);
        Drawable LoginBtnBg = context.getResources().getDrawable(R.drawable.bg_login_btn_circle);
        Drawable loginLogo = context.getResources().getDrawable(R.mipmap.ic_sy_login);
        //checked drawable
        Drawable checkdDrawable = context.getResources().getDrawable(R.drawable.user_protocol_checked);
        //unchecked drawable
        Drawable uncheckDrawable = context.getResources().getDrawable(R.drawable.user_protocol_unchecked);

        //使用其它手机号登陆
        TextView textView = new TextView(context);
        textView.setText("使用其他手机号登陆");
        textView.setTextColor(Color.parseColor("#446889"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin of 248 goes through DensityUtils.dpToPx, and CENTER_HORIZONTAL centres
        // the link across the SDK's RelativeLayout-based page.
        lp.setMargins(0, DensityUtils.dpToPx(248), 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(lp);


        //绑定其他登陆方式
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with a null parent discards the root's layout_ attributes from the XML, which
        // is why lp1 is built and set explicitly below.
        RelativeLayout layoutForOtherLogin = (RelativeLayout) layoutInflater.inflate(R.layout.sy_other_login,null);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0, 0, 0, DensityUtils.dpToPx(155));
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Together these rules pin the block to the bottom edge, centred, raised 155 by its bottom
        // margin.
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutForOtherLogin.setLayoutParams(lp1);
        // The layout must contain a view with id sy_other_login_weixin, otherwise findViewById
        // returns null and setting its listener throws.
        setWeixinLoginClick(context,layoutForOtherLogin);

        ShanYanUIConfig config = new ShanYanUIConfig.Builder()

                .setNavReturnImgPath(drawable)//设置授权界面关闭按钮图片
                .setNavReturnBtnWidth(20)//设置授权界面关闭图标宽度
                .setNavReturnBtnHeight(20)//设置授权界面关闭图标高度
                .setNavReturnBtnOffsetX(20)//设置授权界面关闭图标左右偏移量
                .setNavText("")//设置顶部标题栏标题
                .setLogoHeight(80)//设置授权界面导航栏的高度
                .setNumFieldHeight(80)//设置授权界面电话号码的高度
                .setNumFieldOffsetY(50)//设置授权界面电话号码离顶部的距离
                .setLogoImgPath(loginLogo)//设置授权界面logo图片
                .setLogoWidth(146)//设置授权界面logo图片宽度
                .setLogoOffsetY(18)//设置授权界面logo离顶部的偏移量
                .setLogBtnHeight(45)
                .setLogBtnWidth(DensityUtils.getMinScreenSize(true)-40)//登录按钮宽度
                .setLogBtnText("使用本机号码一键登录")//设置授权界面按钮文字
                .setLogBtnOffsetY(195)//设置授权界面登录按钮距离顶部的距离
                .setLogBtnTextSize(18)//设置授权界面按钮字体大小
                .setLogBtnImgPath(LoginBtnBg)//设置授权界面登录按钮背景

                .setPrivacySmhHidden(false)//设置隐私条款是否显示中文书名号
                .addCustomView(textView, false, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        // The Context here comes from the SDK at click time, not from
                        // createLoginUiConfig.
                        Intent intent=new Intent();
                        intent.setClass(context, LCLoginActivity.class);
                        // NEW_TASK is required when starting an activity from a non-Activity
                        // context, which the SDK callback may supply.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })//设置其他登录方法，可做为控件添加到授权页面

                .addCustomView(layoutForOtherLogin, false, false, null)//设置其他登录方法，可做为控件添加到授权页面

                .setStatusBarHidden(false)//设置状态栏是否透明
                .setCheckBoxWidth(65)//设置授权界面checkBox的宽度
                .setCheckBoxHeight(25)//设置授权界面checkBox的高度
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#446889"))
                .setPrivacyState(true)//设置授权界面复选框是否被选中
                .setCheckedImgPath(checkdDrawable)//设置授权界面checkBox被选中的图片
                .setUncheckedImgPath(uncheckDrawable)//设置授权界面checkBox未被选中的图片
                .setCheckBoxWH(16,16)//设置授权界面checkBox的大小

                .setPrivacyCustomToastText("登录前请阅读并勾选同意以下条款")//设置隐私条款最前面的内容
                .setPrivacyOffsetXY(0,0)//设置隐私条款距离父布局左和底部的距离
                .setPrivacyTextSize(11)//设置隐私条款字体大小
                .setAppPrivacyOne("示例应用用户协议", "https://m.carservice.example/qq/user/protocol/index")//设置用户协议的名称与地址
                .setAppPrivacyTwo("示例应用隐私政策", "https://m.carservice.example/qq/user/privacy/index")//设置自己隐私条款名称跟URL
                .setPrivacyText("已阅读并同意","，授权示例应用获得本机号码一键登录。已阅读并同意", "和","", "。")//设置隐私条款文字
                .build();
        return config;
    }


    /**
     * Attaches the WeChat handler to the icon inside the inflated layout. The captured context is
     * the one used for the WeChat check and login.
     */
    private static void setWeixinLoginClick(final Context context, RelativeLayout layoutForOtherLogin) {
        ImageView weixinLogin = layoutForOtherLogin.findViewById(R.id.sy_other_login_weixin );
        weixinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeixinAuth(context);
            }
        });
    }

    private static void openWeixinAuth(Context context) {
        try {
            // A new API handle is created on every tap, and isWXAppInstalled decides between
            // logging in and warning the user.
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            boolean wxAppInstalled = wxApi.isWXAppInstalled();
            if (wxAppInstalled) {
                // The actual WeChat login is left to ThirdLoginUtil, and this method only gates it
                // on the app being installed.
                ThirdLoginUtil.getInstance(context).loginWeChat();
            } else {
                Resources resources = context.getResources();
                String msg = resources.getString(R.string.weixin_not_installed_attention);
                // The toast uses the application instance rather than the captured context, so it
                // can still be shown if that context is an activity that has ended.
                Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception is only printed, so a failure leaves the login screen unchanged with
            // no message to the user.
            e.printStackTrace();
        }
    }
}
