/*
 * Shows a list of Privilege entries as rows built in code, each with a price, a title, a tip and a
 * tick image, and lets a tap select or deselect an entry. getView passes each position to
 * bindView. On the first use of a row, bindView builds it through createItemView and stores a
 * ViewHolder as the view's tag; later binds reuse the row and refill its fields. A tap reads the
 * row index from that tag, ignores unavailable entries, and either chooses or cancels the entry
 * through ReduceInfo. When ReduceInfo accepts the change, notifyDataSetChanged rebinds every
 * visible row so the tick images show the new checked state, and the registered listener is told
 * after each attempt. The adapter keeps a reference to the list it was given and reads it
 * directly.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.privilege.Privilege;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.ui.customviews.widget.PriceView;
import cn.uc.paysdk.core.ui.payindex.Styles;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.AmountFormatter;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

import java.util.List;

/**
 * 优惠列表的adapter
 */
public class PrivilegeAdapter extends BaseAdapter {
	/**
	 * Called after every tap on an available row, whether the tap tried to select or deselect, and
	 * whether or not ReduceInfo accepted the change.
	 */
	public interface OnPrivilegeClickListener {
		void onPrivilegeClick(Privilege privilege);
	}

	/**
	 * 列表项内容的viewHolder
	 */
	public static class ViewHolder {
		PriceView priceView;
		TextView titleView;
		TextView detailView;
		ImageView iconView;
		/**
		 * Index of the entry last bound to this row. The click handler looks the entry up through
		 * this index, so it has to be refreshed on every bind.
		 */
		int position;
	}

	Context context;
	List<Privilege> privileges;
	private OnPrivilegeClickListener listener;
	/**
	 * Shared by all rows and swapped in bindView according to the checked state; either may be
	 * null if its image failed to load.
	 */
	BitmapDrawable checkedIcon;
	BitmapDrawable uncheckedIcon;

	@Override
	public Object getItem(int position) {
		return getPrivilege(position);
	}

	/**
	 * Both tick icons are tinted with Styles.ICON_COLOR and given 16 dp bounds once, then shared by
	 * all rows. If an image fails to load, its field stays null and rows show no image for that
	 * state.
	 */
	public PrivilegeAdapter(Context context, List<Privilege> privileges) {
		Bitmap check = DrawableLoader.loadBitmap(context, "icon_tick.png");
		if (check != null) {
			checkedIcon = new BitmapDrawable(context.getResources(), DrawableFactory
					 .tintBitmap(check, Styles.ICON_COLOR));
			// 16 dp matches the size of the ImageView that createItemView gives the tick.
			checkedIcon.setBounds(0, 0, ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 16));
		}

