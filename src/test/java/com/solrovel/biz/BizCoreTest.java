/*
 * Checks the business layer without screens: commands built by BizUser, BizSystem, BizNews and
 * BizZW are sent either synchronously through CmdHelper.GetResult or asynchronously through
 * ConnectHelper, and the caches they fill are read back. Each cache test saves a server list under
 * version "1", changes a user choice, saves the same list again under "2" and checks the choice
 * survived. The last two tests round-trip user info and the system config through the app's
 * storage.
 */
package com.solrovel.biz;

import static org.junit.Assert.*;

import com.solrovel.ServerTest;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.VersionInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BizCoreTest extends ServerTest {
	private static final String ROOT = "00000000-0000-0000-0000-000000000000";
	/**
	 * A unit with three child units, two of them shown, as zwModelCacheKeepsUserChoice asserts.
	 */
	private static final String EAST = "30000000-0000-0000-0000-000000000004";

	private RealResultEntity get(CmdEntity cmd) {
		RealResultEntity r = CmdHelper.GetResult(cmd, app);
		// Asserting here makes a test fail at the command whose reply was an error.
		assertFalse(r.resultEntity.isError);
		return r;
	}

	/** Sends cmd through ConnectHelper; returns the success body, or "failure:" + failure type. */
	private String request(CmdEntity cmd) throws Exception {
		// Either callback adds one entry; the test waits until the list is non-empty and returns
		// the first entry.
		final List<String> got = new ArrayList<String>();
		ConnectHelper.getInstance(app).requestData(cmd, new ResponseCallback() {
			@Override public void onSuccess(String body) { got.add(body); }
			@Override public void onFailure(ResponseFailure f) { got.add("failure:" + f.getFailureType()); }
		});
		idleUntil(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void startCommandsDecodeThroughGetResult() throws Exception {
		RealResultEntity r = get(BizUser.PostMachineId("860000000000001", "35", "15", "android", "Robo", "1.0", "", "", "", 1, app));
		// GetResult stores the returned token on the app; the ResultStr is encrypted and decrypts
		// to the JSON of a VersionInfo.
		assertNotNull(r.resultEntity.TokenId);
		assertEquals(r.resultEntity.TokenId, app.getTokenId());
		VersionInfo v = JsonHelper.parseObject(SymmetricMethod.decryptString(r.resultEntity.ResultStr), VersionInfo.class);
		assertTrue(v.versionCode > 1);

		// The background setting is a URL under the server's base address.
		assertTrue(get(BizSystem.GetSystemBgCmd(app)).resultEntity.ResultStr.startsWith(server.baseUrl()));

		r = get(BizNews.GetNewsModelCmd(app));
		// The news-model reply decodes into 5 NewsModel entries and still keeps a non-empty
		// ResultStr.
		assertEquals(5, r.resultList.size());
		assertTrue(r.resultList.get(0) instanceof NewsModel);
		assertFalse(r.resultEntity.ResultStr.isEmpty());

		r = get(BizZW.GetZWModelCmd(app));
		assertTrue(r.resultList.get(0) instanceof ZWModelEntity);
		assertEquals(ROOT, ((ZWModelEntity) r.resultList.get(0)).ParentGuid);
	}

	@Test
	public void startCommandsReachOnSuccess() throws Exception {
		CmdEntity[] cmds = {BizUser.PostMachineId("860000000000001", "35", "15", "android", "Robo", "1.0", "", "", "", 1, app),
				BizSystem.GetSystemBgCmd(app), BizNews.GetNewsModelCmd(app), BizZW.GetZWModelCmd(app)};
		for (CmdEntity cmd : cmds) {
			// Through ConnectHelper the success body is the raw reply JSON, echoing the command
			// code and carrying either a list or a string.
			ResultEntity e = JsonHelper.parseObject(request(cmd), ResultEntity.class);
			assertEquals(cmd.CmdCode, e.CmdCode);
			assertFalse(e.ResultList == null && e.ResultStr == null);
		}
	}

	@Test
	public void errorReplyReachesOnFailure() throws Exception {
		// A command the server answers with an error arrives at onFailure with the business-error
		// type instead of at onSuccess.
		assertEquals("failure:" + ResponseFailure.RESPONSE_FAILURE_BUSINUSS_ERROR, request(BizUser.getCmdEntity(app, 19999)));
	}

	@Test
	public void newsModelCacheKeepsUserChoice() throws Exception {
		List<NewsModel> ls = (List<NewsModel>) get(BizNews.GetNewsModelCmd(app)).resultList;
		BizNews.SaveNewsModel(ls, app, "1");
		// Of the 5 models, 4 are checked after the first save and 1 is not; that one is checked
		// and moved to position 0.
		assertEquals(4, BizNews.getNewsModel(app, false, 1).size());
		NewsModel other = BizNews.getNewsModel(app, false, 0).get(0);
		BizNews.SetNewsModelChecked(app, other.ModelOid, true);
		BizNews.SetNewsModelSort(app, other.ModelOid, 0);
		BizNews.SaveNewsModel((List<NewsModel>) get(BizNews.GetNewsModelCmd(app)).resultList, app, "2");
		// After the second save the user's choice wins: the model is first among checked ones and
		// no unchecked model is left.
		assertEquals(other.ModelOid, BizNews.getNewsModel(app, false, 1).get(0).ModelOid);
		assertEquals(0, BizNews.getNewsModel(app, false, 0).size());
	}

	@Test
	public void zwModelCacheKeepsUserChoice() throws Exception {
		BizZW.SaveZWModel((List<ZWModelEntity>) get(BizZW.GetZWModelCmd(app)).resultList, app, "1");
		assertEquals(5, BizZW.GetZWModel(app, ROOT).size());
		assertEquals(2, BizZW.GetZWModel2(app, ROOT, "2").size());
		assertEquals(3, BizZW.GetZWModel(app, EAST).size());
		// EAST has 3 children, 2 in use and 1 with IsShow "0"; that hidden one is shown and sorted
		// first, and must stay so after the second save.
		assertEquals(2, BizZW.GetUsedZWModel(app, EAST).size());
		assertEquals(1, BizZW.getNewsModel(app, EAST, false, 0).size());
		ZWModelEntity hidden = BizZW.GetZWModel(app, EAST).get(2);
		assertEquals("0", hidden.IsShow);
		BizZW.SaveZWIsShow(app, hidden.ModelGuid, true);
		BizZW.SaveZWSort(app, hidden.ModelGuid, 0);
		BizZW.SaveZWModel((List<ZWModelEntity>) get(BizZW.GetZWModelCmd(app)).resultList, app, "2");
		assertEquals(hidden.ModelGuid, BizZW.GetUsedZWModel(app, EAST).get(0).ModelGuid);
		assertEquals(3, BizZW.getNewsModel(app, EAST, false, 1).size());
		// A picture URL is the server base plus "NewAPI/" plus the stored path.
		assertEquals(server.baseUrl() + "NewAPI/" + hidden.ModelPicPath, BizZW.GetZWPicUrl(app, hidden.ModelPicPath));
	}

	@Test
	public void userInfoReadsBack() {
		// Before anything is saved GetUserInfo returns an object rather than null, and fields
		// never set, such as UserType, read back as empty strings.
		assertEquals("", BizUser.GetUserInfo(app).UserId);
		UserInfo u = new UserInfo();
		u.UserId = "40000000-0000-0000-0000-000000000001";
		u.ExtColumn1 = "nick";
		u.UserMobile = "13800000000";
		BizUser.SaveUserInfo(app, u);
		UserInfo back = BizUser.GetUserInfo(app);
		assertEquals(u.UserId, back.UserId);
		assertEquals("nick", back.ExtColumn1);
		assertEquals("13800000000", back.UserMobile);
		assertEquals("", back.UserType);
	}

	@Test
	public void systemConfigReadsBack() {
		BizSystem c = new BizSystem().GetSystemConfig(app);
		assertEquals("1", c.IsShowPic);
		// Defaults before any setter: pictures shown as "1" and registration "0"; SetUserReged
		// below turns IsReg into "1".
		assertEquals("0", c.IsReg);
		BizSystem.SetSystemAreaToken("T1", app);
		BizSystem.SetAutoLog(app, "1");
		BizSystem.SetUserReged(app);
		BizSystem.SetSystemisShowPic(app, "2");
		BizSystem.SetSystemisReceiveMsg(app, "2");
		c = new BizSystem().GetSystemConfig(app);
		assertEquals("T1", c.AreaToken);
		assertEquals("1", c.isAutoLog);
		assertEquals("1", c.IsReg);
		assertEquals("2", c.IsShowPic);
		assertEquals("2", c.ReceiveMsg);
	}
}
