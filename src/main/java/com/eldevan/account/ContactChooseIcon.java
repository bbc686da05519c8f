/*
 * Shows a grid of sixteen bundled avatar drawables and returns the tapped cell's position to the
 * caller as the int extra "index" with RESULT_OK. ImageAdapter reads the icon ids from
 * getHeadIconResId, so a returned index is a position in that array. onActivityResult also handles
 * a camera-and-crop path: a picture result opens the system crop activity on the temporary file,
 * and the crop result is returned with the extra "choose" set to true. Any result other than
 * RESULT_OK cancels and closes the screen.
 */
package com.eldevan.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldevan.account.tool.RuyiUtils;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.HappyTopBarView;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.common.widget.ViewManager;

import java.io.File;

public class ContactChooseIcon extends BaseActivity implements View.OnClickListener{

	/**
	 * Path relative to the storage root from RuyiUtils.sdcardRootPath; onActivityResult joins the
	 * two to find the captured photo before cropping it.
	 */
	public static String ICON_PATH_TMP = "/ruyiui/icon_tmp.jpg";
	/**
	 * Request code that startPhotoZoom uses to launch the crop activity, so the crop result comes
	 * back in the REQUEST_CODE_ATTACH_IMAGE branch.
	 */
	private final int REQUEST_CODE_ATTACH_IMAGE = 0;
	private final int REQUEST_CODE_TAKE_PICTURE = 1;
	/**
	 * Side in pixels of each square grid cell; it is set in onCreate before the adapter is
	 * attached, and every getView call reads it.
	 */
	int imgViewSize;
	private HappyTopBarView mLeleTitleLayoutView;
    private TopBarView mTitleLayoutView;
	private LinearLayout.LayoutParams mLinearLp;
	private GridView mGridView;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.choose_contact_icon);
		// Each grid cell is a square whose side is the display width less both side margins. For
		// example, 720 with a 24 px margin gives 672 px cells.
		imgViewSize = RuyiUtils.getDisplayWidth(this)
				- ((int) getResources().getDimension(R.dimen.ruyi_margin) * 2);
		initTitleLayout();
		int optionHeight = ViewManager.getOptionLayoutHeight(this);
		mLinearLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, optionHeight);
		mLinearLp.gravity = Gravity.BOTTOM;
		mGridView = (GridView) findViewById(R.id.img_grid);
		mGridView.setAdapter(new ImageAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				// The result carries only the position, because getItem and getItemId return
				// placeholders and position is the one value that identifies the icon.
				Intent in = new Intent();
				in.putExtra("index", position);
				setResult(RESULT_OK, in);
				finish();
			}
		});
	}

    private void initTitleLayout() {
        mTitleLayoutView = (TopBarView) findViewById(R.id.choiceIcon_titleView);
        mTitleLayoutView.setOptionLayoutVisible(false);
        mTitleLayoutView.setTitle(R.string.select_avatar);
        mTitleLayoutView.setTitleSize();
        mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
            @Override
            public void onCancelClickListener() {
                ContactChooseIcon.this.finish();
            }
        });
        
        mLeleTitleLayoutView = (HappyTopBarView) findViewById(R.id.lele_choiceIcon_titleView);
        mLeleTitleLayoutView.setRightSearchRelaVisible(false);
        mLeleTitleLayoutView.setRightAddRelaVisible(false);
        mLeleTitleLayoutView.setLeftText(R.string.select_avatar);
        mLeleTitleLayoutView
            .setOnLeftImageClickListener(new HappyTopBarView.OnLeftImageClickListener() {
                @Override
                public void onLeftImageClickListener() {
                    ContactChooseIcon.this.finish();
                }
            });
        
        // Only one of the two title bars stays visible: the HappyTopBarView for the package
        // com.eldevan.lele, the TopBarView for any other package. Both get a finishing listener
        // first, so whichever bar is shown closes the screen.
        String pkgName = this.getPackageName();
        if(pkgName.equals("com.eldevan.lele")){
            mLeleTitleLayoutView.setVisibility(View.VISIBLE);
            mTitleLayoutView.setVisibility(View.GONE);
        }else{
            mTitleLayoutView.setVisibility(View.VISIBLE);
            mLeleTitleLayoutView.setVisibility(View.GONE);
        }
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A taken picture is not returned directly; the file under ICON_PATH_TMP goes to the
			// crop activity, whose result comes back through the REQUEST_CODE_ATTACH_IMAGE branch
			// below.
			case REQUEST_CODE_TAKE_PICTURE:
				String path = RuyiUtils.sdcardRootPath(this);
				startPhotoZoom(Uri.fromFile(new File(path + ICON_PATH_TMP)));
				break;
			case REQUEST_CODE_ATTACH_IMAGE:
				// The crop activity's Intent is passed back with "choose" added, which lets the
				// caller tell a cropped photo from a grid pick that carries "index".
				data.putExtra("choose", true);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		} else {
			// Cancelling the camera or the crop also ends this screen, so the caller sees
			// RESULT_CANCELED instead of the grid reappearing.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public void startPhotoZoom(Uri uri) {

		// Requests a 1:1 crop scaled to 80 by 80 pixels; with "return-data" set, the cropped
		// bitmap comes back inside the result Intent rather than in a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_ATTACH_IMAGE);
	}
	public class ImageAdapter extends BaseAdapter {
		private int[] iconHead = null;

		public ImageAdapter() {
			iconHead = getHeadIconResId();
		}

		public int getCount() {
			// A null array gives an empty grid instead of an exception.
			return iconHead == null ? 0 : iconHead.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		private final class HolderView {
			RelativeLayout contentLayout;
			ImageView thumbanil;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// This holder is used only when a new view is inflated; for a recycled view it is
			// replaced by the holder stored in the view's tag.
			HolderView cache = new HolderView();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.choose_contact_icon_item, parent, false);
				cache.thumbanil = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				cache.contentLayout = (RelativeLayout) convertView
						.findViewById(R.id.contentLayout);
				// Fixing both sides to imgViewSize keeps every cell square, and CENTER_INSIDE
				// scales the drawable down to fit without cropping it.
				cache.contentLayout.setLayoutParams(new AbsListView.LayoutParams(
						imgViewSize, imgViewSize));
				cache.thumbanil.setAdjustViewBounds(true);
				cache.thumbanil.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				convertView.setTag(cache);
			} else {
				cache = (HolderView) convertView.getTag();
			}
			// Any exception or OutOfMemoryError while loading the drawable is swallowed, so the
			// cell keeps whatever image it last showed and the grid keeps working.
			try {
				cache.thumbanil.setImageResource(iconHead[position]);
			} catch (Exception ex) {

			} catch (OutOfMemoryError oom) {

			}
			return convertView;
		}
	}

	/**
	 * Builds a new array on each call. The order of the entries is what a returned "index" refers
	 * to, so reordering them changes which icon an index selects.
	 */
	public static int[] getHeadIconResId() {
		return new int[] {
				R.drawable.head_face_01,
				R.drawable.head_face_02,
				R.drawable.head_face_03,
				R.drawable.head_face_04,
				R.drawable.head_face_05,
				R.drawable.head_face_06,
				R.drawable.head_face_07,
				R.drawable.head_face_08,
				R.drawable.head_face_09,
				R.drawable.head_face_10,
				R.drawable.head_face_11,
				R.drawable.head_face_12,
				R.drawable.head_face_13,
				R.drawable.head_face_14,
				R.drawable.head_face_15,
				R.drawable.head_face_16 };
	}
}
