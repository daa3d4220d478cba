/*
 * Shows work-report image attachments as square thumbnails and opens a full-screen image pager
 * when one is tapped. getView sets each image view to 87dp or 90dp depending on isComment. It then
 * either decodes the attachment's source id with ImageUtil.readBitmap (isSendFail 1 or 2) or loads
 * it through the shared ImageLoader. Only the loader path gets a click listener, which builds
 * ordered, de-duplicated URL lists from the whole attachment list and passes the tapped image's
 * index to ImagePagerViewActivity. setItems replaces the adapter's own copy of the list and does
 * not refresh the view.
 */
package com.elvania.crm.adapter.workreport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.isales.saas.crm.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkReportImageAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Holds the adapter's own list, filled by addAll, so later changes to the caller's list only
	 * appear after setItems.
	 */
	private List<WorkReportAttachment> imageFileList = new ArrayList<WorkReportAttachment>();
	private FragmentActivity context;

	/**
	 * Selects how images are bound: 1 or 2 decode the bitmap directly with no click action, and
	 * any other value uses the image loader and opens the pager on tap.
	 */
	private int isSendFail;

	private boolean isComment;
	/**
	 * Thumbnail side in pixels, rewritten on every getView from isComment, so this initial value
	 * only holds before the first row is bound.
	 */
	int imageWidth = DisplayUtil.dip2px(90);

	public WorkReportImageAdapter(FragmentActivity context, int isSendFail, List<WorkReportAttachment> imageFileList, boolean isComment) {
		this.context = context;
		this.isSendFail = isSendFail;
		this.isComment = isComment;
		this.imageFileList.clear();
		if (null != imageFileList) {
			this.imageFileList.addAll(imageFileList);
		}
		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, empty URI and failure. RGB_565 uses two bytes per pixel,
		// IN_SAMPLE_INT subsamples by an integer factor, results are cached in memory and on disk,
		// and EXIF orientation is honoured.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.photo_album_child_null)
				.showImageForEmptyUri(R.mipmap.photo_album_child_null).showImageOnFail(R.mipmap.photo_album_child_null)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return null == imageFileList ? 0 : imageFileList.size();
	}

	@Override
	public WorkReportAttachment getItem(int position) {
		return imageFileList.get(position);
	}

	/** 设置该适配器是接收还是发送所拥有的适配器 */
	public void setItems(int isSendFail, List<WorkReportAttachment> imageFileList) {
		// Clearing first keeps rows from the previous list from lingering, and a null list leaves
		// the adapter empty.
		this.isSendFail = isSendFail;
		this.imageFileList.clear();
		if (null != imageFileList) {
			this.imageFileList.addAll(imageFileList);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.dynamic_image_item, null);
			holder.mImageView = (ImageView) convertView.findViewById(im.quar.autolayout.R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isComment) {
			imageWidth = DisplayUtil.dip2px(87);
		} else {
			imageWidth = DisplayUtil.dip2px(90);
		}
		// The cast requires the image view's parent in dynamic_image_item to be a LinearLayout, or
		// it throws ClassCastException. Setting width and height to the same value keeps every
		// thumbnail square.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mImageView.getLayoutParams();
		layoutParams.width = imageWidth;
		layoutParams.height = imageWidth;
		holder.mImageView.setLayoutParams(layoutParams);

		WorkReportAttachment attachment = imageFileList.get(position);
		// A null attachment leaves whatever image and listener the recycled view already had.
		if (null != attachment) {
			String imageUrl = attachment.getSourceId();
			String smallImageUrl = attachment.getSourceId();
			if (this.isSendFail == 1 || this.isSendFail == 2) {
				holder.mImageView.setImageBitmap(ImageUtil.readBitmap(smallImageUrl, imageWidth, imageWidth));
				// Clearing the listener stops a recycled view that was bound on the loader path
				// from still opening the pager.
				holder.mImageView.setOnClickListener(null);
			} else {
				imageLoader.displayImage(smallImageUrl, holder.mImageView, options);
				// A fresh listener on each bind captures the whole adapter list, so the pager
				// receives every image and not just the tapped one.
				holder.mImageView.setOnClickListener(new ImageViewOnclickListener(imageFileList, imageUrl));
			}
		}
		return convertView;

	}

	private final class ImageViewOnclickListener implements View.OnClickListener {

		List<WorkReportAttachment> fileList;
		private String imageUrl;

		private List<String> smallImgUrls = new ArrayList<String>();

		private List<String> imageUrls = new ArrayList<String>();

		public ImageViewOnclickListener(List<WorkReportAttachment> fileList, String imageUrl) {
			// The fields are set only for a non-null, non-empty list.
			if (null != fileList && !fileList.isEmpty()) {
				this.imageUrl = imageUrl;
				this.fileList = fileList;
			}

		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The lists are instance fields and each add is guarded by contains(), so repeat
			// clicks add no duplicates. For example, sources [a, b, a, null] give imageUrls [a,
			// b], and tapping b yields index 1.
			for (WorkReportAttachment attachment : fileList) {
				if (null != (attachment.getSourceId())
						&& !imageUrls.contains(attachment.getSourceId())) {
					imageUrls.add(attachment.getSourceId());
				}

				String smallImgUrl = attachment.getSourceId();

				if (null != smallImgUrl
						&& !smallImgUrls.contains(attachment.getSourceId())) {
					smallImgUrls.add(smallImgUrl);
				}
			}

			// indexOf returns the first match, or -1 when imageUrl is null or absent.
			int index = imageUrls.indexOf(imageUrl);
			Intent intent = new Intent(context.getApplicationContext(), ImagePagerViewActivity.class);

			intent.putExtra("image_index", index);
			// Both lists hold the same values here, since both are filled from getSourceId.
			if (null != smallImgUrls && smallImgUrls.size() > 0) {
				intent.putExtra("smallImgUrls", smallImgUrls.toArray(new String[smallImgUrls.size()]));
			}
			intent.putExtra("image_urls", imageUrls.toArray(new String[imageUrls.size()]));
			// The page indicator is shown only when there is more than one distinct image.
			intent.putExtra("show_indicator", imageUrls.size() > 1);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
			NBSEventTraceEngine.onClickEventExit();

		}
	}

	class ViewHolder {
		ImageView mImageView;
	}
}
