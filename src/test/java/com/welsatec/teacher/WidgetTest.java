package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import com.welsatec.teacher.widget.GridViewForScrollView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Grids inside a scrolling parent take the height of all their rows. */
public class WidgetTest extends AppTestBase {

	private void layOut(View content) {
		ScrollView scroll = new ScrollView(app);
		scroll.addView(content);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 300, 100);
	}

	@Test
	public void gridsInAScrollViewShowEveryRow() {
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
	}
}
