/*
 * Builds the government-affairs commands and manages the locally stored unit tree. The tree is a
 * flat JSON list under zw_model, where each unit's ParentGuid names its parent. Every read loads
 * the whole list and filters it with children and ofType. Every change loads the list, edits it
 * and saves it all back through BizSystem. SaveZWModel merges a fresh server list into the stored
 * one so the user's IsShow choices and order survive, and SaveZWIsShow and SaveZWSort change those
 * choices.
 */
package com.solrovel.biz;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.PostInfoEntity;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 政务：命令构建与本地政务单位（config 键 zw_model，按保存顺序；ParentGuid 为上级单位）。
 */
public class BizZW {
	private static final String KEY_MODEL = "zw_model";
	private static final Type MODEL_LIST = new TypeToken<ArrayList<ZWModelEntity>>(){}.getType();

	// 30001 无参数；回复 ResultList 加密 ZWModelEntity 列表，ResultStr 版本
	public static CmdEntity GetZWModelCmd(Context context) {
		return BizUser.cmd(context, 30001);
	}

	// 30002（type "1" 上级栏目）/ 30008（type "3" 部门栏目） ModelOid,PageIndex；回复 ResultList 明文 NewsEntity 列表
	public static CmdEntity GetNewsCmd(String type, String modelOid, String pageIndex, Context context) {
		// Only type "3" selects 30008; any other value, null included, selects 30002.
		return BizUser.cmd(context, "3".equals(type) ? 30008 : 30002, "ModelOid", modelOid, "PageIndex", pageIndex);
	}

	// 30003 Type,ModelOid；回复 ResultList 加密 TopPicNews 列表
	public static CmdEntity GetPicNewsCmd(Context context, String type, String modelOid) {
		return BizUser.cmd(context, 30003, "Type", type, "ModelOid", modelOid);
	}

	// 30009 ZTOid,PageIndex；回复 ResultList 明文 NewsEntity 列表
	public static CmdEntity GetZWZTNewsCmd(String ztOid, String pageIndex, Context context) {
		return BizUser.cmd(context, 30009, "ZTOid", ztOid, "PageIndex", pageIndex);
	}

	// 30004 PostInfo(PostInfoEntity 的 JSON)；回复 ResultStr 明文新报料 Id（空 = 失败）
	public static CmdEntity GetPostInfoCmd(Context context, PostInfoEntity post) {
		// The whole entity travels as a single JSON string parameter.
		return BizUser.cmd(context, 30004, "PostInfo", new Gson().toJson(post));
	}

	//栏目是否显示时间：各栏目都显示
	public static boolean isShowTime(Context context, String modelOid) {
		return true;
	}

	//保存单位：已保存单位保留用户的显示状态和顺序，新单位排在后面
	public static void SaveZWModel(List<ZWModelEntity> list, Context context, String version) {
		ArrayList<ZWModelEntity> ls = new ArrayList<ZWModelEntity>();
		// Walking the stored list first keeps the user's order. Stored [B,A] with incoming [A,B,C]
		// gives [B,A,C], and B and A keep their stored IsShow. Stored units that are missing from
		// the incoming list are dropped.
		for (ZWModelEntity old : load(context)) {
			for (ZWModelEntity m : list) {
				if (TextUtils.equals(m.ModelGuid, old.ModelGuid)) {
					m.IsShow = old.IsShow;
					ls.add(m);
				}
			}
		}
		for (ZWModelEntity m : list) {
			// contains compares references, because ZWModelEntity does not override equals, so it
			// matches exactly the incoming objects the loop above has already added.
			if (!ls.contains(m)) ls.add(m);
		}
		BizSystem.save(context, KEY_MODEL, ls);
	}

	//全部下级单位
	public static ArrayList<ZWModelEntity> GetZWModel(Context context, String parentGuid) {
		return children(load(context), parentGuid);
	}

