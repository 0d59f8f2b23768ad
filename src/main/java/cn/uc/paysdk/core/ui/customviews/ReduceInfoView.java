/*
 * Builds, entirely in code, a white panel with a scrolling column of four blocks: a section
 * heading, one line for each ReduceEvent showing its tips, a usage heading and a fixed usage note.
 * The two headings get a decoration image from createTitleDivider, and the event lines come from
 * createReduceList. All four blocks are stacked in one vertical LinearLayout inside a ScrollView,
 * which is the panel's only child. selectIndex picks the one event line drawn in dark text with a
 * visible dot; the other lines are gray and their dots are hidden.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.uc.paysdk.core.privilege.ReduceEvent;
import cn.uc.paysdk.core.ui.builder.LinearBuilder;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

import java.util.List;

/**
 * 立减优惠信息View
 */
public class ReduceInfoView extends LinearLayout {
	/**
	 * These sizes are applied with COMPLEX_UNIT_DIP, so they do not follow the user's font scale.
	 */
	private static final int TITLE_TEXT_SIZE = 16;
	private static final int DESC_TEXT_SIZE = 14;

	private static final int COLOR_GRAY = Color.parseColor("#999999");
	private static final int COLOR_DARK = Color.parseColor("#333333");

	public ReduceInfoView(Context context, List<ReduceEvent> listData, int selectIndex) {
		super(context);
		// A negative index becomes 0, which highlights the first event. An index past the end is
		// left unchanged, and then no line matches it and none is highlighted.
		if (selectIndex < 0)
			selectIndex = 0;
		// 初始化布局，采用线性布局从上到下依次排列
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 整体边界外边距
		layoutParams.leftMargin = ViewUtils.dpToPx(context, 16);
		layoutParams.rightMargin = ViewUtils.dpToPx(context, 16);
		layoutParams.topMargin = ViewUtils.dpToPx(context, 20);
		// These are FrameLayout params, so the 16 dp side margins and the 20 dp top margin take
		// effect only when the parent is a FrameLayout.
		this.setLayoutParams(layoutParams);
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.WHITE); // 背景白色

