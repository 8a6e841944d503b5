/*
 * Builds the personal-center screen: a header with avatar and name, a list of menu rows taken from
 * the Parameter enum, and an unregister button. onCreate runs initView, which finds the views and
 * attaches the listeners, then bindView. bindView reads the login flag in mBizGlobal, shows the
 * logged-in or logged-out header, toggles the button, and adds or removes the recommender row; it
 * runs again from afterResume and after a successful logout. Row clicks switch on each row's enum
 * id to open other screens, show a QR dialog, run share(), or start the recommender chain
 * getRecommendState, showInputRecommendPersonDialog, showConfirmDialog, submitRecommendPerson.
 * Every server call goes through mConnectHelper with a CmdEntity, and its callback updates
 * PersonalAdapter or shows a toast.
 */
package com.solrovel.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.MyReplyActivity;
import com.solrovel.R;
import com.solrovel.ShowFavoriteActivity;
import com.solrovel.ShowPushViewListActivity;
import com.solrovel.SystemSetActivity;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.VersionInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.main.RebellionActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.BitmapUtils;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*
 * 个人中心功能.
 * 包括个人信息编辑 我的收藏  消息 个人中心 投诉 回复 分享 设置等
 */
public class PersonalActivity extends BasePresenterActivity
{

    //我的收藏
    private static final int ITEM_ID_COLLECTION = 0;
    //消息
    private static final int ITEM_ID_MESSAGE = 1;
    //个人中心
    private static final int ITEM_ID_PERSONAL_CENTER = 2;
    //投诉
    private static final int ITEM_ID_COMPLAINT = 3;
    //回复
    private static final int ITEM_ID_REPLY = 4;
    //分享
    private static final int ITEM_ID_SHARE = 5;
    //二维码
    private static final int ITEM_ID_ZXING = 6;
    //推荐人
    private static final int ITEM_ID_RECOMMENDER = 7;
    //设置
    private static final int ITEM_ID_SETTING = 8;
    
    //头像
    private ImageView mHeaderView = null;
    
    //名字
    private TextView mNameView = null;
    
    //全部内容项
    private ListView mListView = null;
    
    //注销
    private Button mBtnUnregister = null;

    /**
     * Holds the rows as Parameter values, plus the recommend-count text for the recommender row.
     * It is created in initView, so any path that reaches bindView needs initView to have run
     * first.
     */
    private PersonalAdapter mAdapter = null;
    
    //加载图片
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    
    //图片加载属性
    private DisplayImageOptions.Builder mBuilder = new DisplayImageOptions.Builder();
    
