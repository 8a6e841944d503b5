/*
 * Shows a news survey screen with the news title, its formatted publish time and a survey page
 * loaded in a WebView. When the news allows it, the screen also shows three vote buttons whose
 * labels hold the current counts. Setup runs onCreate, then initView, then bindView, which uses
 * the mNewsEntity that initBundle reads from the intent extras. A vote goes from a button to a
 * captcha dialog, which stores the captcha id in mVerificationId, then to vote, which re-fetches
 * the counts and sets mIsVote. On back, a voted screen returns the three counts to its caller.
 */
package com.solrovel.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.DateFormatUtils;
import com.solrovel.view.ExtendWebView;
import com.solrovel.view.SimpleToast;

/**
 * 新闻调查页面
 * 
 */
public class SurveyActivity extends BasePresenterActivity {

	/**
	 * 传递的新闻实体类
	 */
	private NewsEntity mNewsEntity = null;

	/**
	 * 新闻的标题
	 */
	private TextView mTitleView = null;

	/**
	 * 新闻的发布时间
	 */
	private TextView mTimeView = null;

	/**
	 * 投票的容器
	 */
	private View mVoteContainer = null;

	/**
	 * 满意按钮
	 */
	private Button mBtnSurveySatisfied = null;

	/**
	 * 一般按钮
	 */
	private Button mBtnSurveyGeneric = null;

	/**
	 * 不满意按钮
	 */
	private Button mBtnSurveyDissatisfied = null;

	/**
	 * WebView组件
	 */
	private ExtendWebView mWebView = null;

	/**
	 * 调查问卷验证码的ID
	 */
	private String mVerificationId = null;

	/**
	 * 是否投过票
	 */
	private boolean mIsVote = false;

	/**
	 * 传递过来的参数
	 */
	public static final String EXTRA_NEWS_ENTITY = "newsEntity";

	/**
	 * 返回的参数
	 */
	public static final String EXTRA_RETURN_DATA = "returnData";

