package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;

import com.welsatec.teacher.widget.ExpandableListViewForScrollView;
import com.welsatec.teacher.widget.GridViewForScrollView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Lists and grids inside a scrolling parent take the height of all their rows. */
public class WidgetTest extends AppTestBase {

	private void layOut(View content) {
		ScrollView scroll = new ScrollView(app);
		scroll.addView(content);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 300, 100);
	}

	@Test
	public void gridsAndListsInAScrollViewShowEveryRow() {
		List<String> pictures = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			pictures.add("picture " + i);
		}
		GridViewForScrollView grid = new GridViewForScrollView(app, null);
		grid.setNumColumns(3);
		grid.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, pictures));
		layOut(grid);
		assertEquals(9, grid.getChildCount());
		assertEquals(grid.getChildAt(8).getBottom(), grid.getMeasuredHeight());

		List<Map<String, String>> schools = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> classes = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < 4; i++) {
			schools.add(Collections.singletonMap("name", "school " + i));
			classes.add(Collections.singletonList(Collections.singletonMap("name", "class " + i)));
		}
		String[] from = { "name" };
		int[] to = { android.R.id.text1 };
		ExpandableListViewForScrollView list = new ExpandableListViewForScrollView(app, null);
		list.setAdapter(new SimpleExpandableListAdapter(app, schools, android.R.layout.simple_list_item_1, from, to,
				classes, android.R.layout.simple_list_item_1, from, to));
		for (int i = 0; i < 4; i++) {
			list.expandGroup(i);
		}
		layOut(list);
		assertEquals(8, list.getChildCount());
	}
}
