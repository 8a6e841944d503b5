/*
 * Builds the news commands and keeps two local lists through BizSystem. The news channels live
 * under news_model, in the user's saved order with a checked flag; each user's favourites live
 * under favorite_ plus the user id, newest first. Every read loads the whole list and every change
 * saves it back in full. Channels from the server are merged so that the user's order and choices
 * survive a refresh.
 */
package com.solrovel.biz;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.CmdEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻：命令构建，本地新闻栏目（config 键 news_model，按保存顺序）与收藏（键 favorite_用户Id）。
 */
public class BizNews {
	private static final String KEY_MODEL = "news_model";
	/**
	 * Gson type tokens keep the element types when the stored JSON lists are loaded.
	 */
	private static final Type MODEL_LIST = new TypeToken<ArrayList<NewsModel>>(){}.getType();
	private static final Type FAVORITE_LIST = new TypeToken<ArrayList<TopPicNews>>(){}.getType();

	// 20001 ModelOid,PageIndex；回复 ResultList 明文 NewsEntity 列表
	public static CmdEntity GetNewsCmd(String modelOid, String pageIndex, Context context) {
		return BizUser.cmd(context, 20001, "ModelOid", modelOid, "PageIndex", pageIndex);
	}

	// 20003 ModelOid；回复 ResultList 加密 TopPicNews 列表
	public static CmdEntity GetPicNewsCmd(Context context, String modelOid) {
		return BizUser.cmd(context, 20003, "ModelOid", modelOid);
	}

	// 20004 ZTOid,PageIndex；回复 ResultList 明文 NewsEntity 列表
	public static CmdEntity GetZTNewsCmd(String ztOid, String pageIndex, Context context) {
		return BizUser.cmd(context, 20004, "ZTOid", ztOid, "PageIndex", pageIndex);
	}

	// 20007 NewsOid,Category；回复 ResultList 加密 TopPicNews 列表（图集）
	public static CmdEntity GetNewsImagesCmd(String newsOid, String category, Context context) {
		return BizUser.cmd(context, 20007, "NewsOid", newsOid, "Category", category);
	}

	// 20008 NewsOid,PraiseType(1查询 2支持 3反对),Category；回复 ResultStr 明文 "支持数,反对数"
	public static CmdEntity UpdateNewsSupport(Context context, String newsOid, String praiseType, String category) {
		return BizUser.cmd(context, 20008, "NewsOid", newsOid, "PraiseType", praiseType, "Category", category);
	}

	// 20009 NewsOid；回复 ResultStr 加密 VoteEntity JSON
	public static CmdEntity getVoteInfoCmd(Context context, String newsOid) {
		return BizUser.cmd(context, 20009, "NewsOid", newsOid);
	}

	// 20010 NewsOid(投票项)；回复 ResultStr 明文 "1"成功 "2"已过期 "7"次数已满 "8"需注册 "9"失败
	public static CmdEntity getVoteCmd(Context context, String newsOid) {
		return BizUser.cmd(context, 20010, "NewsOid", newsOid);
	}

	// 20011 ModelOid,PageIndex,SortType,FilterType；回复 ResultList 明文 NewsEntity 列表
	public static CmdEntity getSurveyDataWithConditionCmd(Context context, String modelOid, String pageIndex,
			String sortType, String filterType) {
		return BizUser.cmd(context, 20011, "ModelOid", modelOid, "PageIndex", pageIndex,
				"SortType", sortType, "FilterType", filterType);
	}

	// 20013 无参数；回复 ResultList 加密 SurveyEntity 列表（排序项）
	public static CmdEntity getSortDataCmd(Context context) {
		return BizUser.cmd(context, 20013);
	}

	// 20014 无参数；回复 ResultList 加密 SurveyEntity 列表（筛选项）
	public static CmdEntity getFilterDataCmd(Context context) {
		return BizUser.cmd(context, 20014);
	}

	// 20015 NewsOid,SupportType(1满意 2一般 3不满意),VerificationId,Code；回复 ResultStr 明文提示文字
	public static CmdEntity getSurveyVoteCmd(Context context, String newsOid, String supportType,
			String verificationId, String code) {
		return BizUser.cmd(context, 20015, "NewsOid", newsOid, "SupportType", supportType,
				"VerificationId", verificationId, "Code", code);
	}

	// 20016 NewsOid；回复 ResultStr 明文 "满意数,一般数,不满意数"
	public static CmdEntity getSurveyVoteNumberCmd(Context context, String newsOid) {
		return BizUser.cmd(context, 20016, "NewsOid", newsOid);
	}

	// 20017 无参数；回复 ResultStr 明文 32 位验证 Id + Base64 验证码图片
	public static CmdEntity getSurveyVoteVerificationCmd(Context context) {
		return BizUser.cmd(context, 20017);
	}

