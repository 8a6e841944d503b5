/*
 * Tests the picture-news screen: the "n/total" index, the title and the caption of each picture as
 * the pager moves, praise and criticism counting once each, and back finishing the screen. Further
 * cases are a second news with four pictures and a news without pictures, which gives the
 * service-error toast.
 */
package com.solrovel.main;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.solrovel.R;
import com.solrovel.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsPictureActivityTest extends ServerTest {

	private NewsPictureActivity open(String newsOid) {
		return open(NewsPictureActivity.class, new Intent().putExtras(NewsPictureActivity.getBundle("2", newsOid)));
	}

	@Test
	public void picturesSwipeAndPraise() throws Exception {
		NewsPictureActivity a = open("20000000-0000-0000-0000-000000000103");
		idleUntil(() -> text(a, R.id.tv_news_picture_index).equals("1/3"));
		assertEquals("全市开展防汛演练", text(a, R.id.tv_news_picture_title));
		assertEquals("演练模拟强降雨引发的内涝险情。", text(a, R.id.tv_news_picture_content));
		((ViewPager) a.findViewById(R.id.vp_news_picture)).setCurrentItem(1);
		// Index and caption change as soon as setCurrentItem returns, with no idle in between.
		assertEquals("2/3", text(a, R.id.tv_news_picture_index));
		assertEquals("救援队伍转移被困群众。", text(a, R.id.tv_news_picture_content));

		a.findViewById(R.id.tv_new_picture_praise).performClick();
		// news_praise formatted with 1 is the expected label after one click; criticism uses the
		// same format.
		idleUntil(() -> text(a, R.id.tv_new_picture_praise).equals(a.getString(R.string.news_praise, 1)));
		a.findViewById(R.id.tv_new_picture_criticism).performClick();
		idleUntil(() -> text(a, R.id.tv_new_picture_criticism).equals(a.getString(R.string.news_praise, 1)));
		a.findViewById(R.id.iv_new_picture_back).performClick();
		assertTrue(a.isFinishing());

		NewsPictureActivity b = open("20000000-0000-0000-0000-000000000202");
		idleUntil(() -> text(b, R.id.tv_news_picture_index).equals("1/4"));
		assertEquals("社区食堂正式开张", text(b, R.id.tv_news_picture_title));

		// 没有图片的新闻：给出提示，不是一页空白
		NewsPictureActivity c = open("20000000-0000-0000-0000-000000000101");
		idleUntil(() -> c.getString(R.string.sevice_exception).equals(ShadowToast.getTextOfLatestToast()));
	}
}
