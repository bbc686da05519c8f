/*
 * Wraps an AlertDialog that is shown as soon as it is built, and swaps its window content for a
 * custom layout with a head, a message or list body, an optional image, and a confirm/cancel bar.
 * Row height and font size are read once in the constructor, and every section is sized from them
 * in initView. The public setters fill a section and make it visible. The list setters store the
 * items, the selected position and the check-mark flag in fields that DialogAdapter reads each
 * time it draws a row, and an item click updates that position and redraws the list.
 */
package com.eldevan.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;

public class LeleDialog {
	private Context mContext;
	private HeightManager.LELE_MODE mLeleMode;
	private AlertDialog mDialog;
	private Window mWindow;
	private LinearLayout mDialogRoot;
	private RelativeLayout mDialogHeadLayout;
	private TextView mDialogHeadTitle;
	private ListView mDialogBodyList;
	private TextView mDialogBodyMessage;
	private RelativeLayout mDialogBottomLayout;
	private TextView mDialogBottomConfirm;
	private TextView mDialogBottomCancel;
	private TextView mDialogBodyImage;
	private View mDialogBottomDivide;
	private View mHeadDividerView;
	private String[] mDataSource;
	private int mCurrentSelectPosition;
	private int mFontSize;
	private int mHeight;
	private boolean mIsHaveCheckBox = false;
	private int mScreenWidth;

	public LeleDialog(Context context) {
		mContext = context;
		mDialog = new AlertDialog.Builder(mContext).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would overwrite an earlier setContentView; as a
		// result a new LeleDialog is already on screen once the constructor returns.
		mDialog.show();
		mWindow = mDialog.getWindow();
		mWindow.setContentView(R.layout.lele_dialog_layout);
		mWindow.setWindowAnimations(R.style.activityAnimation);
		mDialog.setCanceledOnTouchOutside(true);
		if (StorageUtils.getDefaultMode(mContext) == StorageUtils.MODE_YOUNG) {
			mLeleMode = HeightManager.LELE_MODE.Children;
		} else {
			mLeleMode = HeightManager.LELE_MODE.Parent;
		}
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Row height is always taken for Children mode, while the font size on the next line
		// follows the stored mode; every section height below is derived from this value.
		mHeight = (int) HeightManager.getInstance(mContext).getLeleMsgListHeight(HeightManager.LELE_MODE.Children);
		// Base text size in pixels, 5 more than the manager's list title size; the head title adds
		// another 5 on top of it.
		mFontSize = FontManagerImpl.getInstance(mContext).getLeleListTitleSize(mLeleMode) + 5;
		initView();
	}