    //图片环境
    private DisplayImageOptions mImageOptions = mBuilder
    .showImageOnLoading(R.drawable.touxiang2)
    .showImageForEmptyUri(R.drawable.touxiang2)
    .showImageOnFail(R.drawable.touxiang2)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .build();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.personal_activity);

        // initView must come before bindView, because bindView reads mBtnUnregister, mHeaderView,
        // mNameView and mAdapter, which stay null until initView assigns them.
        initView();
        
        bindView();
    }

    @Override
    protected void initActionBar()
    {
        super.initActionBar();
        
        // Hides the inherited mPersonalView on this screen, after super.initActionBar has set up
        // the bar.
        mPersonalView.setVisibility(View.GONE);
    }

    @Override
    protected void initView()
    {
        mHeaderView = (ImageView)findViewById(R.id.iv_personal_header);
        
        mNameView = (TextView)findViewById(R.id.tv_personal_name);
        
        mListView = (ListView)findViewById(R.id.lv_personal_content);
        
        mBtnUnregister = (Button)findViewById(R.id.btn_personal_unregister);
        
        mAdapter = new PersonalAdapter();
        
        // The adapter is attached first, and setDatas then fills it with all nine rows, the
        // recommender row included. bindView decides afterwards whether that row stays.
        mListView.setAdapter(mAdapter);
        
        mAdapter.setDatas(createPersonalData());
        
        //头像
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Avatar taps go to the info screen when logged in and to the login screen
                // otherwise; the login flag is read at tap time, not cached.
                if (mBizGlobal.getIsLogin())
                {
                    //已登录，打开个人信息界面
                    startActivity(mActivity, PersonalInfoActivity.class, null);
                }
                else
                {
                    //未登录，打开登陆界面
                    startActivity(mActivity, LoginActivity.class, null);
                }
            }
        });
        
        //列表
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The switch keys on the row's enum id, not on its position, so it stays right
                // while the recommender row comes and goes. For example, once the recommender row
                // has been removed, the setting row moves up one position but keeps id 8, so the
                // ITEM_ID_SETTING case still opens SystemSetActivity.
                switch (mAdapter.getItem(position).getId())
                {
                    //收藏
                    case ITEM_ID_COLLECTION:
                        // Collection, message, personal center, complaint and reply each check the
                        // login flag at click time. When logged out they show a toast instead of
                        // opening the screen; share, QR code and setting are not gated here.
                        if (mBizGlobal.getIsLogin())
                        {
                            startActivity(mActivity, ShowFavoriteActivity.class, null);
                        }
                        else
                        {
                            SimpleToast.showToast(mActivity, "请先登录，才能查看我的收藏");
                        }
                        break;
                    //消息
                    case ITEM_ID_MESSAGE:
                        if (mBizGlobal.getIsLogin())
                        {
                            startActivity(mActivity, ShowPushViewListActivity.class, null);
                        }
                        else
                        {
                            SimpleToast.showToast(mActivity, "请先登录，才能查看我的消息");
                        }
                        break;
                    //个人中心
                    case ITEM_ID_PERSONAL_CENTER:
                        if (mBizGlobal.getIsLogin())
                        {
                            //已登录，打开个人信息界面
                            startActivity(mActivity, PersonalInfoActivity.class, null);
                        }
                        else
                        {
                            SimpleToast.showToast(mActivity, "请先登录，才能进行个人中心的操作");
                        }
                        break;
                    //投诉
                    case ITEM_ID_COMPLAINT:
                        if (mBizGlobal.getIsLogin())
                        {
                            startActivity(mActivity, RebellionActivity.class, null);
                        }
                        else
                        {
                            SimpleToast.showToast(mActivity, "请先登录，才能进行报料 咨询 投诉 建议操作");
                        }
                        break;
                    //回复
                    case ITEM_ID_REPLY:
                        if (mBizGlobal.getIsLogin())
                        {
                            startActivity(mActivity, MyReplyActivity.class, null);
                        }
                        else
                        {
                            SimpleToast.showToast(mActivity, "请先登录，才能查看回复信息");
                        }
                        break;
                    //分享
                    case ITEM_ID_SHARE:
                        share();
                        break;
                    //显示二维码
                    case ITEM_ID_ZXING:
                    {
                        // The QR dialog reuses the dialog_ok layout. Its message text is replaced,
                        // its image view is made visible to show the bundled QR drawable, and its
                        // OK button closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        View layout = mInflater.inflate(R.layout.dialog_ok, null);
                        builder.setView(layout);
                        TextView text = (TextView)layout.findViewById(R.id.textMessage);
                        text.setText(getResources().getString(R.string.scan_qr_code));
                        ImageView image = (ImageView)layout.findViewById(R.id.image);
                        image.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.image_qr_code);
                        Button button = (Button)layout.findViewById(R.id.btnOK);
                        // The dialog is created before the button listener is attached, so the
                        // listener can capture this final reference and dismiss it.
                        final Dialog dialog = builder.create();
                        button.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                      }
                        break;
                    //推荐人
                    case ITEM_ID_RECOMMENDER:
                        // Starts the recommender chain; nothing is shown until the state request
                        // returns.
                        getRecommendState();
                        break;
                    //设置
                    case ITEM_ID_SETTING:
                        startActivity(mActivity, SystemSetActivity.class, null);
                        break;
                        
                    default:
                        break;
                }
            }
            
        });
        
        //注销
        mBtnUnregister.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Logout is server-first: the request is sent, and the local session ends only in
                // onSuccess.
                CmdEntity request = BizUser.getCmdEntity(mBizGlobal,
                        19005);
                mConnectHelper.requestData(request, new ResponseCallback(){

                    @Override
                    public void onSuccess(String body)
                    {
                        //关闭自动登录
                        BizSystem.SetAutoLog(mActivity, "0");
                        // Clearing the flag before bindView makes bindView take its logged-out
                        // branch, which hides this button, restores the default avatar and login
                        // prompt, and removes the recommender row. On failure the flag and the
                        // auto-login setting stay as they were, and only the failure text is
                        // shown.
                        mBizGlobal.setIsLogin(false);
                        
                        bindView();
                    }

                    @Override
                    public void onFailure(ResponseFailure failure)
                    {
                        SimpleToast.showToast(getApplicationContext(),
                                failure.getFailureDesc());
                    }
                });
            }
        });
    }
    
    @Override
    protected void bindView()
    {
        // The user record is loaded on every call but read only in the logged-in branch.
        UserInfo user = BizUser.GetUserInfo(mActivity);        
        
        if (mBizGlobal.getIsLogin())
        {
            // The avatar URL is the server address, then "UserHeadImages/", then the stored image
            // name, joined with no separator added; mImageOptions shows the default touxiang2
            // image while loading or on failure. When logged in, the display name comes from
            // ExtColumn1, and a fresh recommend-count request is sent whose reply later fills the
            // recommender row.
            mBtnUnregister.setVisibility(View.VISIBLE);
            
            //显示头像
            mImageLoader.displayImage(mBizGlobal.getServerIP() + "UserHeadImages/" + user.UserImgUrl, mHeaderView, mImageOptions);

            //显示姓名
            mNameView.setText(user.ExtColumn1);
            
            //添加推荐人信息
            mAdapter.addData(mAdapter.getCount() - 2, Parameter.ITEM_RECOMMENDER);  
            
            //获取推荐数
            getRecommendCount(mBizGlobal.getMachineIMEI());
        }
        else
        {
            // When logged out, the header falls back to the default image and the login prompt
            // string, and the recommender row is taken out of the list so it cannot be clicked.
            mBtnUnregister.setVisibility(View.GONE);
            
            //显示默认头像
            mHeaderView.setImageResource(R.drawable.touxiang2);
            
            //显示请登录
            mNameView.setText(R.string.login_right_now);
            
            //删除推荐人信息
            mAdapter.removeData(Parameter.ITEM_RECOMMENDER);
        }
    }

    /**
     * bindView sends a recommend-count request whenever the user is logged in, so each pass
     * through here also refreshes that count over the network.
     */
    @Override
    protected void afterResume()
    {
        //重新绑定，更新个人信息状态
        bindView();
    }
    
    /**
     * 提交机器信息，返回下载地址后调用分享组件.
     */
    private void share() {
        // The telephony service supplies the network operator name, SIM operator name and SIM
        // serial number that go into the machine record below.
        TelephonyManager telephonemanage=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // BizUser.PostMachineId assembles one request from the device identifier, the SDK and
        // release strings, the fixed platform name "android", the device model, the app version
        // name, the telephony values and the app number.
        CmdEntity request = BizUser
                .PostMachineId(mBizGlobal.getMachineIMEI(),//
                        Build.VERSION.SDK,//
                        Build.VERSION.RELEASE,//
                        "android",//
                        Build.MODEL,//
                        mBizGlobal.getAppVersionName(),//
                        telephonemanage.getNetworkOperatorName(),//
                        telephonemanage.getSimOperatorName(),//
                        telephonemanage.getSimSerialNumber(),//
                        mBizGlobal.getAppNo(),//
                        mActivity);
        mConnectHelper.requestData(request, new ResponseCallback() {
            
            @Override
            public void onSuccess(String body)
            {

                // The reply carries its data in ResultStr as an encrypted string. Only a non-empty
                // one is decrypted with SymmetricMethod and parsed as JSON into VersionInfo, whose
                // apkPath locates the download.
                ResultEntity entity = mConnectHelper.getData(body,
                        ResultEntity.class);
                // 加密json字符串不为空
                if (body != null && !TextUtils.isEmpty(entity.ResultStr))
                {
                    // Any exception from decryption or parsing is caught and printed, so a bad
                    // reply ends the share silently, with no toast.
                    try
                    {
                        // 解密得到版本信息，包含apkPath
                        String resultString = SymmetricMethod
                                .decryptString(entity.ResultStr);
                        VersionInfo v = JsonHelper
                                .parseObject(resultString, VersionInfo.class);
                        // The download link is the server address followed by apkPath. It is
                        // passed as the last share argument and also formatted into
                        // app_share_text, and the picture is the app's default icon URI. A null
                        // apkPath skips sharing entirely.
                        if (v.apkPath != null)
                        {
                            // 分享地址
                            String downloadUrl = mBizGlobal.getServerIP() + v.apkPath;
                            // 程序图标
                            String picUrl = BitmapUtils.getDefaultIconUri(getResources());
                            // 调用分享组件进行分享
                            mBizGlobal.share(getString(R.string.app_name),
                                    getString(R.string.app_share_text, downloadUrl),
                                    picUrl, null, downloadUrl);

                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
            
            @Override
            public void onFailure(ResponseFailure failure)
            {
                // A failed request shows only the failure description, and no share is attempted.
                SimpleToast.showToast(mActivity,
                        failure.getFailureDesc());
            }
        });
    }
	
    /**
     * 获取推荐数
     */
    private void getRecommendCount(String imei)
    {
        // This is sent each time bindView runs while logged in, with the device identifier as the
        // single parameter. Several replies may therefore arrive, and whichever lands last sets
        // the text.
        mConnectHelper.requestData(getRecommendCountEntity(imei), new ResponseCallback() {
            
            @Override
            public void onSuccess(String body)
            {
                ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                // A non-empty ResultStr is put into news_recommend_count. For a reply of "12", the
                // row reads the recommender label, a space, and that formatted string with 12
                // substituted. An empty ResultStr or a failed request clears the text, leaving the
                // label plus a trailing space.
                if (body != null && !TextUtils.isEmpty(entity.ResultStr))
                {
                    if (TextUtils.isEmpty(entity.ResultStr))
                    {
                        //数据为空
                        mAdapter.setRecommandContent(getResources().getString(R.string.news_recommend_count, String.valueOf(0)));
                    }
                    else
                    {
                        mAdapter.setRecommandContent(getResources().getString(R.string.news_recommend_count, entity.ResultStr));
                    }
                }
                else
                {
                    //返回错误
                    mAdapter.setRecommandContent("");
                }
            }

            @Override
            public void onFailure(ResponseFailure failure)
            {
                //获取数据失败时，显示空
                mAdapter.setRecommandContent("");
            }
            
        });
    }
    
    /**
     * 判断用户是否被推荐
     */
    private void getRecommendState()
    {
        // The state request carries only the client id, token id and command fields built by
        // getRecommendStateEntity, with no parameters.
        mConnectHelper.requestData(getRecommendStateEntity(), new ResponseCallback() {
            
            @Override
            public void onSuccess(String body)
            {
                ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                // Any non-empty ResultStr, whatever its value, opens the phone-number dialog. An
                // empty one shows news_recommended and ends the chain.
                if (body != null && !TextUtils.isEmpty(entity.ResultStr))
                {
                    showInputRecommendPersonDialog();
                }
                else
                {
                    //返回错误
                    SimpleToast.showToast(mActivity, getString(R.string.news_recommended));
                }
            }

            @Override
            public void onFailure(ResponseFailure failure)
            {
                SimpleToast.showToast(mActivity, failure.getFailureDesc());
            }
            
        });
    }
    
    /**
     * 展示输入推荐人的对话框
     */
    private void showInputRecommendPersonDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // A new EditText is made for each dialog, so earlier input never carries over. It is final
        // so the OK listener can read it.
        final EditText editText = new EditText(mActivity);
        // The phone input class only chooses a phone keypad and does not check the text. Format
        // checking is left to the server reply, which submitRecommendPerson maps to messages.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setTitle(R.string.news_recommend_enter);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setView(editText);
        builder.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                String message = editText.getText().toString();
                // Empty input ends the chain with a toast and sends nothing. Any other text,
                // including text made only of spaces, goes on to the confirm dialog.
                if (TextUtils.isEmpty(message))
                {
                    //输入为空提示
                    SimpleToast.showToast(mActivity, getString(R.string.news_recommend_empty_err));
                }
                else
                {
                    //输入不为空，显示确认对话框
                    showConfirmDialog(editText.getText().toString());
                }
            }
        });
        
        // Cancel only closes the dialog, and no request is sent.
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * 展示对话框二次确认输入
     */
    private void showConfirmDialog(final String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The entered number is formatted into news_recommend_confirm, so the user sees exactly
        // what will be sent.
        builder.setMessage(getString(R.string.news_recommend_confirm, message));
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The number is submitted only after this second OK; cancelling at either dialog
                // sends nothing.
                submitRecommendPerson(message);
            }
        });
        
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * 提交输入的推荐人
     */
    private void submitRecommendPerson(String phoneNumber)
    {
        mConnectHelper.requestData(getSubmitRecommendEntity(phoneNumber), new ResponseCallback() {
            
            @Override
            public void onSuccess(String body)
            {
                // ResultStr is a status code compared as a string. "1" gives the success text, and
                // "3", "4" and "5" each have their own message. "2", any other value, or an empty
                // reply all fall back to news_recommend_err. For example, a reply of "4" shows
                // news_recommend_double_err.
                ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                //返回数据不为空
                if (!TextUtils.isEmpty(entity.ResultStr))
                {
                    if ("2".equals(entity.ResultStr))
                    {
                        SimpleToast.showToast(mActivity, getString(R.string.news_recommend_err));
                    }
                    //提交成功
                    else if ("1".equals(entity.ResultStr))
                    {
                        SimpleToast.showToast(mActivity, getString(R.string.news_recommend_success));
                    }
                    //手机号码格式错误
                    else if ("3".equals(entity.ResultStr))
                    {
                        SimpleToast.showToast(mActivity, getString(R.string.news_recommend_phone_err));
                    }
                    //一对多关系
                    else if ("4".equals(entity.ResultStr))
                    {
                        SimpleToast.showToast(mActivity, getString(R.string.news_recommend_double_err));
                    }
                  //已经推荐不能再推荐
                    else if ("5".equals(entity.ResultStr))
                    {
                        SimpleToast.showToast(mActivity, getString(R.string.news_recomment_re));
                    }
                    else
                    {
                        SimpleToast.showToast(mActivity, getString(R.string.news_recommend_err));
                    }
                }
                //返回数据为空
                else
                {
                    SimpleToast.showToast(mActivity, getString(R.string.news_recommend_err));
                }
            }

            @Override
            public void onFailure(ResponseFailure failure)
            {
                // Transport failures show the connection layer's description rather than a
                // recommender message.
                SimpleToast.showToast(mActivity, failure.getFailureDesc());
            }
        });
    }
    
    /**
     * 判断当前用户是否被推荐
     */
    private CmdEntity getRecommendStateEntity()
    {
        // The three request builders share one shape: client id and token id from mBizGlobal,
        // ShouldResult true and CmdType 9. They differ only in CmdCode and in the parameters they
        // add.
        CmdEntity cmd = new CmdEntity();
        
        cmd.ClientId = mBizGlobal.getClienId();
        
        cmd.TokenId = mBizGlobal.getTokenId();
        
        cmd.ShouldResult = true;
        
        cmd.CmdCode = 90002;
        
        cmd.CmdType = 9;
        
        // An empty list, not null, is set, so this request goes out with no parameters.
        cmd.ListParm = new ArrayList<>();
        
        return cmd;
    }
    
    /**
     * 获取推荐人数的请求
     */
    private CmdEntity getRecommendCountEntity(String imei)
    {
        CmdEntity cmd = new CmdEntity();
        
        cmd.ClientId = mBizGlobal.getClienId();
        
        cmd.TokenId = mBizGlobal.getTokenId();
        
        cmd.ShouldResult = true;
        
        cmd.CmdCode = 90003;
        
        cmd.CmdType = 9;
        
        cmd.ListParm = new ArrayList<>();
        
        // The device identifier is sent under the key "imei", with the same "A01" tag used for the
        // phone number below.
        cmd.ListParm.add(new PostParam("imei", imei, "A01"));
        
        return cmd;
    }
    
    /**
     * 提交推荐人信息的请求
     */
    private CmdEntity getSubmitRecommendEntity(String phoneNumber)
    {
        CmdEntity cmd = new CmdEntity();
        
        cmd.ClientId = mBizGlobal.getClienId();
        
        cmd.TokenId = mBizGlobal.getTokenId();
        
        cmd.ShouldResult = true;
        
        cmd.CmdCode = 90004;
        
        cmd.CmdType = 9;
        
        cmd.ListParm = new ArrayList<>();

        // The number is passed exactly as typed, without trimming or reformatting.
        cmd.ListParm.add(new PostParam("phoneNumber", phoneNumber, "A01"));
        
        return cmd;
    }
    
    /**
     * 创建个人信息数据
     * @return 个人信息列表
     */
    private ArrayList<Parameter> createPersonalData()
    {
        // Starts with all nine rows, recommender included, in the same order as their ids 0 to 8.
        ArrayList<Parameter> ret = new ArrayList<Parameter>();
        
        //顺序不能乱
        ret.add(Parameter.ITEM_COLLECTION);
        ret.add(Parameter.ITEM_MESSAGE);
        ret.add(Parameter.ITEM_PERSONAL_CENTER);
        ret.add(Parameter.ITEM_COMPLAINT);
        ret.add(Parameter.ITEM_REPLY);
        ret.add(Parameter.ITEM_SHARE);
        ret.add(Parameter.ITEM_ZXING);
        ret.add(Parameter.ITEM_RECOMMENDER);
        ret.add(Parameter.ITEM_SETTING);
        
        return ret;
    }
    
    /**
     * 枚举参数，便于理解
     *
     */
    private enum Parameter
    {
        //我的收藏
        ITEM_COLLECTION(ITEM_ID_COLLECTION, R.drawable.icon_personal_collection, R.string.news_collection),
        //消息
        ITEM_MESSAGE(ITEM_ID_MESSAGE, R.drawable.icon_personal_message, R.string.news_message),
        //个人中心
        ITEM_PERSONAL_CENTER(ITEM_ID_PERSONAL_CENTER, R.drawable.icon_personal_center, R.string.news_personal_center),
        //投诉
        ITEM_COMPLAINT(ITEM_ID_COMPLAINT, R.drawable.icon_personal_complaint, R.string.news_complaint),
        //回复
        ITEM_REPLY(ITEM_ID_REPLY, R.drawable.icon_personal_replay, R.string.news_reply),
        //分享
        ITEM_SHARE(ITEM_ID_SHARE, R.drawable.icon_personal_share, R.string.news_share),
        //二维码
        ITEM_ZXING(ITEM_ID_ZXING, R.drawable.icon_personal_zxing, R.string.news_qr_code),
      //推荐人
        ITEM_RECOMMENDER(ITEM_ID_RECOMMENDER, R.drawable.icon_personal_recommender, R.string.news_recommend_person),
        //设置
        ITEM_SETTING(ITEM_ID_SETTING, R.drawable.icon_personal_setting, R.string.news_setting);
        
        //唯一标识
        private int mId = 0;
        
        //图标ID
        private int mIconId = 0;
        
        //内容项ID
        private int mContentId = 0;

        /**
         * Each constant ties the id matched by the click switch to the icon and label resources
         * that getView draws. The ids are distinct, 0 to 8, one per ITEM_ID_ constant.
         */
        Parameter(int id, int iconId, int contentId)
        {
            this.mId = id;
            this.mIconId = iconId;
            this.mContentId = contentId;
        }
        
        /**
         * 获取数据项的唯一标识
         * @return 唯一标识
         */
        public int getId()
        {
            return mId;
        }
        
        /**
         * 获取图标ID
         * @return 图标ID
         */
        public int getIconId()
        {
            return mIconId;
        }
        
        /**
         * 获取内容项ID
         * @return 内容项ID
         */
        public int getContentId()
        {
            return mContentId;
        }
        
    }
    
    /**
     * Draws each Parameter row from the inherited mDatas list. It also keeps one extra string, the
     * recommend-count text, which only the recommender row shows.
     */
    private class PersonalAdapter extends CommonAdapter<Parameter>
    {
        //推荐数量
        private String mRecommandContent = "";
        
        public PersonalAdapter()
        {

        }
        
        /**
         * 设置推荐数
         */
        public void setRecommandContent(String content)
        {
            // The text is kept for the adapter as a whole rather than per row, since only the
            // recommender row reads it.
            this.mRecommandContent = content;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused, and only a new row is inflated. Inflation uses
            // attachToRoot false, so the list, not the inflater, adds the row to parent.
            if (convertView == null)
            {
                convertView = PersonalActivity.this.mInflater.inflate(R.layout.personal_item, parent, false);
            }
            
            ImageView icon = (ImageView)CommonViewHolder.getView(convertView, R.id.iv_personal_item_icon);
            
            TextView content = (TextView)CommonViewHolder.getView(convertView, R.id.tv_personal_item_content);
            
            // position indexes the current list. After the recommender row is removed, each later
            // row's position drops by one while its Parameter stays the same.
            Parameter param = mDatas.get(position);
            
            icon.setImageResource(param.getIconId());
            
            // The label is resolved from resources on every bind, so a reused row never keeps the
            // previous row's text.
            String conent = getResources().getString(param.getContentId());
            
            //推荐人信息单独设置
            if (param.equals(Parameter.ITEM_RECOMMENDER))
            {
                // Only the recommender row gets the count suffix, joined by one space: label "L"
                // and content "C" give "L C". setRecommandContent redraws the list with the new
                // text.
                conent += " " + mRecommandContent;
            }
            
            content.setText(conent);
            
            return convertView;
        }
    }

}
