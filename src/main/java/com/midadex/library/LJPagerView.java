/*
 * Builds a vertical pager by inflating a layout that holds a scroll view, an inner content layout
 * and up and down buttons into this RelativeLayout. Each button click becomes a one-page scroll of
 * that scroll view, and callers place their content in the view returned by getInnerView.
 */
package com.midadex.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.midadex.R;

public class LJPagerView extends RelativeLayout implements View.OnClickListener
{
	private LJScrollView scrollView;
	private View pagerView;
	private View innerView;

	public LJPagerView(Context context)
	{
		super(context);

		// create the inflater and inflate the node tree
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root and attach set to true, the tree is added under this layout, so the
		// findViewById calls below can find its children.
		pagerView = inflater.inflate(R.layout.vertical_pager, this, true);

    // store the inner layout
		innerView = findViewById(R.id.verticallPagerInnerLayout);

    // store our scrollview
		scrollView = findViewById(R.id.verticallPager);

    // configure the pager buttons
		ImageButton pagerUpBtn = findViewById(R.id.verticallPagerUp);
		ImageButton pagerDownBtn = findViewById(R.id.verticallPagerDown);
		pagerDownBtn.setOnClickListener(this);
		pagerUpBtn.setOnClickListener(this);
	}

	public View getInnerView()
	{
		return innerView;
	}
	
	@Override
	public void onClick(View view)
	{
		// The view id decides the action, so only the two buttons registered in the constructor
		// cause a scroll.
		if (view.getId() == R.id.verticallPagerUp)
		{
			scrollView.pageScroll(View.FOCUS_UP);
		}
		else if (view.getId() == R.id.verticallPagerDown)
		{
			scrollView.pageScroll(View.FOCUS_DOWN);
		}
	}
}