		Bitmap notCheck = DrawableLoader.loadBitmap(context, "icon_tick_bg.png");
		if (notCheck != null) {
			uncheckedIcon = new BitmapDrawable(context.getResources(), DrawableFactory
					 .tintBitmap(notCheck, Styles.ICON_COLOR));
			uncheckedIcon.setBounds(0, 0, ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 16));
		}
		this.context = context;
		this.privileges = privileges;
	}

	public void setOnPrivilegeClickListener(OnPrivilegeClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return ((null != privileges && !privileges.isEmpty()) ? privileges.size() : 0);
	}

	public Privilege getPrivilege(int position) {
		// Returns null only for a null or empty list; otherwise the position goes straight to
		// List.get, which throws for an index out of range.
		return (null != privileges && !privileges.isEmpty()) ? privileges
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(context, convertView, getPrivilege(position), position);
	}

	private View bindView(Context context, View convertView, Privilege privilege, long pos) {
		ViewHolder holder;
		// With no recycled view, a new row is built and its holder attached as the tag; otherwise
		// the holder saved at build time is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createItemView(context, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// A recycled row still carries the index of its previous position until this line
		// overwrites it.
		holder.position = (int) pos;
		holder.titleView.setText( privilege.getName());
		holder.detailView.setText(privilege.getTips());
		// iconView stays null when createItemView could not load the tick image, and such a row
		// shows no tick.
		if (holder.iconView != null)
			holder.iconView.setImageDrawable(privilege.isChecked() ? checkedIcon : uncheckedIcon);

		// Colours are set in both branches because a recycled row may still carry the colours of
		// an entry with the other availability.
		if(privilege.isAvailable()){
			//金额
			holder.priceView.setStyle(new PriceView.PriceStyle(14, 20, 14, Styles.DialogStyles.PRIMARY_COLOR));
			holder.titleView.setTextColor(Styles.DialogStyles.DialogTextStyles.DIALOG_TEXT_COLOR);
			holder.detailView.setTextColor(Styles.DialogStyles.DialogTextStyles.DIALOG_HINT_COLOR);
		} else {
			holder.priceView.setStyle(new PriceView.PriceStyle(14, 20, 14, Styles.DIALOG_TEXT_DISABLED_COLOR));
			holder.titleView.setTextColor(Styles.DIALOG_TEXT_DISABLED_COLOR);
			holder.detailView.setTextColor(Styles.DIALOG_TEXT_DISABLED_COLOR);
		}
		// Replaces the 0.00 placeholder given when the row was built; the formatter is asked for
		// two decimal places.
		holder.priceView.setPrice("¥", AmountFormatter.format(String.valueOf(privilege.getValue()), true, 2));// 需要两位小数
		return convertView;
	}

	/**
	 * 创建列表项的内容
	 */
	private View createItemView(Context context, ViewHolder holder) {
		RelativeLayout parentLL = new RelativeLayout(context);

		//列表项高度
		android.widget.AbsListView.LayoutParams gridParams = new android.widget.AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, Styles.DialogStyles.MENU_HEIGHT));
		// AbsListView params are used because the row goes directly into a list view; the height
		// comes from MENU_HEIGHT in dp.
		parentLL.setLayoutParams(gridParams);

		//价格
		holder.priceView = new PriceView(context, "¥", "0.00");
		// The fixed 75 dp width keeps the title column at the same x position on every row,
		// whatever the length of the price.
		LinearLayout.LayoutParams priceLps = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 75), ViewGroup.LayoutParams.WRAP_CONTENT);
		holder.priceView.setLayoutParams(priceLps);

		//左侧部分
		LinearLayout childLeftLL = new LinearLayout(context);
		// The left block is 264 dp minus Styles.DialogStyles.dialogPadding wide. This leaves the right side
		// free for the 16 dp tick, which is inset by the same padding.
		RelativeLayout.LayoutParams childLeftLPS = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(context, 264.0F
				- Styles.DialogStyles.dialogPadding), ViewGroup.LayoutParams.WRAP_CONTENT);
		// The left block is pinned to the parent's left edge, centred vertically and indented by
		// 20 dp.
		childLeftLPS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		childLeftLPS.addRule(RelativeLayout.CENTER_VERTICAL);
		childLeftLPS.leftMargin = ViewUtils.dpToPx(context, 20);
		childLeftLL.setLayoutParams(childLeftLPS);

		childLeftLL.addView(holder.priceView);//添加金额

		//列表中间部分
		LinearLayout childCenterLL = new LinearLayout(context);
		childCenterLL.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams childCenterLPS = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		childCenterLPS.gravity = Gravity.CENTER_VERTICAL;
		childCenterLL.setLayoutParams(childCenterLPS);
		// 立减标题
		TextView titleTextView = new TextView(context);
		titleTextView.setSingleLine(true);
		titleTextView.setMaxEms(12);
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		// Placeholder only; bindView replaces it with the entry's name. The title is kept to one
		// line of at most 12 ems and cut with an ellipsis.
		titleTextView.setText("立减优惠");// 立减标题
		titleTextView.setTextColor(Styles.DialogStyles.DialogTextStyles.DIALOG_TEXT_COLOR);
		titleTextView.setTextSize(16);
		childCenterLL.addView(titleTextView);
		holder.titleView = titleTextView;

		//立减描述
		TextView descTextView = new TextView(context);
		// Empty until bindView puts the entry's tips here.
		descTextView.setText("");
		descTextView.setTextColor(Styles.DialogStyles.DialogTextStyles.DIALOG_HINT_COLOR);
		descTextView.setTextSize(12);
		descTextView.setSingleLine(true);
		descTextView.setEllipsize(TextUtils.TruncateAt.END);
		descTextView.setPadding(0, ViewUtils.dpToPx(context, 2), 0, 0);
		childCenterLL.addView(descTextView);
		holder.detailView = descTextView;//描述文本框
		
		// The tick image is loaded again here only to decide whether the row gets a tick view at
		// all; bindView replaces the drawable with checkedIcon or uncheckedIcon.
		Bitmap check = DrawableLoader.loadBitmap(context, "icon_tick.png");
		if (check != null) {
			Drawable checkIcon = new BitmapDrawable(context.getResources(), DrawableFactory
					 .tintBitmap(check, Styles.ICON_COLOR));
			checkIcon.setBounds(0, 0, ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 16));

			//选中标识
			ImageView acceptIconImageView = new ImageView(context);
			acceptIconImageView.setImageDrawable(checkIcon);
			//布局指定icon的尺寸
			RelativeLayout.LayoutParams acceptIconLPS = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 16));
			// The tick sits at the right edge, centred vertically and inset by dialogPadding.
			acceptIconLPS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			acceptIconLPS.addRule(RelativeLayout.CENTER_VERTICAL);
			acceptIconLPS.rightMargin = ViewUtils.dpToPx(context, Styles.DialogStyles.dialogPadding);
			acceptIconImageView.setLayoutParams(acceptIconLPS);
			parentLL.addView(acceptIconImageView);
			holder.iconView = acceptIconImageView;//抽取到holder里边
		}

		// The default orientation is horizontal, so the text column sits to the right of the
		// price.
		childLeftLL.addView(childCenterLL);
		parentLL.addView(childLeftLL);
		// Rows are recycled, so the handler looks up the entry through the tag each time it is
		// tapped instead of capturing one entry when the row is built.
		parentLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				// The list is read directly, not through getPrivilege.
				Privilege privilege = privileges.get(holder.position);
				// A tap on an unavailable entry changes nothing and does not reach the listener.
				if (!privilege.isAvailable())//不能点击时，禁用点击事件
					return;

				if (!privilege.isChecked())
					choosePrivilege(privilege);
				else
					cancelPrivilege(privilege);

				// Runs even when ReduceInfo refused the change.
				if (listener != null)
					listener.onPrivilegeClick(privilege);
			}
		});

		return parentLL;
	}

	private void cancelPrivilege(Privilege privilege) {
		// The list is refreshed only when ReduceInfo returns true; a false result shows nothing.
		boolean hasCancel = ReduceInfo.adjustAfterDiscount(privilege);
		if (hasCancel) {
			notifyDataSetChanged();//刷新界面
		}

	}

	/**
	 * 选择优惠
	 */
	private void choosePrivilege(Privilege privilege) {
		// On refusal the rows are not refreshed and a long toast explains why instead.
		boolean hasChoosed = ReduceInfo.choosePrivilege(privilege);
		if (hasChoosed) {
			notifyDataSetChanged();
		} else {
			String msg = "所选代金券已足够支付订单了";
			// The default message says the chosen vouchers already cover the order; with 10 or
			// more selections held by ReduceInfo, it switches to the message about reaching the
			// limit.
			if (ReduceInfo.getSelectedPrivileges().size() >= 10) {
				msg = "你选择的优惠已经达到上限";
			}
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

}
