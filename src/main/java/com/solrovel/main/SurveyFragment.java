/*
 * Shows a paged, pull-to-refresh list of NewsEntity rows for one column, with sort and filter tabs
 * in a list header. The page number, sort type and filter type are fields that requestData reads
 * each time it builds a request; each caller sets them before it calls. Sort and filter options
 * arrive by separate requests and fill mSortArray and mFilterArray, which the header tabs show in
 * a dialog. Tapping a row opens SurveyActivity for a result, and onActivityResult writes the
 * returned values back into that row.
 */
package com.solrovel.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.SurveyEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.utils.DateFormatUtils;
import com.solrovel.view.CommonEmptyLayout;
import com.solrovel.view.LoadingLayout;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SurveyFragment extends BasePresenterFragment{
    /**
     * Argument key that getBundle writes and initBundle reads back as the column oid.
     */
    public static final String EXTRA_COLUMN_OID = "columnOid";
    /**
     * Request code for SurveyActivity; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CODE_VOTE = 10001;

    private String mColumnOid = null;

    private TextView mHeaderSortView = null;
    private TextView mHeaderFilterView = null;

    /**
     * Page number as a string, sent unchanged in every list request; reset to "1" before every
     * full reload.
     */
    private String mCurrentPage = "1";

    private PullToRefreshListView mListView = null;
	private CommonEmptyLayout mEmptyLayout = null;
	private LoadingLayout mLoadingLayout = null;
    private NewsAdapter mAdapter = null;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.newsdefaulticon)
    .showImageForEmptyUri(R.drawable.newsdefaulticon)
    .showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true)
    .cacheOnDisk(true).considerExifParams(true).build();

    /**
     * Stay null until the matching option request succeeds; showListDialog returns early while
     * they are null, so the tabs do nothing until then.
     */
    private ArrayList<SurveyEntity> mSortArray = null;
    private ArrayList<SurveyEntity> mFilterArray = null;

    /**
     * KeyValue of the chosen option, sent with each list request; "1" and "0" are used until the
     * user picks from a dialog.
     */
    private String mSortType = "1";
    private String mFilterType = "0";

    /**
     * Adapter index of the last tapped row, with header views already subtracted; onActivityResult
     * updates this row.
     */
    private int mSelectPosition = 0;

