/*
 * Runs the notice flows against the base class's server: publishing from CreateNoticeActivity,
 * refusing blank input, opening and deleting a notice from Home's list, and failing to delete one
 * the server no longer holds. Each test checks both the UI, group 0 of Home's expandable list, and
 * the server's live "notices" list, so client and server are seen to agree. The seed holds four
 * notices, three of which group 0 shows for the logged-in teacher's class. Home's list fills
 * asynchronously, so tests that read it first go through homeWithNotices.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welsatec.teacher.activity.CreateNoticeActivity;
import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.activity.NoticeDetailActivity;
import com.welsatec.teacher.widget.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NoticeTest extends AppTestBase {

	/**
	 * Unwraps the pull-to-refresh container to the inner ExpandableListView whose adapter the
	 * tests read.
	 */
	private static ExpandableListView list(HomeActivity home) {
		return ((PullToRefreshExpandableListView) home.findViewById(R.id.home_lv)).getRefreshableView();
	}

	/** Starts Home for the seeded teacher and waits until its notice group shows the class's notices. */
	private HomeActivity homeWithNotices(final int count) throws Exception {
		loggedIn(MOBILE);
		final HomeActivity home = start(HomeActivity.class, new Intent());
		// Requires a first child and the exact count, because the adapter exists before the notice
		// request has answered.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(home).getExpandableListAdapter().getChild(0, 0) != null
						&& list(home).getExpandableListAdapter().getChildrenCount(0) == count;
			}
		});
		return home;
	}

	@SuppressWarnings("unchecked")
	private static String title(HomeActivity home, int child) {
		// Each child is a map; String.valueOf yields "null" for a missing title rather than
		// throwing.
		return String.valueOf(((Map<String, Object>) list(home).getExpandableListAdapter().getChild(0, child)).get("title"));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> notices() {
		// The server's live list, so its size changes as requests are handled.
		return (List<Map<String, Object>>) server.data().get("notices");
	}

	/**
	 * Fails unless the latest dialog is showing; performClick returns true only when the confirm
	 * button has a click listener.
	 */
	private static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.confirm_btn).performClick());
	}

	@Test
	public void aNewNoticeReachesTheServerAndTheRunningHomeListsIt() throws Exception {
		final HomeActivity home = homeWithNotices(3);
		final CreateNoticeActivity create = start(CreateNoticeActivity.class, new Intent());
		((EditText) create.findViewById(R.id.title_edt)).setText("  运动会  ");
		((EditText) create.findViewById(R.id.content_edt)).setText("周六上午举行亲子运动会。");
		// The title was typed with surrounding spaces; the stored "运动会" shows the client trims it
		// before sending.
		click(create, R.id.top_right_btn);
		waitForToast("发布成功！");
		assertTrue(create.isFinishing());

		// The server appends a new notice, so the last entry is the one just published.
		Map<String, Object> stored = notices().get(notices().size() - 1);
		assertEquals("运动会", stored.get("title"));
		assertEquals("周六上午举行亲子运动会。", stored.get("noticeDesc"));
		// Class 1 and teacher 1 are those of the seeded teacher logged in with MOBILE.
		assertEquals(1, stored.get("classId"));
		assertEquals(1, stored.get("teacherId"));

		// The Home started earlier, not a new one, goes from 3 to 4 children and lists the new
		// notice first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(home).getExpandableListAdapter().getChildrenCount(0) == 4;
			}
		});
		assertEquals("运动会", title(home, 0));
	}

	@Test
	public void anEmptyTitleOrContentIsRefusedAndNothingIsSent() throws Exception {
		loggedIn(MOBILE);
		CreateNoticeActivity create = start(CreateNoticeActivity.class, new Intent());
		EditText title = (EditText) create.findViewById(R.id.title_edt);
		EditText content = (EditText) create.findViewById(R.id.content_edt);

		// With the title empty, the title message wins; then a whitespace-only content gets the
		// content message, so blanks count as empty.
		content.setText("内容");
		click(create, R.id.top_right_btn);
		assertEquals("请输入公告标题", ShadowToast.getTextOfLatestToast());

		title.setText("标题");
		content.setText("   ");
		click(create, R.id.top_right_btn);
		assertEquals("请输入公告内容", ShadowToast.getTextOfLatestToast());

		assertFalse(create.isFinishing());
		// Still the four seeded notices: neither refused attempt reached the server.
		assertEquals(4, notices().size());
	}

	@Test
	public void aNoticeOpenedFromHomeShowsItselfAndIsDeleted() throws Exception {
		final HomeActivity home = homeWithNotices(3);
		ExpandableListView lv = list(home);
		// performItemClick takes a flat row, and group 0's header occupies a row, so child (0, 0)
		// is converted through its packed position.
		int row = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		lv.performItemClick(null, row, 0);
		// The started intent is only recorded, so start builds the detail screen from it and the
		// clicked notice's extras carry through.
		Intent open = nextStarted(home);
		assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());

		final NoticeDetailActivity detail = start(NoticeDetailActivity.class, open);
		assertEquals("体检安排", ((TextView) detail.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("2015-04-25 08:15:00", ((TextView) detail.findViewById(R.id.day_txt)).getText().toString());
		assertEquals("周一上午进行体检，请勿让孩子吃早餐。", ((TextView) detail.findViewById(R.id.content_txt)).getText().toString());

		click(detail, R.id.top_right_btn);
		confirmLatestDialog();
		waitForToast("删除成功");
		assertTrue(detail.isFinishing());
		assertEquals(3, notices().size());
		for (Map<String, Object> n : notices()) {
			// The deleted notice had id 3; it was the first child of group 0, so after deletion
			// "家长会" moves up to that place.
			assertFalse(Integer.valueOf(3).equals(n.get("noticeId")));
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(home).getExpandableListAdapter().getChildrenCount(0) == 2;
			}
		});
		assertEquals("家长会", title(home, 0));
	}

	@Test
	public void deletingANoticeTheServerNoLongerHoldsFailsAndStays() throws Exception {
		loggedIn(MOBILE);
		// Id 99 is not among the server's notices, so the delete answer is a failure; the detail
		// screen stays and the server keeps all four.
		HashMap<String, Object> gone = new HashMap<String, Object>();
		gone.put("noticeId", 99);
		gone.put("title", "旧公告");
		gone.put("createTime", "2015-01-01 08:00:00");
		gone.put("noticeDesc", "已被删除");
		Intent intent = new Intent();
		intent.putExtra("map", gone);
		NoticeDetailActivity detail = start(NoticeDetailActivity.class, intent);

		click(detail, R.id.top_right_btn);
		confirmLatestDialog();
		waitForToast("删除失败");
		assertFalse(detail.isFinishing());
		assertEquals(4, notices().size());
	}
}
