/*
 * Home screen after startup: a background image with shortcut buttons that open MainActivity on a
 * chosen tab, plus an exit confirmation on Back. onCreate wires the views, fires the news and
 * government template requests, binds the config-driven background and auto-login, checks for an
 * app update and starts background services. Network work goes through ConnectHelper with
 * ResponseCallback, so each reply is handled later in onSuccess or onFailure, in no fixed order.
 * Shared state lives in mBizGlobal, whose system config, IMEI, version name and version number are
 * read here and were filled earlier, for example by SplashActivity's task.
 */
package com.obribex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solrovel.DownAdService;
import com.solrovel.RootTimerService;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.VersionInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.helper.UpdateService;
import com.solrovel.main.MainActivity;
import com.solrovel.main.RecommendWebActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WelcomeActivity extends BasePresenterActivity {

    /**
     * Shows the config image first; loadBackgroundPic may later replace it and attach a click
     * action.
     */
    private ImageView mBackgroundView = null;
    /**
     * Kept hidden in the layout until bindView makes it visible.
     */
    private View mContainer = null;

    private View mBtnNews = null;
    private View mBtnGovernment = null;
    private View mBtnComplaint = null;
    private View mBtnConvenience =  null;
    private View mBtnXiangZhen = null;

    /**
     * Shared ImageLoader singleton; the library needs it initialised before displayImage is
     * called.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Every fallback shows bg_welcome, so a missing, empty or failing URL leaves the default
     * background. Loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_welcome) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.bg_welcome) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.bg_welcome) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build(); // 构建完成

    /**
     * initView must run before bindView, which uses mBackgroundView and mContainer. The requests
     * started before bindView only enqueue work, so their replies may arrive in any order
     * afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        initView();
        requestNewsData();
        requestGovernmentData();
        bindView();
        requestUpdate();
        startService();
    }

    /**
     * This screen sets up no action bar.
     */
    @Override
    protected void initActionBar() {

    }

    @Override
    protected void initView() {
        mBackgroundView = (ImageView) findViewById(R.id.iv_welcome_background);
        mContainer = findViewById(R.id.ll_welcome_content_container);
        mBtnNews = findViewById(R.id.btn_welcome_news);
        mBtnGovernment = findViewById(R.id.btn_welcome_government);
        mBtnComplaint = findViewById(R.id.btn_welcome_complaint);
        mBtnConvenience = findViewById(R.id.btn_welcome_convenience);
        // The convenience button is hidden, so its listener below fires only if something makes it
        // visible again.
        mBtnConvenience.setVisibility(View.GONE);
        mBtnXiangZhen  = findViewById(R.id.btn_welcome_xiangzhen);
        // Each shortcut opens MainActivity with a bundle naming the tab to show first.
        mBtnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WelcomeActivity.this.mActivity, MainActivity.class, MainActivity.getBundle(MainActivity.TAB_NEWS));
            }
        });
        mBtnGovernment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WelcomeActivity.this.mActivity, MainActivity.class, MainActivity.getBundle(MainActivity.TAB_GOVERNMENT));
            }
        });
        mBtnComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WelcomeActivity.this.mActivity, MainActivity.class, MainActivity.getBundle(MainActivity.TAB_TOUSHU));
            }
        });
        mBtnConvenience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WelcomeActivity.this.mActivity, MainActivity.class, MainActivity.getBundle(MainActivity.TAB_CONVENIENCE));
            }
        });
        mBtnXiangZhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WelcomeActivity.this.mActivity, MainActivity.class, MainActivity.getBundle(MainActivity.TAB_XIANGZHENG));
            }
        });
    }

    /**
     * Shows the config background from Ext1, reveals the buttons, tries auto-login with the stored
     * user, and then asks the server for a background that may override Ext1.
     */
    @Override
    protected void bindView() {
        mImageLoader.displayImage(mBizGlobal.getSystemConfig().Ext1, mBackgroundView, mImageOptions);
        mContainer.setVisibility(View.VISIBLE);
        login(BizUser.GetUserInfo(mActivity));
        loadBackgroundPic();
    }

    /**
     * desc: 登录用户
     */
    private void login(UserInfo userInfo) {
        // Acts only when both isAutoLog and IsReg pass ConvertUtils.isTrue; otherwise the stored
        // user is left untouched and no login state is set.
        if (ConvertUtils.isTrue(mBizGlobal.getSystemConfig().isAutoLog) && ConvertUtils.isTrue(mBizGlobal.getSystemConfig().IsReg)) {
            try {
                // Sets IsCanSay and UserState to "1" and saves the user. It then marks
                // registration and auto-login in BizSystem and reloads the config so mBizGlobal
                // reflects those settings.
                userInfo.IsCanSay="1";
                userInfo.UserState="1";
                BizUser.SaveUserInfo(mActivity, userInfo);
                BizSystem.SetUserReged(mActivity);//满足条件设置为已注册
                BizSystem.SetAutoLog(mActivity,"1");
                mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
                //设置登陆成功
                mBizGlobal.setUserOid(userInfo.UserId);
                // Login is flagged last, so an exception in any earlier step leaves IsLogin unset
                // and shows the message instead.
                mBizGlobal.setIsLogin(true);
            } catch (Exception e) {
                SimpleToast.showToast(mActivity , e.getMessage());
            }
        }
    }

    /**
     * desc: 动态获取背景图片地址
     */
    private void loadBackgroundPic() {
        // ResultStr is a comma-separated list: the first item is the image URL, and the exact item
        // count picks the click action.
        mConnectHelper.requestData(BizSystem.GetSystemBgCmd(mActivity), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                final ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                if(body != null && entity != null && !TextUtils.isEmpty(entity.ResultStr)){
                    String imageURL = null;
                    // String.split drops trailing empty items, so "a.jpg,," yields one item and
                    // gets no click action. With "a.jpg,,55", three items are kept, and 55 becomes
                    // the TabOid for the news tab.
                    final String[] array = entity.ResultStr.split(",");
                    if(array.length >= 1){
                        imageURL = array[0];
                        // Exactly two items: a non-blank second item opens RecommendWebActivity
                        // with that untrimmed value.
                        if(array.length == 2 && !TextUtils.isEmpty(array[1].trim())){
                            mBackgroundView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(WelcomeActivity.this.mActivity, RecommendWebActivity.class, RecommendWebActivity.getBundle(array[1]));
                                }
                            });
                        }
                        // Exactly three items: a non-blank third item opens the news tab with it
                        // as TabOid, and the second item is then ignored.
                        if(array.length == 3 && !TextUtils.isEmpty(array[2].trim())){
                            mBackgroundView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bd = MainActivity.getBundle(MainActivity.TAB_NEWS);
                                    bd.putString("TabOid", array[2].trim());
                                    startActivity(WelcomeActivity.this.mActivity, MainActivity.class, bd);
                                }
                            });
                        }
                        // Exactly four items: the fourth is opened through an ACTION_VIEW intent.
                        // Lengths above four attach no click action.
                        if(array.length == 4){
                            mBackgroundView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(array[3]);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            });
                        }
                    }else {
                        // Reached only when split yields no items, such as a ResultStr made only
                        // of commas; the whole string is then used as the URL.
                        imageURL = entity.ResultStr;
                    }
                    // Failures and empty replies skip this, so the Ext1 image from bindView stays.
                    mImageLoader.displayImage(imageURL, mBackgroundView, mImageOptions);
                }
            }
        });
    }

    /**
     * RootTimerService is started only when CmdHelper does not report it running. DownAdService is
     * started on every call, and starting it while it already runs delivers another start command
     * to it.
     */
    private void startService(){
        if(!CmdHelper.isServiceRunning(mActivity)){
            Intent rfIntent=new Intent(mActivity,RootTimerService.class);
            rfIntent.setAction("com.solrovel.RootTimerService");
            rfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(rfIntent);
        }

        Intent rfIntentPush = new Intent(mActivity, DownAdService.class);
        rfIntentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(rfIntentPush);
    }

    /**
     * Posts the same device details as the splash and treats the reply as version info. Unlike the
     * splash, closing the dialog keeps the user here.
     */
    private void requestUpdate(){
        try {
            TelephonyManager  telephonemanage =(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // 无权读取SIM卡序列号时不带序列号，照样检查更新
            String simSerial = null;
            try {
                // Without permission to read the SIM serial, a SecurityException leaves simSerial
                // null, and the update check still goes ahead.
                simSerial = telephonemanage.getSimSerialNumber();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            CmdEntity cm= BizUser.PostMachineId(mBizGlobal.getMachineIMEI(),Build.VERSION.SDK,Build.VERSION.RELEASE,"android",Build.MODEL, mBizGlobal.getAppVersionName(),telephonemanage.getNetworkOperatorName(), telephonemanage.getSimOperatorName(), simSerial, mBizGlobal.getAppNo(), getApplicationContext());
            ConnectHelper.getInstance(getApplicationContext()).requestData(cm, new ResponseCallback() {
                @Override
                public void onSuccess(String body) {
                    final ResultEntity entity = ConnectHelper.getInstance(getApplicationContext()).getData(body, ResultEntity.class);
                    // A body that ConnectHelper cannot turn into a ResultEntity shows the
                    // no-result message.
                    if(entity == null){
                        SimpleToast.showToast(getApplicationContext() , getString(com.solrovel.R.string.connection_error_no_result));
                    }else {
                        try {
                            // ResultStr is decrypted and then parsed as VersionInfo; any decrypt
                            // or parse error is caught below and shown as a toast.
                            final VersionInfo v = JsonHelper.parseObject(SymmetricMethod.decryptString(entity.ResultStr), VersionInfo.class);
                            // The dialog appears only for a strictly greater versionCode. The
                            // first button starts UpdateService with the apk path as DownFileUrl,
                            // and the second only dismisses.
                            if(v.versionCode>mBizGlobal.getAppNo()) {
                                //弹出升级对话框
                                AlertDialog dialog =  DialogTool.CreateAlterDialog(WelcomeActivity.this, v.verionDesc.replace("||", "\r\n"), "掌门户版本升级("+v.versionName+")",
                                        new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent updateIntent = new Intent(WelcomeActivity.this,
                                                        UpdateService.class);
                                                updateIntent.putExtra("DownFileUrl",
                                                        v.apkPath);
                                                startService(updateIntent);
                                                dialog.dismiss();
                                            }
                                        },
                                        new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        },
                                        "立即更新", "以后再说");
                                dialog.show();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            SimpleToast.showToast(getApplicationContext(), e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(ResponseFailure failure) {
                    // An empty failure description falls back to the generic no-result string.
                    if(TextUtils.isEmpty(failure.getFailureDesc())){
                        SimpleToast.showToast(getApplicationContext() , getString(com.solrovel.R.string.connection_error_no_result));
                    }else {
                        SimpleToast.showToast(getApplicationContext() , failure.getFailureDesc());
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request, such as telephony access, are only
            // printed, and no update check happens.
            e.printStackTrace();
        }
    }

    /**
     * desc: 加载用户关注新闻模板
     */
    private void requestNewsData(){
        // Fetches the user's news templates. ResultList holds an encrypted JSON array of
        // NewsModel, which is saved together with ResultStr.
        ConnectHelper.getInstance(mActivity).requestData(BizNews.GetNewsModelCmd(mActivity), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                final ResultEntity entity = ConnectHelper.getInstance(mActivity).getData(body, ResultEntity.class);
                // A missing entity or empty ResultList is ignored, and a request failure is
                // ignored too, so any stored templates stay as they were.
                if(entity == null || TextUtils.isEmpty(entity.ResultList)){

                }else {
                    try {
                        // The decrypted list is deserialised with a TypeToken so Gson keeps the
                        // element type NewsModel.
                        ArrayList<NewsModel> datas = ConnectHelper.getInstance(mActivity).getData(SymmetricMethod.decryptString(entity.ResultList), new TypeToken<ArrayList<NewsModel>>(){}.getType());
                        BizNews.SaveNewsModel(datas, mActivity, entity.ResultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(ResponseFailure failure) {

            }
        });
    }

    /**
     * desc: 加载用户关注政务模板
     */
    private void requestGovernmentData(){
        // Same flow as requestNewsData, but for government templates of type ZWModelEntity saved
        // through BizZW.
        ConnectHelper.getInstance(mActivity).requestData(BizZW.GetZWModelCmd(mActivity), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                final ResultEntity entity = ConnectHelper.getInstance(mActivity).getData(body, ResultEntity.class);
                // An empty or missing reply saves nothing, leaving previously stored templates
                // untouched.
                if(entity == null || TextUtils.isEmpty(entity.ResultList)){

                }else {
                    try {
                        ArrayList<ZWModelEntity> datas = ConnectHelper.getInstance(mActivity).getData(SymmetricMethod.decryptString(entity.ResultList), new TypeToken<ArrayList<ZWModelEntity>>(){}.getType());
                        BizZW.SaveZWModel(datas, mActivity, entity.ResultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(ResponseFailure failure) {

            }
        });
    }

    @Override
    protected boolean handleBackPressed() {
        // The first listener only dismisses; the second dismisses and finishes, so only that
        // choice leaves the screen.
        AlertDialog dialog = DialogTool.CreateAlterDialog(mActivity, "确定要退出" + getResources().getString(R.string.app_name) + "吗?", "信息提示",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                },
                "取消", "确定");
        dialog.show();
        // Returns true after showing the dialog, so Back is reported as handled.
        return true;
    }

}