	private void initView() {
		mDialogRoot = (LinearLayout) mWindow.findViewById(R.id.dialog_root);
		mDialogHeadLayout = (RelativeLayout) mWindow.findViewById(R.id.dialog_head_layout);
		mDialogHeadTitle = (TextView) mWindow.findViewById(R.id.dialog_head_title);
		mHeadDividerView = (View) mWindow.findViewById(R.id.dialog_head_divide);
		mDialogBodyList = (ListView) mWindow.findViewById(R.id.dialog_body_list);
		mDialogBodyMessage = (TextView) mWindow.findViewById(R.id.dialog_body_message);
		mDialogBodyMessage.setMinHeight(mHeight);
		mDialogBottomLayout = (RelativeLayout) mWindow.findViewById(R.id.dialog_bottom_layout);
		mDialogBottomConfirm = (TextView) mWindow.findViewById(R.id.dialog_confirm);
		mDialogBottomCancel = (TextView) mWindow.findViewById(R.id.dialog_cancel);
		mDialogBottomDivide = (View) mWindow.findViewById(R.id.dialog_bottom_divide);
		mDialogBodyImage = (TextView) mWindow.findViewById(R.id.dialog_body_image);
		mDialogBodyImage.setVisibility(View.GONE);
		ViewGroup.LayoutParams params = mDialogBodyImage.getLayoutParams();
		// The image is a square of four fifths of the row height, e.g. mHeight 100 gives an 80 by
		// 80 px box; it stays hidden until setBodyImageText makes it visible.
		params.width = mHeight * 4 / 5;
		params.height = mHeight * 4 / 5;
		mDialogBodyImage.setLayoutParams(params);

		// The dialog takes 80% of the screen width, e.g. 1080 px wide gives 864 px.
		mDialogRoot.getLayoutParams().width = (int) (mScreenWidth * 0.8);
		mDialogHeadLayout.getLayoutParams().height = mHeight + 5;
		mDialogHeadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize + 5);
		mDialogBodyMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
		mDialogBottomLayout.getLayoutParams().height = mHeight;
		mDialogBottomConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
		mDialogBottomCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);

		mDialogBottomConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the confirm listener runs, so the callback sees
				// it already hidden; cancel only dismisses.
				dialogHide();
				if (mDialogBottomClickListener != null) {
					mDialogBottomClickListener.dialogBottomClickListener();
				}
			}
		});
		mDialogBottomCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHide();
			}
		});
	}

	/**
	 * 设置对话框底部分割线可见性
	 * @param vaule 对应 View.VISIBLE View.GONE View.INVISIBLE
	 */
	public void setDialogBottomDivideVisibility(int vaule) {
		// Takes a View visibility constant and passes it straight to the divider.
		mDialogBottomDivide.setVisibility(vaule);
	}

	/**
	 * 设置title
	 */
	public void setDialogHeadTitle(String title) {
		mDialogHeadLayout.setVisibility(View.VISIBLE);
		mDialogHeadTitle.setText(title);
	}

	/**
	 * 设置title
	 */
	public void setDialogHeadTitle(int titleID) {
		mDialogHeadLayout.setVisibility(View.VISIBLE);
		mDialogHeadTitle.setText(titleID);
	}

	/**
	 * 设置title字体颜色
	 */
	public void setDialogHeadTitleColor(int colorId) {
		// The value goes to setTextColor as a colour, not a resource id, and the divider under the
		// title takes the same colour.
		mDialogHeadTitle.setTextColor(colorId);
		mHeadDividerView.setBackgroundColor(colorId);
	}

	/**
	 * 设置dialog的确定按钮
	 * @param title：按钮内容
	 */
	public void setDialogBottomTitle(String title) {
		mDialogBottomConfirm.setText(title);
		mDialogBottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置dialog的确定按钮
	 * @param resID R.string.xxx
	 */
	public void setDialogBottomTitle(int resID) {
		mDialogBottomConfirm.setText(resID);
		mDialogBottomLayout.setVisibility(View.VISIBLE);
	}

	public void setDialogBodyMessage(String message) {
		mDialogBodyMessage.setVisibility(View.VISIBLE);
		mDialogBodyMessage.setText(message);
	}

	public void setDialogBodyMessage(int messageID) {
		mDialogBodyMessage.setVisibility(View.VISIBLE);
		mDialogBodyMessage.setText(messageID);
	}

	/**
	 * 设置ListView的选项
	 * @param listRourceID  string数组的ID,R.array.xxx
	 * @param checkedPostion 选中的第N个值
	 */
	public void setDialogBodyList(int listRourceID, int checkedPostion) {
		mDataSource = mContext.getResources().getStringArray(listRourceID);
		mCurrentSelectPosition = checkedPostion;
		mIsHaveCheckBox = true;
		mDialogBodyList.setVisibility(View.VISIBLE);
		// A fresh adapter is built on each call and clicks are always tracked, so the check mark
		// follows the user's last tap.
		setDialogBodyListAdapter(new DialogAdapter(), true);
	}

	/**
	 * 设置ListView的选项
	 * @param listRourceID  string数组的ID,R.array.xxx
	 */
	public void setDialogBodyList(int listRourceID) {
		mDataSource = mContext.getResources().getStringArray(listRourceID);
		mDialogBodyList.setVisibility(View.VISIBLE);
		// The previous mCurrentSelectPosition is left as it was, but with the flag off no row
		// shows a check mark.
		mIsHaveCheckBox = false;
		setDialogBodyListAdapter(new DialogAdapter(), true);
	}

	/**
	 * 设置ListView的选项
	 * @param listReference  string数组
	 * @param currentSelect  选择了第几个
	 * @param isHaveCheckBox 是否带选择框
	 */
	public void setDialogBodyList(String[] listReference, int currentSelect, boolean isHaveCheckBox) {
		// The caller's array is stored as given and read by the adapter on every draw, so later
		// changes to it show up on the next redraw.
		mDataSource = listReference;
		mCurrentSelectPosition = currentSelect;
		mIsHaveCheckBox = isHaveCheckBox;
		mDialogBodyList.setVisibility(View.VISIBLE);
		setDialogBodyListAdapter(new DialogAdapter(), true);
	}

	/**
	 * 设置ListView的Adapter
	 * @param adapter 适配器
	 */
	public void setDialogBodyListAdapter(final BaseAdapter adapter, boolean isCanSelect) {
		// When isCanSelect is false, the list keeps whatever item click listener was set before,
		// so a custom adapter may still trigger the old selection handler.
		mDialogBodyList.setAdapter(adapter);

		if (isCanSelect) {
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					// The position is stored even without a listener, and the check mark is redrawn
					// from it.
					mCurrentSelectPosition = postion;
					if (mDialogBodyListItemClickListener != null) {
						mDialogBodyListItemClickListener.dialogBodyListItemClickListener(mCurrentSelectPosition);
					}
					// The redraw happens after the callback, so a listener that changes the list
					// data sees its change drawn with the new selection.
					adapter.notifyDataSetChanged();
				}
			};
			setDialogBodyListOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * 设置list点击事件
	 */
	public void setDialogBodyListOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mDialogBodyList.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 显示Dialog,已显示时则去除
	 */
	public void dialogShow() {
		// Acts as a toggle: calling it while the dialog is visible dismisses it instead of showing
		// it again.
		if (mDialog.isShowing()) {
			dialogHide();
		} else {
			mDialog.show();
		}
	}

	/**
	 * 去除Dialog
	 */
	public void dialogHide() {
		mDialog.dismiss();
	}

	/**
	 * 设置dismiss监听
	 * @param onDismissListener
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mDialog.setOnDismissListener(onDismissListener);
	}

	/**
	 * 带有ListView时设置Item的点击监听
	 */
	public interface OnDialogBodyListItemClickListener {
		/**
		 * Gets the zero-based position of the tapped row, and it is called only when the list was
		 * set up with isCanSelect true.
		 */
		public void dialogBodyListItemClickListener(int selectPosition);
	}

	private OnDialogBodyListItemClickListener mDialogBodyListItemClickListener;

	public void setOnDialogBodyListItemClickListener(OnDialogBodyListItemClickListener dialogBodyListItemClickListener) {
		mDialogBodyListItemClickListener = dialogBodyListItemClickListener;
	}

	/**
	 * 有带确定按钮时的监听
	 */
	public interface OnDialogBottomClickListener {
		/**
		 * Called only from the confirm button, after the dialog has been dismissed; cancel does
		 * not call it.
		 */
		public void dialogBottomClickListener();
	}

	private OnDialogBottomClickListener mDialogBottomClickListener;

	public void setOnDialogBottomClickListener(OnDialogBottomClickListener dialogBottomClickListener) {
		mDialogBottomClickListener = dialogBottomClickListener;
	}

	/**
	 * 添加imageText
	 */
	public void setBodyImageText(String imageText) {
		mDialogBodyImage.setVisibility(View.VISIBLE);
		// This is the only image setter that makes the view visible, so the background setters
		// below have no visible effect until it is called.
		mDialogBodyImage.setText(imageText);
	}

	public void setBodyImageDrawable(Drawable drawable) {
		mDialogBodyImage.setBackgroundDrawable(drawable);
	}

	public void setBodyImageRes(int res) {
		mDialogBodyImage.setBackgroundResource(res);
	}

	public void setBodyImageColor(int res) {
		mDialogBodyImage.setBackgroundColor(res);
	}

	/**
	 * Caches the row's title and check icon so recycled rows skip the view lookups.
	 */
	private class ViewHolder {
		private TextView dialogTitle;
		private ImageView dialogImage;
	}

	private class DialogAdapter extends BaseAdapter {
		/**
		 * A single holder field is reused across getView calls; it always points at the holder of
		 * the row being bound.
		 */
		private ViewHolder viewHolder;

		private LayoutInflater inflater;

		public DialogAdapter() {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.lele_dialog_item_layout, null);
				viewHolder.dialogTitle = (TextView) convertView.findViewById(R.id.dialog_item_title);
				viewHolder.dialogImage = (ImageView) convertView.findViewById(R.id.dialog_item_image);
				viewHolder.dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
				// Rows are inflated without a parent, so they get no layout params from the
				// inflater; each row is given full width and a height of mHeight.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
				convertView.setLayoutParams(params);

				RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) viewHolder.dialogImage.getLayoutParams();
				// The check icon is half the row height, e.g. mHeight 100 gives a 50 by 50 px
				// icon.
				iconParam.width = (int) (mHeight * 0.5);
				iconParam.height = (int) (mHeight * 0.5);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.dialogTitle.setText(mDataSource[position]);
			// A row shows its check mark only when it is the stored selection and check boxes are
			// on; every other row hides it, which also clears marks left on recycled views.
			if (mCurrentSelectPosition == position&&mIsHaveCheckBox) {
				viewHolder.dialogImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.dialogImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mDataSource[position];
		}

		@Override
		public int getCount() {
			// A list with no data source yet reports zero rows instead of failing on the null
			// array.
			return mDataSource != null ? mDataSource.length : 0;
		}

	}

}