	//类型为 type 的下级单位；上级没有这种直属单位时取再下一级中这种类型的单位
	public static ArrayList<ZWModelEntity> GetZWModel2(Context context, String parentGuid, String type) {
		// Loaded once and reused for both levels of the search.
		ArrayList<ZWModelEntity> all = load(context);
		ArrayList<ZWModelEntity> ls = ofType(children(all, parentGuid), type);
		// Fallback example: if parent P has no direct units of type "2" but its children X and Y
		// do, the result is X's type-"2" units followed by Y's, in stored order.
		if (ls.isEmpty()) {
			for (ZWModelEntity p : children(all, parentGuid)) {
				ls.addAll(ofType(children(all, p.ModelGuid), type));
			}
		}
		return ls;
	}

	//用户显示的下级单位
	public static ArrayList<ZWModelEntity> GetUsedZWModel(Context context, String parentGuid) {
		ArrayList<ZWModelEntity> ls = new ArrayList<ZWModelEntity>();
		for (ZWModelEntity m : GetZWModel(context, parentGuid)) {
			if ("1".equals(m.IsShow)) ls.add(m);
		}
		return ls;
	}

	//部门的下级单位作为栏目：visitType 1 = 显示的，0 = 其余的
	public static ArrayList<NewsModel> getNewsModel(Context context, String deptModelOid, boolean isLogin, int visitType) {
		ArrayList<NewsModel> ls = new ArrayList<NewsModel>();
		for (ZWModelEntity m : GetZWModel(context, deptModelOid)) {
			// Keeps the shown units when visitType is 1. For any other visitType it keeps every
			// other unit, including units whose IsShow is null.
			if ("1".equals(m.IsShow) == (visitType == 1)) {
				NewsModel n = new NewsModel();
				n.ModelOid = m.ModelGuid;
				n.ModelName = m.ModelName;
				n.IsChecked = m.IsShow;
				ls.add(n);
			}
		}
		return ls;
	}

	//图片相对路径加上服务器地址
	public static String GetZWPicUrl(Context context, String modelPicPath) {
		// Plain concatenation, so the server address or the path has to supply the separator
		// between them.
		return ((BizGlobal) context.getApplicationContext()).getServerIP() + modelPicPath;
	}

	public static void SaveZWIsShow(Context context, String modelGuid, boolean isShow) {
		ArrayList<ZWModelEntity> ls = load(context);
		for (ZWModelEntity m : ls) {
			// Every unit with that GUID is changed. An unknown GUID changes nothing, but the list
			// is still written back.
			if (TextUtils.equals(m.ModelGuid, modelGuid)) m.IsShow = isShow ? "1" : "0";
		}
		BizSystem.save(context, KEY_MODEL, ls);
	}

	public static void SaveZWSort(Context context, String modelGuid, int sort) {
		ArrayList<ZWModelEntity> ls = load(context);
		for (int i = 0; i < ls.size(); i++) {
			if (TextUtils.equals(ls.get(i).ModelGuid, modelGuid)) {
				// sort is a target index in the full stored list, not among siblings, and only the
				// first matching unit moves.
				BizSystem.move(ls, i, sort);
				break;
			}
		}
		BizSystem.save(context, KEY_MODEL, ls);
	}

	private static ArrayList<ZWModelEntity> load(Context context) {
		return BizSystem.loadList(context, KEY_MODEL, MODEL_LIST);
	}

	private static ArrayList<ZWModelEntity> children(List<ZWModelEntity> all, String parentGuid) {
		ArrayList<ZWModelEntity> ls = new ArrayList<ZWModelEntity>();
		for (ZWModelEntity m : all) {
			// TextUtils.equals treats two nulls as equal, so a null parentGuid selects the units
			// whose ParentGuid is null.
			if (TextUtils.equals(m.ParentGuid, parentGuid)) ls.add(m);
		}
		return ls;
	}

	private static ArrayList<ZWModelEntity> ofType(List<ZWModelEntity> list, String type) {
		ArrayList<ZWModelEntity> ls = new ArrayList<ZWModelEntity>();
		for (ZWModelEntity m : list) {
			if (TextUtils.equals(m.ModelType, type)) ls.add(m);
		}
		return ls;
	}
}
