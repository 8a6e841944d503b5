/*
 * Form screen for sending a report, question, complaint or suggestion. The type comes from a
 * spinner over TYPES, and name and mobile are prefilled from the saved user but stay editable. The
 * Post button copies all fields into a PostInfoEntity, sends it on a background thread through
 * doAsync, and handles the reply on the UI thread.
 */
package com.solrovel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.PostInfoEntity;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 报料、咨询、投诉、建议：填写后提交到服务器（30004），姓名和手机默认取登录用户
 */
public class PostInfoActivity extends BaseActivity {
	/**
	 * The selected text itself is sent as postType, so these strings are the values the server
	 * receives.
	 */
	private static final String[] TYPES = { "报料", "咨询", "投诉", "建议" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postinfolayout);
		final Spinner spType = (Spinner) findViewById(R.id.sp_Type);
		spType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, TYPES));
		final EditText txtName = (EditText) findViewById(R.id.txt_Name);
		final EditText txtMobile = (EditText) findViewById(R.id.txt_Num);
		final EditText txtTitle = (EditText) findViewById(R.id.txt_Title);
		final EditText txtDesc = (EditText) findViewById(R.id.txt_Desc);
		UserInfo user = BizUser.GetUserInfo(this);
		txtName.setText(user.ExtColumn1);
		txtMobile.setText(user.UserMobile);
		findViewById(R.id.btn_Post).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new entity is built per click and captured by the background task, so later
				// edits to the form don't change a post already in flight.
				final PostInfoEntity post = new PostInfoEntity();
				//不选单位时同新版报料
				post.deptModelOid = "00000000-0000-0000-0000-000000000000";
				post.postType = (String) spType.getSelectedItem();
				post.UserName = txtName.getText().toString();
				post.UserMobile = txtMobile.getText().toString();
				post.postZT = txtTitle.getText().toString();
				post.postValue = txtDesc.getText().toString();
				// This comes from the global state, not from the form, and is whatever BizGlobal
				// holds at click time.
				post.PostUserOid = ((BizGlobal) getApplicationContext()).getUserOid();
				// No pictures are attached from this screen; the list is empty rather than null.
				post.pics = new ArrayList<String>();
				doAsync(new Callable<String>() {
					public String call() throws Exception {
						return CmdHelper.GetResult(BizZW.GetPostInfoCmd(PostInfoActivity.this, post), PostInfoActivity.this).resultEntity.ResultStr;
					}
				}, new Callback<String>() {
					public void onCallback(String resu) {
						// A non-empty ResultStr counts as success. An empty one, or the null that
						// doAsync passes after a failed task, shows the retry message and keeps
						// the form open.
						if (!TextUtils.isEmpty(resu)) {
							Toast.makeText(PostInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(PostInfoActivity.this, "提交失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