	// 20022 无参数；回复 ResultList 加密 NewsModel 列表，ResultStr 版本
	public static CmdEntity GetNewsModelCmd(Context context) {
		return BizUser.cmd(context, 20022);
	}

	//保存栏目：已保存栏目保留用户的选中状态和顺序，新栏目排在后面
	public static void SaveNewsModel(List<NewsModel> list, Context context, String version) {
		ArrayList<NewsModel> ls = new ArrayList<NewsModel>();
		// Walks the saved order first, so matching server models come out in that order with the
		// old IsChecked. Saved models the server no longer sends are dropped.
		for (NewsModel old : BizSystem.<NewsModel>loadList(context, KEY_MODEL, MODEL_LIST)) {
			for (NewsModel m : list) {
				if (TextUtils.equals(m.ModelOid, old.ModelOid)) {
					m.IsChecked = old.IsChecked;
					ls.add(m);
				}
			}
		}
		// Server models not yet placed are then added at the end. Example: saved B,A and server
		// A,B,C give B,A,C, with C's checked flag as the server sent it.
		for (NewsModel m : list) {
			if (!ls.contains(m)) ls.add(m);
		}
		BizSystem.save(context, KEY_MODEL, ls);
	}

	//visitType 1 = 选中的栏目，0 = 其余栏目，按保存顺序
	public static ArrayList<NewsModel> getNewsModel(Context context, boolean isLogin, int visitType) {
		ArrayList<NewsModel> ls = new ArrayList<NewsModel>();
		for (NewsModel m : BizSystem.<NewsModel>loadList(context, KEY_MODEL, MODEL_LIST)) {
			// Matches "1" exactly: visitType 1 keeps checked models, and any other visitType keeps
			// the rest, including models whose IsChecked is null.
			if ("1".equals(m.IsChecked) == (visitType == 1)) ls.add(m);
		}
		return ls;
	}

	public static void SetNewsModelChecked(Context context, String modelOid, boolean isChecked) {
		ArrayList<NewsModel> ls = BizSystem.loadList(context, KEY_MODEL, MODEL_LIST);
		for (NewsModel m : ls) {
			// Every model with this oid is updated. An unknown oid leaves the list as it was,
			// though it is still saved.
			if (TextUtils.equals(m.ModelOid, modelOid)) m.IsChecked = isChecked ? "1" : "0";
		}
		BizSystem.save(context, KEY_MODEL, ls);
	}

	public static void SetNewsModelSort(Context context, String modelOid, int sort) {
		ArrayList<NewsModel> ls = BizSystem.loadList(context, KEY_MODEL, MODEL_LIST);
		for (int i = 0; i < ls.size(); i++) {
			if (TextUtils.equals(ls.get(i).ModelOid, modelOid)) {
				// Only the first match is moved, to index sort as BizSystem.move takes it.
				BizSystem.move(ls, i, sort);
				break;
			}
		}
		BizSystem.save(context, KEY_MODEL, ls);
	}

	//收藏到当前用户的收藏列表（最新的在前），已收藏的不重复保存
	public static boolean SaveFavoriteNews(Context context, NewsEntity news, String userOid) {
		ArrayList<TopPicNews> ls = BizSystem.loadList(context, "favorite_" + userOid, FAVORITE_LIST);
		for (TopPicNews f : ls) {
			// A news item that is already saved counts as success and keeps its old place.
			if (TextUtils.equals(f.NewsId, news.NewsId)) return true;
		}
		TopPicNews f = new TopPicNews();
		f.NewsId = news.NewsId;
		f.NewsTitle = news.NewsTitle;
		f.NewsImgPath = news.NewsImgPath;
		// The summary is kept as NewsDesc, taken from NewsTopContent.
		f.NewsDesc = news.NewsTopContent;
		f.NewsPubTime = news.NewsPubTime;
		f.IsCanSay = news.IsCanSay;
		f.NewsModelType = news.NewsModelType;
		// The newest favourite goes at the front.
		ls.add(0, f);
		BizSystem.save(context, "favorite_" + userOid, ls);
		return true;
	}

	public static ArrayList<TopPicNews> GetFavoriteNews(Context context) {
		// Reads under the saved user's UserId, so SaveFavoriteNews callers must pass that same id
		// for the items to show here.
		return BizSystem.loadList(context, "favorite_" + BizUser.GetUserInfo(context).UserId, FAVORITE_LIST);
	}

	public static void ClearFavoriteNews(Context context) {
		// commit writes synchronously and drops only the current user's favourites.
		BizSystem.prefs(context).edit().remove("favorite_" + BizUser.GetUserInfo(context).UserId).commit();
	}
}