	/**
	 * 返回当前的bundle对象
	 * 
	 * @return Bundle
	 */
	public static Bundle getBundle(NewsEntity newsEntity) {
		// Packs the entity under EXTRA_NEWS_ENTITY, the same key initBundle reads back, so callers
		// can build the launching intent's extras with this.
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_NEWS_ENTITY, newsEntity);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_activity);
		// initView also wires the listeners and ends by calling bindView, so view lookup and data
		// binding both happen inside this call.
		initView();
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the extra is absent, mNewsEntity stays null and bindView leaves the title, time
			// and WebView empty.
			mNewsEntity = (NewsEntity) bundle.getSerializable(EXTRA_NEWS_ENTITY);
		}
	}

	@Override
	protected void initView() {
		mTitleView = (TextView) findViewById(R.id.tv_survey_title);
		mTimeView = (TextView) findViewById(R.id.tv_survey_time);
		mVoteContainer = findViewById(R.id.ll_survey_vote_container);
		mBtnSurveySatisfied = (Button) findViewById(R.id.btn_survey_satisfied);
		mBtnSurveyGeneric = (Button) findViewById(R.id.btn_survey_generic);
		mBtnSurveyDissatisfied = (Button) findViewById(R.id.btn_survey_dissatisfied);
		mWebView = (ExtendWebView) findViewById(R.id.wv_survey);

		mBtnSurveySatisfied.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The strings "1", "2" and "3" are the vote types passed unchanged through the
				// dialog to vote as supportType.
				showVerificationDialog("1");
			}
		});

		mBtnSurveyGeneric.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVerificationDialog("2");
			}
		});

		mBtnSurveyDissatisfied.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVerificationDialog("3");
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link in this same WebView keeps navigation on the screen
				// and builds the history that handleBackPressed walks back through.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		// 启用JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);

		bindView();
	}

	@Override
	protected void bindView() {
		if (mNewsEntity != null) {
			mTitleView.setText(mNewsEntity.NewsTitle);
			mTimeView.setText(DateFormatUtils.getFormatString(mActivity, mNewsEntity.NewsPubTime));
			String url = CmdHelper.getSurveyUrl(mActivity, mNewsEntity.NewsId);
			mWebView.loadUrl(url);
			// Only an IsCanSay value of exactly "1" fetches the counts and shows the buttons; any
			// other value, including null, hides the vote container.
			if (TextUtils.equals("1", mNewsEntity.IsCanSay)) {
				// Vote
				requestSurveyData();
				mVoteContainer.setVisibility(View.VISIBLE);
			} else {
				// Not vote
				mVoteContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示验证码对话框
	 * 
	 * @param voteType
	 *            : 1 满意,2 一般,3 不满意
	 */
	private void showVerificationDialog(final String voteType) {
		// A fresh dialog and a fresh captcha request are created on every button click.
		LayoutInflater inflator = LayoutInflater.from(this);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = inflator.inflate(R.layout.vote_verification_dialog_layout, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		final EditText input = (EditText) view.findViewById(R.id.et_vote_verification_input);
		final ImageView codeImage = (ImageView) view.findViewById(R.id.iv_vote_verification_pic);
		final View refresh = view.findViewById(R.id.iv_vote_verification_refresh);

		final View btnCancel = view.findViewById(R.id.tv_vote_verification_cancel);
		final View btnConfirm = view.findViewById(R.id.tv_vote_verification_confirm);
		// The reply sets the shared mVerificationId, so each refresh replaces the id that the
		// confirm check and vote use with the newest one.
		requestVerificationCode(codeImage);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerificationCode(codeImage);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String verificationCode = input.getText().toString();
				// Input is checked first, then whether a captcha id has arrived; if the captcha
				// request is still pending or failed, the id is empty and the dialog stays open.
				if (TextUtils.isEmpty(verificationCode)) {
					SimpleToast.showToast(mActivity, getString(R.string.news_survey_input_verification));
				} else if (TextUtils.isEmpty(mVerificationId)) {
					SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
				} else {
					// The dialog closes only once both the typed code and a captcha id are
					// present.
					dialog.dismiss();
					vote(voteType, mVerificationId, verificationCode);
				}
			}
		});

		dialog.show();
	}

	/**
	 * 投票
	 * 
	 * @param supportType
	 *            : 1 满意,2 一般,3 不满意
	 * @param verificationId
	 *            : 验证ID
	 * @param verificationCode
	 *            : 验证码
	 */
	private void vote(String supportType, String verificationId, String verificationCode) {
		// NewsId is read from mNewsEntity, which is non-null here because the buttons only become
		// visible inside bindView's non-null branch.
		mConnectHelper.requestData(BizNews.getSurveyVoteCmd(mActivity, mNewsEntity.NewsId, supportType, verificationId, verificationCode),
				new ResponseCallback() {
					@Override
					public void onSuccess(final String body) {
						ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
						SimpleToast.showToast(mActivity, entity.ResultStr);
						// mIsVote is set on any successful reply, whatever ResultStr says, and the
						// re-fetched counts then update the button labels that handleBackPressed
						// returns.
						requestSurveyData();
						mIsVote = true;
					}

					@Override
					public void onFailure(ResponseFailure failure) {
						SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
					}
				});
	}

	/**
	 * 获取调查投票的数据
	 */
	private void requestSurveyData() {
		mConnectHelper.requestData(BizNews.getSurveyVoteNumberCmd(mActivity, mNewsEntity.NewsId), new ResponseCallback() {
			@Override
			public void onSuccess(final String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
					// ResultStr holds three comma-separated counts ordered satisfied, generic,
					// dissatisfied; for example "5,2,1" sets the labels to 5, 2 and 1.
					String[] voteData = entity.ResultStr.split(",");
					mBtnSurveySatisfied.setText(voteData[0]);
					mBtnSurveyGeneric.setText(voteData[1]);
					mBtnSurveyDissatisfied.setText(voteData[2]);
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
			}
		});
	}

	/**
	 * 获取调查投票的验证码
	 * 
	 * @param codeImageView
	 */
	private void requestVerificationCode(final ImageView codeImageView) {
		mConnectHelper.requestData(BizNews.getSurveyVoteVerificationCmd(mActivity), new ResponseCallback() {
			@Override
			public void onSuccess(final String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
					// ResultStr packs the captcha id into its first 32 characters and the base64
					// image into the rest. For a 40-character reply, characters 0 to 31 become the
					// id and characters 32 to 39 become the image data.
					mVerificationId = entity.ResultStr.substring(0, 32);
					Bitmap bitmap = base64ToBitmap(entity.ResultStr.substring(32));
					codeImageView.setImageBitmap(bitmap);
				} else {
					SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(mActivity, getString(R.string.news_survey_get_verification_failure));
			}
		});
	}

	/**
	 * base64转为bitmap
	 */
	private Bitmap base64ToBitmap(String base64Data) {
		// BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, and
		// setting that null bitmap clears the image view.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 设置当前的投票结果
	 * 
	 * @param dataStr
	 *            :格式:满意数量,一般数量,不满意数量 例如:1,2,3
	 */
	private void setSurveyVoteResult(String dataStr) {
		// The caller receives RESULT_OK with the counts string under EXTRA_RETURN_DATA.
		Intent data = new Intent();
		data.putExtra(EXTRA_RETURN_DATA, dataStr);
		setResult(RESULT_OK, data);
	}

	@Override
	protected boolean handleBackPressed() {
		// Going back through the WebView history takes priority and consumes the press by
		// returning true. Both other branches return false, leaving the press to the base class,
		// and a voted screen sets its result first so the counts are already in place if the
		// activity finishes.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else if (mIsVote) {
			// 点击返回要设置下结果
			setSurveyVoteResult(mBtnSurveySatisfied.getText() + "," + mBtnSurveyGeneric.getText() + "," + mBtnSurveyDissatisfied.getText());
			return false;
		} else {
			return false;
		}
		return true;
	}

}
