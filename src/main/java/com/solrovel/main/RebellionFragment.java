/*
 * Collects a complaint or tip-off report (type, industry, unit, reporter name and mobile, title,
 * body and up to five photos) and posts it to the server. onCreateView wires list dialogs whose
 * choices land in zwModelOid and zwDeptOid, and choosing a new industry clears the unit. Camera
 * and gallery results pass through onActivityResult, which saves a downscaled copy to the cache
 * folder and calls AddImage to append a thumbnail whose tag holds that file's path. rebellion
 * checks the fields, then on a worker thread uploads each tagged file, keeps the returned
 * 36-character ids and sends the post.
 */
package com.solrovel.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.R;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.PostInfoEntity;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.GuidCreator;
import com.solrovel.helper.ImageHelper;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.view.SimpleToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 举报和投诉
 */
public class RebellionFragment extends BasePresenterFragment {

    private LinearLayout menuLinerLayout;
    private LinearLayout.LayoutParams menuLinerLayoutParames;
    private EditText etUserName, etUserMobile;
    private EditText etTitle, etContent;
    private TextView txtType;
    private TextView txtDept;
    private Button btn_Camera, btn_Select;
    private TextView txtPics;
    private TextView txtXy;
    /**
     * ModelGuid of the chosen industry; it stays empty until one is picked, and the unit picker
     * checks this before it opens.
     */
    private String zwModelOid = "";
    /**
     * ModelGuid of the chosen unit; it is reset whenever the industry changes, and rebellion
     * replaces it with a fixed GUID if it is still empty at submit.
     */
    private String zwDeptOid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.complaint_fragment, container, false);
        initActionbar(view);

        txtXy = (TextView) view.findViewById(R.id.txt_xy);
        txtDept = (TextView) view.findViewById(R.id.item_dept);
        txtType = (TextView) view.findViewById(R.id.item_type);
        etUserName = (EditText) view.findViewById(R.id.txt_Name);
        etUserMobile = (EditText) view.findViewById(R.id.txt_Num);
        etTitle = (EditText) view.findViewById(R.id.txt_Title);
        etContent = (EditText) view.findViewById(R.id.txt_Desc);

        // The reporter's name and mobile are prefilled only when both isAutoLog and IsReg equal
        // "1" and the stored user id is 36 characters long, with ExtColumn1 used as the name;
        // otherwise both fields start empty.
        BizGlobal bizglobal = (BizGlobal) getActivity().getApplicationContext();
        if (!bizglobal.getSystemConfig().isAutoLog.equals("1")) {
        } else {
            if (bizglobal.getSystemConfig().IsReg.equals("1")) {
                UserInfo objEntity = BizUser.GetUserInfo(getActivity());
                if (objEntity.UserId != "" && objEntity.UserId.length() == 36) {
                    etUserName.setText(objEntity.ExtColumn1);
                    etUserMobile.setText(objEntity.UserMobile);
                }
            }
        }


        //单位行业选择
        ArrayList<ZWModelEntity> newsModels = BizZW.GetZWModel(getActivity(), "00000000-0000-0000-0000-000000000000");
        String[] strs, vals;
        // The arrays are one longer than the list so that a trailing "其他" (other) entry with its
        // own fixed GUID can follow the loaded models; with three models it lands at index 3, and
        // with none it is the only choice.
        String[] ModelList = new String[newsModels.size() + 1];
        String[] ModelOidList = new String[newsModels.size() + 1];
        ZWModelEntity objEntity;
        int i = 0;
        for (Iterator iterator = newsModels.iterator(); iterator.hasNext(); ) {
            objEntity = (ZWModelEntity) iterator.next();
            ModelList[i] = objEntity.ModelName;
            ModelOidList[i] = objEntity.ModelGuid;
            i++;
        }
        ModelList[i] = "其他";
        ModelOidList[i] = "00000000-0000-0000-0000-000000000001";
        strs = ModelList;
        vals = ModelOidList;
        // The dialog's which index is used on both strs and vals, so display names and GUIDs must
        // stay in the same order.
        txtXy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTool.createListDialog2(v.getContext(), 0, "选择行业", strs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        zwModelOid = vals[which];
                        txtXy.setText(strs[which]);
                        // Clearing the unit here keeps a unit chosen under one industry from being
                        // submitted under another.
                        txtDept.setText("");
                        zwDeptOid = "";
                        dialog.dismiss();

                    }
                }).show();
            }
        });

        //单位选择
        txtDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit list is fetched anew on every click with the current industry's GUID,
                // so it always matches the industry shown; it gets the same trailing other entry
                // as the industry list.
                if (zwModelOid.equals("")) {
                    Toast.makeText(getActivity(), "请先选择一个行业", Toast.LENGTH_SHORT).show();
                } else {
                    //单位行业选择
                    ArrayList<ZWModelEntity> newsModels = BizZW.GetZWModel(getActivity(), zwModelOid);
                    String[] deptstrs, deptvals;
                    String[] deptList = new String[newsModels.size() + 1];
                    String[] deptOidList = new String[newsModels.size() + 1];
                    ZWModelEntity objEntity;
                    int i = 0;
                    for (Iterator iterator = newsModels.iterator(); iterator.hasNext(); ) {
                        objEntity = (ZWModelEntity) iterator.next();
                        deptList[i] = objEntity.ModelName;
                        deptOidList[i] = objEntity.ModelGuid;
                        i++;
                    }
                    deptList[i] = "其他";
                    deptOidList[i] = "00000000-0000-0000-0000-000000000001";
                    deptstrs = deptList;
                    deptvals = deptOidList;
                    DialogTool.createListDialog2(v.getContext(), 0, "选择单位", deptstrs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            zwDeptOid = deptvals[which];
                            txtDept.setText(deptstrs[which]);
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

        //选择信访类型
        final String[] strTypes = {"投诉", "报料"};
        txtType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTool.createListDialog2(v.getContext(), 0, "选择上报类型", strTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtType.setText(strTypes[which]);
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        //照相机
        btn_Camera = (Button) view.findViewById(R.id.btn_camera);
        btn_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each thumbnail is one child of menuLinerLayout, so the child count caps photos
                // at five; removing one with a long press frees a slot.
                if (menuLinerLayout.getChildCount() >= 5) {
                    Toast.makeText(getActivity(), "最多一次可以上传5张照片", Toast.LENGTH_SHORT).show();
                } else {
                    // 打开系统摄像机拍摄照片
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //通过GUID来产生照片名称
                    String guid = new GuidCreator().toString().replace("-", "").toUpperCase();
                    File photo = new File(FileHelper.GetSavedCachePath() + "ImgTemp/", "CPic" + guid + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photo));
                    tmpImgUri = Uri.fromFile(photo);
                    // Request code 1 marks a camera result and 2 a gallery pick; onActivityResult
                    // switches on these two values.
                    startActivityForResult(intent, 1);
                }
            }
        });

        btn_Select = (Button) view.findViewById(R.id.btn_local);
        btn_Select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLinerLayout.getChildCount() >= 5) {
                    Toast.makeText(getActivity(), "最多一次可以上传5张照片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 2);
                }
            }
        });

        //图片控件定义
        menuLinerLayout = (LinearLayout) view.findViewById(R.id.ll_images);
        menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);

        menuLinerLayoutParames = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
        txtPics = (TextView) view.findViewById(R.id.txt_pics);

        return view;
    }

    /**
     * Sets the bar title, makes the back icon finish the host activity, and turns the menu text
     * into the submit button that calls rebellion.
     */
    private void initActionbar(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_actionbar_title);
        title.setText(getString(R.string.news_complaint));

        ImageView back = (ImageView) view.findViewById(R.id.iv_actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView menuView = (TextView) view.findViewById(R.id.tv_actionbar_menu);
        menuView.setText(getString(R.string.submit));
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rebellion();
            }
        });
    }

    /**
     * Checks the fields in a fixed order and toasts only the first rule that fails: type chosen,
     * name 2 to 5 characters, mobile 11 characters once asterisks are stripped (so "138****5678"
     * shrinks to 7 and is rejected), title 3 to 10 characters, body 1 to 500 characters. Picking a
     * unit is optional.
     */
    private void rebellion() {
        if (zwDeptOid.equals("")) {
            zwDeptOid = "00000000-0000-0000-0000-000000000000";
        }
        if (txtType.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "请选择一个上报类型", Toast.LENGTH_SHORT).show();
        } else if (etUserName.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "报料人姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (etUserName.getText().length() < 2 || etUserName.getText().length() > 5) {
            Toast.makeText(getActivity(), "姓名不能少于2个字多于5个字", Toast.LENGTH_SHORT).show();
        } else if (etUserMobile.getText().toString().equals("") || etUserMobile.getText().toString().replace("*", "").length() != 11) {
            Toast.makeText(getActivity(), "报料人联系手机不能为空，且长度必须为11位数字", Toast.LENGTH_SHORT).show();
        } else if (etTitle.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "报料主题不能为空", Toast.LENGTH_SHORT).show();
        } else if (etTitle.getText().toString().length() < 3 || etTitle.getText().toString().length() > 10) {
            Toast.makeText(getActivity(), "报料主题不能不能少于3个字多与10个字", Toast.LENGTH_SHORT).show();
        } else if (etContent.getText().length() == 0 || etContent.getText().length() > 500) {
            Toast.makeText(getActivity(), "报料内容不能为空，且不长超过500个字", Toast.LENGTH_SHORT).show();
        } else {
            // 上传照片是网络操作，不能在主线程进行；请求结果仍回到主线程
            final Activity activity = getActivity();
            new Thread() { @Override public void run() {
            try {
                PostInfoEntity parmEntity = new PostInfoEntity();
                parmEntity.deptModelOid = zwDeptOid;
                parmEntity.postType = (String) txtType.getText();
                parmEntity.UserName = etUserName.getText().toString();
                parmEntity.UserMobile = etUserMobile.getText().toString();
                parmEntity.postZT = etTitle.getText().toString();
                parmEntity.postValue = etContent.getText().toString();
                parmEntity.PostUserOid = mBizGlobal.getUserOid();

                parmEntity.pics = new ArrayList<String>();
                // Each child's tag is the cached file path set by AddImage; the files upload one
                // at a time in display order.
                for (int i = 0; i < menuLinerLayout.getChildCount(); i++) {
                    ImageView image = (ImageView) menuLinerLayout.getChildAt(i);
                    String imgPath = image.getTag().toString();
                    String md5 = "";
                    // The P query parameter is md5, client id and user oid joined by commas,
                    // encrypted with SymmetricMethod and then URL-encoded as UTF-8; the response
                    // text is taken as the new picture's id.
                    String picOid = InternetHelper.uploadFile(
                            mBizGlobal.getServerIP() + "/UploadInfo.ashx?P="
                                    + URLEncoder
                                    .encode(SymmetricMethod.encryptString(md5
                                                    + "," + mBizGlobal.getClienId()
                                                    + ","
                                                    + mBizGlobal.getUserOid()),
                                            "UTF-8"), imgPath);
                    // Only a 36-character reply counts as an uploaded picture id; any other reply
                    // drops that photo while the post still goes out.
                    if (picOid.length() == 36) {
                        parmEntity.pics.add(picOid);
                    }
                }
                // The post command is built only after every upload has returned, so pics holds
                // just the ids that were received.
                mConnectHelper.requestData(BizZW.GetPostInfoCmd(getActivity(), parmEntity), new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                        // A non-empty ResultStr counts as success; an empty or null one shows the
                        // retry message.
                        if (!TextUtils.isEmpty(entity.ResultStr)) {
                            Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "提交失败，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(ResponseFailure failure) {
                        SimpleToast.showToast(getActivity(), failure.getFailureDesc());
                    }
                });
            } catch (Exception e) {
                // Any exception from building the post or uploading pictures ends the submission;
                // the user is told so on the UI thread.
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "提交失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            }}.start();

        }
    }

    private Uri tmpImgUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches write a new file named CPic plus a dash-free GUID into the ImgTemp cache
        // folder, and AddImage then tags the thumbnail with that new file.
        final String filePath = FileHelper.GetSavedCachePath() + "ImgTemp/";
        final String fileName = "CPic"
                + new GuidCreator().toString().replace("-", "") + ".jpg";
        final ContentResolver cr;
        switch (requestCode) {
            //相机
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    cr = getActivity().getContentResolver();
                    try {
                        // The camera's full-size photo is read back from tmpImgUri, shrunk with
                        // extractMiniThumb to fit 800 by 600, and saved; the saved copy, not the
                        // original, becomes the thumbnail source.
                        Bitmap bitmap =  MediaStore.Images.Media.getBitmap(cr, tmpImgUri);

                        File photo = new File(filePath, fileName);
                        FileHelper.SaveBitmap(photo, ImageHelper.extractMiniThumb(bitmap,800, 600, true));
                        AddImage(Uri.fromFile(photo), filePath, fileName);
                        bitmap.recycle();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "文件读取出错", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            //图片选择
            case 2:
                // A gallery pick also needs a non-null Intent, because the picked image's Uri
                // arrives through data.getData().
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri imgUri = data.getData();
                    cr = getActivity().getContentResolver();

                    try {
                        Bitmap bitmap =  MediaStore.Images.Media.getBitmap(cr, imgUri);
                        File photo = new File(filePath, fileName);
                        FileHelper.SaveBitmap(photo, ImageHelper.extractMiniThumb(bitmap,800, 600, true));
                        AddImage(Uri.fromFile(photo), filePath, fileName);
                        bitmap.recycle();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "文件读取出错", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }

    /**
     * Builds a 160-pixel-wide thumbnail from the saved file, tags it with urlPath plus fileName so
     * that rebellion can upload that file, and lets a long press remove it. If loading fails,
     * nothing is added, but the count text is still refreshed.
     */
    private void AddImage(Uri imgUri, String urlPath, String fileName) {
        try {
            LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(160, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            final ImageView imageView = new ImageView(getActivity());
            ContentResolver cr = getActivity().getContentResolver();
            imageView.setImageBitmap(ImageHelper.extractMiniThumb(MediaStore.Images.Media.getBitmap(cr, imgUri),160, 120));
            imgLayoutParams.leftMargin = 10;
            imageView.setLongClickable(true);
            imageView.setTag(urlPath + fileName);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RemoveImage(imageView);
                    return true;//不再响应短按
                }
            });

            menuLinerLayout.addView(imageView, imgLayoutParams);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "加载照片失败", Toast.LENGTH_SHORT).show();
        }
        txtPics.setText("共添加了" + menuLinerLayout.getChildCount() + "张照片,长按照片可直接删除");
    }

    /**
     * Removing the view also drops its file from the next submission, since rebellion walks only
     * the current children; the file itself stays in the cache folder.
     */
    private void RemoveImage(View imgView) {
        menuLinerLayout.removeView(imgView);
        txtPics.setText("共添加了" + menuLinerLayout.getChildCount() + "张照片,长按照片可直接删除");
    }

}
