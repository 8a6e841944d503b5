/*
 * Builds the task command and keeps pushed messages on the device. SavePushInfo appends new ones
 * and GetPushInfo lists them all. GetShowNoticeMessage and SetPushMsgShown walk through the
 * messages not yet shown, using a separate list of shown ids.
 */
package com.solrovel.biz;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 推送与任务：推送消息存于 config 键 push_msg（NewsEntity 列表），已显示的消息 Id 存于键 push_shown。
 */
public class BizPush {
	private static final String KEY_MSG = "push_msg";
	private static final String KEY_SHOWN = "push_shown";
	private static final Type MSG_LIST = new TypeToken<ArrayList<NewsEntity>>(){}.getType();
	private static final Type ID_LIST = new TypeToken<ArrayList<String>>(){}.getType();

	// 80002 PageIndex,NowTask("1"当前任务/"0"),BeginDate,EndDate(yyyy-MM-dd)；回复 ResultList 加密 MyTaskEntity 列表
	public static CmdEntity GetMyTaskCmd(Context context, String pageIndex, boolean nowTask, String beginDate, String endDate) {
		// nowTask becomes "1" or "0".
		return BizUser.cmd(context, 80002, "PageIndex", pageIndex, "NowTask", nowTask ? "1" : "0",
				"BeginDate", beginDate, "EndDate", endDate);
	}

	//保存推送回复（81003）中的消息：ResultList 为加密的 NewsEntity 列表，已有的不重复保存
	public static void SavePushInfo(Context context, ResultEntity entity) {
		try {
			ArrayList<NewsEntity> ls = BizSystem.loadList(context, KEY_MSG, MSG_LIST);
			// Decrypt and parse errors are caught below, and nothing from that reply is saved.
			ArrayList<NewsEntity> msgs = new Gson().fromJson(SymmetricMethod.decryptString(entity.ResultList), MSG_LIST);
			for (NewsEntity m : msgs) {
				boolean saved = false;
				// Checked against ls, which also grows in this loop, so a repeat within one reply
				// is skipped too. New messages go to the end.
				for (NewsEntity old : ls) saved |= TextUtils.equals(old.NewsId, m.NewsId);
				if (!saved) ls.add(m);
			}
			BizSystem.save(context, KEY_MSG, ls);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//已保存的全部推送消息（我的消息）
	public static ArrayList<NewsEntity> GetPushInfo(Context context) {
		return BizSystem.loadList(context, KEY_MSG, MSG_LIST);
	}

	//下一条未显示的消息，没有时返回 null
	public static NewsEntity GetShowNoticeMessage(Context context) {
		ArrayList<String> shown = BizSystem.loadList(context, KEY_SHOWN, ID_LIST);
		for (NewsEntity m : BizSystem.<NewsEntity>loadList(context, KEY_MSG, MSG_LIST)) {
			// Returns the oldest unshown message first, in saved order.
			if (!shown.contains(m.NewsId)) return m;
		}
		return null;
	}

	public static void SetPushMsgShown(Context context, String newsId) {
		ArrayList<String> shown = BizSystem.loadList(context, KEY_SHOWN, ID_LIST);
		// Adds the id without checking; a repeated id is harmless, since the list is only read
		// through contains. Callers must mark a message shown, or it is returned again.
		shown.add(newsId);
		BizSystem.save(context, KEY_SHOWN, shown);
	}
}