		/*
		 * 已选最佳立减优惠
		 */
		LinearLayout titleTagLayout = new LinearLayout(context);
		titleTagLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView titleTV = new TextView(context);
		titleTV.setText("已选最佳立减优惠"); // TODO：语言资源控制
		titleTV.setSingleLine();
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TEXT_SIZE);
		titleTV.setTextColor(Color.BLACK);
		// The heading row holds a 6 by 14 dp decoration, a 5 dp gap and then the title, each
		// centred vertically.
		LinearBuilder.of(titleTagLayout).add(createTitleDivider(context)).width(ViewUtils.dpToPx(context, 6)).height(ViewUtils.dpToPx(context, 14)).centerVertical().rightMargin(ViewUtils.dpToPx(context, 5))
				.add(titleTV).wrapContent().centerVertical().build();

		/*
		 * 立减优惠列表文案
		 */
		View dynamicTextlistView = createReduceList(context, listData, selectIndex);

		/*
		 * 使用说明
		 */
		LinearLayout descTitleLayout = new LinearLayout(context);
		descTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView descTitleTV = new TextView(context);
		descTitleTV.setText("使用说明"); // TODO：语言资源控制
		descTitleTV.setSingleLine();
		descTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TEXT_SIZE);
		descTitleTV.setTextColor(COLOR_DARK);
		LinearBuilder.of(descTitleLayout).add(createTitleDivider(context)).width(ViewUtils.dpToPx(context, 6)).height(ViewUtils.dpToPx(context, 14)).centerVertical().rightMargin(ViewUtils.dpToPx(context, 5))
				.add(descTitleTV).centerVertical().build();

		TextView descTV = new TextView(context);
		descTV.setText("立减只能当次使用，建议选择合适的订单金额。");
		descTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DESC_TEXT_SIZE);
		descTV.setTextColor(COLOR_GRAY);
		/*
		 * 最外面的文档的Layout，scrollView的孩子
		 */
		ScrollView scrollView = new ScrollView(context);
		LinearLayout.LayoutParams scollLps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout rect = new LinearLayout(context);
		rect.setOrientation(LinearLayout.VERTICAL);
		rect.setLayoutParams(layoutParams1);
		scrollView.setLayoutParams(scollLps);
		// A ScrollView takes a single direct child, so every block goes into rect and the whole
		// stack scrolls together.
		scrollView.addView(rect);
		LinearBuilder.of(rect).add((View) titleTagLayout).wrapContent().bottomMargin(ViewUtils.dpToPx(context, 10))// 已选最佳立减优惠，间距10
				.add(dynamicTextlistView).wrapContent().bottomMargin(ViewUtils.dpToPx(context, 20)) // 立减优惠列表文案，间距20
				.add((View) descTitleLayout).wrapContent().bottomMargin(ViewUtils.dpToPx(context, 10)) // 使用说明，间距10
				.add(descTV).paddingBottom(ViewUtils.dpToPx(context, 10)) // 增加text底部padding
				.wrapContent().build();
		// 不显示滚动条
		scrollView.setVerticalScrollBarEnabled(false);
		this.addView(scrollView);
	}

	/**
	 * 创建文案列表,及动态文案列表的布局
	 */
	private View createReduceList(Context context, List<ReduceEvent> listData, int selectIndex) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		// A null list and an empty list both give a column with no lines.
		if (null == listData) {
			return list;
		}
		if (listData.size() == 0) {
			return list;
		}
		LinearLayout tvLayout;
		TextView tv;
		ImageView bullet; // 小圆点
		Drawable transDrawable;
		// Each event becomes a horizontal row made of a 5 dp dot followed by its tips text.
		for (int i = 0; i < listData.size(); i++) {
			tvLayout = new LinearLayout(context);
			tvLayout.setOrientation(LinearLayout.HORIZONTAL);
			tvLayout.setGravity(Gravity.CENTER_VERTICAL);

			bullet = new ImageView(context);
			// A corner radius of 2.5 dp on a 5 dp square makes the dot a circle; a new drawable is
			// created for each row.
			transDrawable = DrawableFactory.createRoundRect(Color.parseColor("#dcdcdc"), ViewUtils.dpToPx(context, 2.5f));
			bullet.setBackgroundDrawable(transDrawable);

			tv = new TextView(context);
			tv.setText(listData.get(i).getTips());
			tv.setSingleLine();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DESC_TEXT_SIZE);
			// Other rows use INVISIBLE rather than GONE, so the dot still takes its space and
			// every text starts at the same indent.
			if (i == selectIndex) {
				tv.setTextColor(COLOR_DARK);
			} else {
				tv.setTextColor(COLOR_GRAY);
				bullet.setVisibility(View.INVISIBLE);
			}

			LinearBuilder.of(tvLayout).add(bullet)// 小圆点
					.height(ViewUtils.dpToPx(context, 5)).width(ViewUtils.dpToPx(context, 5))
					.centerVertical().rightMargin(ViewUtils.dpToPx(context, 6)).add(tv) // 文本
					.fill() // 文本填充剩下所有空间
					.build();

			// Each row spans the full width of the list, with a 1 dp gap below it.
			LinearBuilder.of(list).add((View) tvLayout)
					.matchWidth().bottomMargin(ViewUtils.dpToPx(context, 1)) // 间距1dp
					.build();
		}
		return list;
	}

	/**
	 * 生成前置修饰图
	 */
	private View createTitleDivider(Context context) {
		View view = new View(context);
		// The size comes from the builder that adds this view, so a missing image leaves an empty
		// space of the same size.
		Drawable background = DrawableLoader.loadDrawable(context , "flag_title.png");
		view.setBackgroundDrawable(background);
		view.setPadding(0, 0, 0, 0);
		return view;
	}

}