/** Static method under this line**/
    /**
    * Get bundle for forwarding.
    * @param columnOid column oid.
    */
    public static Bundle getBundle(String columnOid){
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_COLUMN_OID, columnOid);
        return bundle;
    }

    @Override
    protected void initBundle() {
        // With no arguments, mColumnOid stays null and is passed as null into every list request.
        Bundle bundle = getArguments();
        if(bundle != null){
            mColumnOid = bundle.getString(EXTRA_COLUMN_OID);
        }
    }

    @Override
    protected void afterAttach() {
        // The adapter is created on attach, so it already exists when onCreateView binds the list
        // to it.
        mAdapter = new NewsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_list_layout, container, false);

        mListView = (PullToRefreshListView) view.findViewById(R.id.prlv_main_fragment);
		mEmptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_main_fragment);
		mLoadingLayout = (LoadingLayout) view.findViewById(R.id.loading_main_fragment);

        // BOTH allows pulls from either end; the refresh listener tells them apart by
        // getCurrentMode.
        mListView.setMode(Mode.BOTH);
        mListView.setAdapter(mAdapter);
        // The ListView shows the empty view only while the adapter has no rows, so errors bound by
        // showErrorLayout are visible only then.
        mListView.setEmptyView(mEmptyLayout);

        // The header holds the sort and filter tabs and shifts item positions, which onItemClick
        // corrects for.
        addHeaderView();

        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)){
                    mCurrentPage = "1";
                    // pull to refresh
                    requestData(REQUEST_TYPE_REFRESH);
                }else if(refreshView.getCurrentMode().equals(Mode.PULL_FROM_END)){
                    // Load more asks for the next page, e.g. "3" becomes "4"; requestData steps it
                    // back if the request fails.
                    int page = ConvertUtils.stringToInt(mCurrentPage, 0);
                    mCurrentPage = String.valueOf(page + 1);
                    // load more
                    requestData(REQUEST_TYPE_MORE);
                }
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener(){
        
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Click positions count header views, e.g. with one header, position 3 maps to
                // adapter row 2; taps on a header are ignored.
                int headerCount = mListView.getRefreshableView().getHeaderViewsCount();
                if(position >= headerCount){
                    position -= headerCount;
                    startActivityForResult(mFragment, SurveyActivity.class
                        , SurveyActivity.getBundle(mAdapter.getItem(position))
                        , REQUEST_CODE_VOTE);
                    // Stored so onActivityResult knows which row to update when SurveyActivity
                    // returns.
                    mSelectPosition = position;
                }
            }
        
        });

        mEmptyLayout.setBtnListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Retry from the empty layout reloads from page 1 with the loading layout shown.
                mCurrentPage = "1";
                requestData(REQUEST_TYPE_NORMAL);
            }
            
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested first; the sort and filter options are fetched in separate
        // requests alongside it.
        mCurrentPage = "1";
        requestData(REQUEST_TYPE_NORMAL);
        getSortData();
        getFilterData();
    }

    @Override
    protected void requestData(int requestType) {
        // The command is built from the fields as they are at call time, so callers must set
        // mCurrentPage, mSortType and mFilterType first.
        CmdEntity request = BizNews.getSurveyDataWithConditionCmd(getActivity()
            , mColumnOid, mCurrentPage, mSortType, mFilterType);

        // initial load, or sort/filter changed
        boolean isShowLoading = (requestType == REQUEST_TYPE_NORMAL
            || requestType == REQUEST_TYPE_FILTER);
        if (isShowLoading) {
            showLoadingLayout();
        }
        mConnectHelper.requestData(request, new ResponseCallback() {

            @Override
            public void onSuccess(String body) {
                // Two parses: the body becomes a ResultEntity, and its ResultList string is then
                // parsed as a list of NewsEntity.
                ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
                    ArrayList<NewsEntity>datas =
                        mConnectHelper.getData(entity.ResultList
                            , new TypeToken<ArrayList<NewsEntity>>(){}.getType());
                    // Rows whose isEmpty() is true are dropped before the adapter sees them.
                    datas = removeEmpty(datas);
                    // The rows are added only for load-more (REQUEST_TYPE_MORE); every other type
                    // replaces them.
                    mAdapter.setDatas(datas
                        , (isShowLoading || requestType == REQUEST_TYPE_REFRESH)
                            ? CommonAdapter.TYPE_COVER : CommonAdapter.TYPE_ADD);

                    showDataLayout();
                } else {
                    // An unusable body hides the loading layout and binds the error text; it shows
                    // only if the list is empty.
                    showErrorLayout(R.drawable.ic_launcher
                        , getString(R.string.connection_error_no_response)
                        , null);
                }
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                // Initial and sort/filter loads report failure in the empty layout; refresh and
                // load more keep the current rows and show a toast.
                if (isShowLoading) {
                    // Only a no-network failure gets retry text; the empty layout button calls
                    // requestData(REQUEST_TYPE_NORMAL).
                    if (failure.getFailureType() == ResponseFailure.RESPONSE_FAILURE_NO_NET) {
                        showErrorLayout(R.drawable.ic_launcher
                            , failure.getFailureDesc()
                            , getString(R.string.retry));
                    } else {
                        showErrorLayout(R.drawable.ic_launcher
                            , failure.getFailureDesc()
                            , null);
                    }
                } else {
                    // A failed load-more steps the page back, so the next pull asks for it again.
                    if (requestType == REQUEST_TYPE_MORE) {
                        // E.g. a failed request for page "4" sets it back to "3", so the next pull
                        // from the end asks for "4" again.
                        mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 1) - 1);
                    }
                    // This path never calls showDataLayout, so the pull indicator has to be
                    // stopped here.
                    mListView.onRefreshComplete();
                    SimpleToast.showToast(getActivity(), failure.getFailureDesc());
                }
            }
        });
    }

    /**
     * Builds a new list in the same order, keeping only entries whose isEmpty() is false; the
     * input list is not changed.
     */
    private ArrayList<NewsEntity> removeEmpty(ArrayList<NewsEntity> list){
        ArrayList<NewsEntity>ret = new ArrayList<NewsEntity>();
        for(NewsEntity entity: list){
            if(!entity.isEmpty()){
                ret.add(entity);
            }
        }
        return ret;
    }

    private void getSortData(){
        // Unlike the list request, ResultList here goes through SymmetricMethod.decryptString
        // before it is parsed into SurveyEntity options.
        mConnectHelper.requestData(BizNews.getSortDataCmd(getActivity())
            , new ResponseCallback(){

            @Override
            public void onSuccess(String body) {
                ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
                    // If decrypting or parsing throws, mSortArray keeps its old value, null at
                    // first, and the sort tab stays inert.
                    try{
                        mSortArray =
                            mConnectHelper.getData(
                                SymmetricMethod.decryptString(entity.ResultList)
                                , new TypeToken<ArrayList<SurveyEntity>>(){}.getType());
                    }catch(Exception e){

                    }
                } else {
                    // A body without ResultList is reported through the same empty-layout error as
                    // the list request.
                    showErrorLayout(R.drawable.ic_launcher
                        , getString(R.string.connection_error_no_response)
                        , null);
                }
            }

            @Override
            public void onFailure(ResponseFailure failure) {
            }
        });
    }

    private void getFilterData(){
        mConnectHelper.requestData(BizNews.getFilterDataCmd(getActivity())
            , new ResponseCallback(){

            @Override
            public void onSuccess(String body) {
                // Same steps as getSortData, but the result fills mFilterArray for the filter tab.
                ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
                if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
                    try{
                        mFilterArray =
                            mConnectHelper.getData(
                                SymmetricMethod.decryptString(entity.ResultList)
                                , new TypeToken<ArrayList<SurveyEntity>>(){}.getType());
                    }catch(Exception e){
                        
                    }
                } else {
                    showErrorLayout(R.drawable.ic_launcher
                        , getString(R.string.connection_error_no_response)
                        , null);
                }
            }

            @Override
            public void onFailure(ResponseFailure failure) {
            }
        });
    }

    /**
     * The loading layout takes the list's place; showDataLayout swaps them back.
     */
    public void showLoadingLayout(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	public void showErrorLayout(int iconId, String errorInfo, String btnInfo){
		// showDataLayout runs first so the loading layout is hidden and the pull indicator stopped
		// before the error is bound.
		showDataLayout();
		mEmptyLayout.bind(iconId, errorInfo, btnInfo);
	}
	
	public void showDataLayout(){
		mLoadingLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
        // Ends the pull animation after a successful refresh or load more; it is also called after
        // non-pull loads.
        mListView.onRefreshComplete();
	}

    private class NewsAdapter extends CommonAdapter<NewsEntity>{

        /**
         * View type values must stay within 0 to VIEW_TYPE_COUNT - 1, because the list recycles
         * row views by them.
         */
        private static final int NEWS_TYPE_IMAGE = 0;
        private static final int VIEW_TYPE_TEXT = 1;
        private static final int VIEW_TYPE_COUNT = 2;

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
        
        @Override
        public int getItemViewType(int position) {
            NewsEntity obj = getItem(position);
            // The image layout is used only when IncludeVideo is 2 and NewsImgPath is not empty,
            // e.g. IncludeVideo 2 with an empty path gets the text layout.
            return (obj.IncludeVideo == 2 && !TextUtils.isEmpty(obj.NewsImgPath))
                ? NEWS_TYPE_IMAGE : VIEW_TYPE_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A layout is inflated only when no recycled view is given; a recycled view already
            // matches this row's view type.
            if(convertView == null){
                switch(getItemViewType(position)){
                    case NEWS_TYPE_IMAGE:
                        convertView = mInflater.inflate(R.layout.survey_list_image_item
                            , parent, false);
                        break;
                    case VIEW_TYPE_TEXT:
                    default:
                        convertView = mInflater.inflate(R.layout.survey_list_text_item
                            , parent, false);
                        break;
                }
            }
            switch(getItemViewType(position)){
                case NEWS_TYPE_IMAGE:
                    // Children are looked up by id through CommonViewHolder on the row view of
                    // this type.
                    TextView surveyTitleView = CommonViewHolder.getView(convertView
                        , R.id.tv_survey_title);
                    TextView surveyTimeView = CommonViewHolder.getView(convertView
                        , R.id.tv_survey_publish_time);
                    ImageView surveyThumbnailView = CommonViewHolder.getView(convertView
                        , R.id.iv_survey_image);

                    NewsEntity imageObj = mDatas.get(position);

                    surveyTitleView.setText(imageObj.NewsTitle);
                    surveyTimeView.setText(
                        DateFormatUtils.getFormatString(getActivity(), imageObj.NewsPubTime));
                    // The image loader fills the thumbnail and falls back to the default icon
                    // while loading, for an empty path, or on failure.
                    mImageLoader.displayImage(imageObj.NewsImgPath
                        , surveyThumbnailView, mImageOptions);
                    break;
                case VIEW_TYPE_TEXT:
                default:
                    TextView titleView = CommonViewHolder.getView(convertView
                        , R.id.tv_survey_list_title);
                    TextView dissatisfiedView = CommonViewHolder.getView(convertView
                        , R.id.tv_survey_list_dissatisfied);
                    TextView genericView = CommonViewHolder.getView(convertView
                        , R.id.tv_survey_list_generic);
                    TextView satisfiedView = CommonViewHolder.getView(convertView
                        , R.id.tv_survey_list_satisfied);

                    NewsEntity textObj = mDatas.get(position);

                    titleView.setText(textObj.NewsTitle);
                    // NewsFrom, NewsImages and NewsTopContent feed these three views;
                    // onActivityResult overwrites the same three fields.
                    dissatisfiedView.setText(textObj.NewsFrom);
                    genericView.setText(textObj.NewsImages);
                    satisfiedView.setText(textObj.NewsTopContent);
                    break;
            }
            return convertView;
        }
    }

    @SuppressLint("InflateParams")
    private void addHeaderView(){
        // Inflated with no parent because it becomes a list header.
        View view = mInflater.inflate(R.layout.opinion_survey_tab, null);
        mHeaderSortView = (TextView) view.findViewById(R.id.tv_opinion_survey_tab_sort);
        mHeaderFilterView = (TextView) view.findViewById(R.id.tv_opinion_survey_tab_filter);
        
        mHeaderSortView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                showListDialog(R.string.news_survey_sort
                    , mSortArray);
            }
            
        });

        mHeaderFilterView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                showListDialog(R.string.news_survey_filter
                    , mFilterArray);
            }
            
        });

        // The header goes on the inner ListView, which is why onItemClick subtracts
        // getHeaderViewsCount.
        mListView.getRefreshableView().addHeaderView(view);
    }

    private void showListDialog(final int titleId
        , final ArrayList<SurveyEntity> list){
        // options are not loaded yet
        if(list == null){
            return;
        }
        AlertDialog.Builder builder
             = new Builder(getActivity());
        // Labels keep the list's order, so the dialog's which index maps straight to
        // list.get(which).
        String[] textList = new String[list.size()];
        int index = 0;
        for(SurveyEntity entity: list){
            textList[index++] = entity.KeyName;
        }
        builder.setTitle(getString(titleId))
        .setItems(textList, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(
                DialogInterface dialog, int which) {
                // The title decides which type changes; any title other than the sort one updates
                // the filter type.
                if(titleId == R.string.news_survey_sort){
                    mSortType = list.get(which).KeyValue;
                }else{
                    mFilterType = list.get(which).KeyValue;
                }
                // A new sort or filter starts again from page 1, and REQUEST_TYPE_FILTER shows the
                // loading layout.
                mCurrentPage = "1";
                requestData(REQUEST_TYPE_FILTER);
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result from SurveyActivity that carries an Intent.
        if(requestCode == REQUEST_CODE_VOTE && resultCode == Activity.RESULT_OK && data != null){
            String dataStr = data.getStringExtra("returnData");
            if(!TextUtils.isEmpty(dataStr)){

                // Takes the row recorded in mSelectPosition when the item was tapped.
                NewsEntity entity = mAdapter.getDatas().get(mSelectPosition);

                // The result is split on commas, e.g. "a,b,c" sets NewsTopContent to "a",
                // NewsImages to "b" and NewsFrom to "c".
                String[] dataArray = dataStr.split(",");

                entity.NewsTopContent = dataArray[0];
                entity.NewsImages = dataArray[1];
                entity.NewsFrom = dataArray[2];

                // Redraws the list so the text row shows the new values.
                mAdapter.notifyDataSetChanged();

            }
        }
    }

    

}
