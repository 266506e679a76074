/*
 * Drives the diary detail screen end to end. Most tests reach it the way a user does, by tapping a
 * diary row in Home's second group and starting the captured intent. They then check both what the
 * screen shows and the rows the server's data map holds. The praise, comment and delete flows are
 * traced through. Keyboard show and hide is imitated by resizing the detail's root layout.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.activity.doc.DocDetailActivity;
import com.welsatec.teacher.widget.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DocDetailTest extends AppTestBase {

	/**
	 * Home's list is wrapped in the pull-to-refresh widget, so the adapter and click methods are
	 * on the inner view it returns.
	 */
	private ExpandableListView list(HomeActivity home) {
		return ((PullToRefreshExpandableListView) home.findViewById(R.id.home_lv)).getRefreshableView();
	}

	/** Starts Home and waits for its diary group. */
	private HomeActivity homeWithDiaries() throws Exception {
		loggedIn(MOBILE);
		final HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Group 1 holds the diaries; a non-null first child means the first page has
				// arrived and rows can be tapped.
				return list(home).getExpandableListAdapter().getChild(1, 0) != null;
			}
		});
		return home;
	}

	/** Opens the diary whose batch is batchNo from Home's list, as a tap on its row does. */
	@SuppressWarnings("unchecked")
	private DocDetailActivity open(int batchNo) throws Exception {
		HomeActivity home = homeWithDiaries();
		ExpandableListView lv = list(home);
		// Scans every loaded diary row, so a batch that is not on the first page fails with the
		// assertion below instead of opening something else.
		for (int i = 0; i < lv.getExpandableListAdapter().getChildrenCount(1); i++) {
			Map<String, Object> doc = (Map<String, Object>) lv.getExpandableListAdapter().getChild(1, i);
			// Both sides are compared as text, so the match holds whether the row stores batchNo
			// as a number or a string.
			if (String.valueOf(batchNo).equals(String.valueOf(doc.get("batchNo")))) {
				// The click needs a flat position, which counts group headers and expanded
				// children, so it is converted from the packed group and child pair.
				lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, i)), 0);
				// The tap only records an intent to start; the detail is then started from that
				// exact intent so it gets the same extras the app put in.
				Intent intent = nextStarted(home);
				assertEquals(DocDetailActivity.class.getName(), intent.getComponent().getClassName());
				return start(DocDetailActivity.class, intent);
			}
		}
		throw new AssertionError("no diary " + batchNo + " on Home");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> archive(int batchNo) {
		for (Map<String, Object> a : (List<Map<String, Object>>) server.data().get("archives")) {
			// Matches only when the stored batchNo is an Integer equal to the boxed argument; a
			// null return means the archive is gone, as the delete test expects.
			if (a.get("batchNo").equals(batchNo)) {
				return a;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private int count(String key, int batchNo, int teacherId) {
		int n = 0;
		for (Map<String, Object> m : (List<Map<String, Object>>) server.data().get(key)) {
			// Counts rows of one batch by one teacher only, so seeded rows from other teachers
			// never change the result.
			if (m.get("batchNo").equals(batchNo) && m.get("teacherId").equals(teacherId)) {
				n++;
			}
		}
		return n;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Gives the detail's root the height the window leaves it when the soft keyboard comes up or goes. */
	private void resize(final View root, int layoutHeight, final int height) throws Exception {
		// layoutHeight may be a LayoutParams constant such as MATCH_PARENT, so the pixel height to
		// wait for is passed separately; with full at 800 the keyboard case sets 400 and waits for
		// 400.
		root.getLayoutParams().height = layoutHeight;
		root.requestLayout();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return root.getHeight() == height;
			}
		});
	}

	@Test
	public void aPraiseIsSentOnceAndNamedAfterReload() throws Exception {
		// Batch 106 is expected to open with its own title before anything is clicked.
		final DocDetailActivity detail = open(106);
		assertEquals("讲故事", text(detail, R.id.title_txt));
		click(detail, R.id.zan_img);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.zan_ll).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("王老师", text(detail, R.id.zan_name_txt));
		// The praise must reach the server as exactly one row for teacher 1.
		assertEquals(1, count("praises", 106, 1));

		// The second tap uses the praise text, not the icon; the refusal toast and unchanged count
		// prove no second row is written.
		click(detail, R.id.zan_txt);
		waitForToast("不能重复点赞");
		assertEquals(1, count("praises", 106, 1));
	}

	@Test
	public void theCommentBarFollowsTheKeyboardAndACommentShowsAfterReload() throws Exception {
		// Batch 105 starts with one comment by teacher 1.
		final DocDetailActivity detail = open(105);
		final View bar = detail.findViewById(R.id.add_comment_rl);
		final TextView comments = (TextView) detail.findViewById(R.id.comments_txt);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getText().toString().equals("王老师:唱得好听。");
			}
		});
		View root = detail.findViewById(R.id.keyboardLayout);
		// A positive height shows that a layout pass has run, which resize depends on to detect a
		// change.
		int full = root.getHeight();
		assertTrue(full > 0);
		// With the root at full height the comment bar stays hidden.
		assertEquals(View.GONE, bar.getVisibility());

		// Halving the root imitates the keyboard opening, which must reveal the bar.
		resize(root, full / 2, full / 2);
		assertEquals(View.VISIBLE, bar.getVisibility());
		EditText edit = (EditText) detail.findViewById(R.id.comment_edt);
		// Only spaces count as empty: a toast appears at once and the server count stays at the
		// seeded 1.
		edit.setText("  ");
		click(detail, R.id.comment_btn);
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("comments", 105, 1));

		edit.setText(" 颜色真漂亮 ");
		click(detail, R.id.comment_btn);
		waitForToast("评论成功");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The new comment is shown trimmed and appended after the old one on its own line,
				// which shows the list was reloaded from the server.
				return comments.getText().toString().equals("王老师:唱得好听。\n王老师:颜色真漂亮");
			}
		});
		assertEquals(2, count("comments", 105, 1));
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Restoring MATCH_PARENT imitates the keyboard closing, and the bar must hide again.
		resize(root, ViewGroup.LayoutParams.MATCH_PARENT, full);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void oneOwnDiaryIsDeletedWithin24HoursOnlyAndOthersOfferNoDelete() throws Exception {
		// Batch 104 is an own diary that shows delete but is past the 24-hour limit, so confirming
		// keeps the screen open and the archive on the server.
		final DocDetailActivity old = open(104);
		assertEquals(View.VISIBLE, old.findViewById(R.id.delete_txt).getVisibility());
		click(old, R.id.delete_txt);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick());
		waitForToast("已超过删除的有效时间，不允许删除");
		assertFalse(old.isFinishing());
		assertNotNull(archive(104));

		// Stamping batch 106 with the current time in the format the server data uses puts it
		// inside the 24-hour window.
		archive(106).put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		final DocDetailActivity recent = open(106);
		click(recent, R.id.delete_txt);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick());
		waitForToast("删除成功");
		assertTrue(recent.isFinishing());
		// A successful delete closes the detail and removes the archive from the server's list.
		assertEquals(null, archive(106));

		DocDetailActivity others = open(109);
		assertEquals(View.GONE, others.findViewById(R.id.delete_txt).getVisibility());
		// performClick returns false when no click listener is set, so this proves the hidden
		// button also has no handler for another teacher's diary.
		assertFalse(others.findViewById(R.id.delete_txt).performClick());
	}

	@Test
	public void aPraiseFromHomesListAddsOneToTheRowsCount() throws Exception {
		final HomeActivity home = homeWithDiaries();
		// The praise count view of batch 113 is found by its tag; clicking its parent row element
		// sends the praise from Home without opening the detail.
		final View row = home.findViewById(R.id.home_lv).findViewWithTag("113");
		assertNotNull("the row of batch 113 is on screen", row);
		assertEquals("1", ((TextView) row).getText().toString());
		assertTrue(((View) row.getParent()).performClick());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(((TextView) row).getText().toString());
			}
		});
		assertEquals(1, count("praises", 113, 1));
	}
}
