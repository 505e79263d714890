/*
 * Shows one approval node's advice, read from a serializable DpNode extra under "KEY_DATE": the
 * approver's name in the title, the advice text and the handle date. A horizontal row of copied
 * users and a grid of attachment images appear only when those lists are non-empty. setData turns
 * each cc entry into a GroupUserInfo for DetailGalleryAdapter and collects attachment URLs into
 * allSelectedPicture, which GridAdapter reads. Tapping an image opens SeeImagesActivity with the
 * full URL list and the tapped index.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.app.activity.SeeImagesActivity;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.http.model.GroupSimpleInfo;
import com.zenvotra.common.http.officedoc.DpNode;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.DetailGalleryAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OfficialDocAdviceDetailActivity extends BaseTitleActivity{

	private TextView mTvAdvice;		//意见
	private TextView mTvTime;			//时间
	/**
	 * Grid position i shows URL i, so the tapped position doubles as the viewer's start index.
	 */
	private ArrayList<String> allSelectedPicture = new ArrayList<>();  // 图片地址集合
	/**
	 * Replaced in initParams. If the extra is absent, getSerializableExtra yields null and setData
	 * shows nothing.
	 */
	private DpNode node = new DpNode();
	private GridView gridview; // 附件图片
	private GridAdapter gridAdapter; // 适配器
	private LinearLayout layout;
	private RecyclerView mRvAt;
	private DetailGalleryAdapter galleryAdapterAt;
	private List<GroupSimpleInfo.GroupUserInfo> mDatas;
	
	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {
	}

	@Override
	public void onOtherClick(View v) {
	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_official_advice_detail;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideRight();
		layout = (LinearLayout) findViewById(R.id.layout_atpeople);
		mRvAt = (RecyclerView) findViewById(R.id.rv_horizontal_atpeople);
		gridview = (GridView) findViewById(R.id.gridview_detial);
		mTvAdvice = (TextView) findViewById(R.id.tv_advice_detail);
		mTvTime = (TextView) findViewById(R.id.tv_advice_time);
	}

	@Override
	public void initParams() {
		node = (DpNode) getIntent().getSerializableExtra(
				"KEY_DATE");
		
	}

	@Override
	public void setData() {
		// A null node leaves the title, texts, cc row and grid in their layout defaults.
		if (node != null) {
			setMiddleTxt(node.getApprovalUserName()+"的意见详情");
			mTvAdvice.setText(node.getAdvice());
			mTvTime.setText(node.getHandleDate());
			// The cc row is shown only when the list is non-empty, and likewise the grid for
			// attachments.
			if(node.getCc()!=null && !node.getCc().isEmpty()){
				layout.setVisibility(View.VISIBLE);
				mDatas=new ArrayList<>();
				GroupSimpleInfo.GroupUserInfo mData = null;
				for(int i=0;i<node.getCc().size();i++){
					mData = new GroupSimpleInfo.GroupUserInfo();
					mData.setName(node.getCc().get(i).getCcName());
					mData.setPhoto(node.getCc().get(i).getCcAvatar());
					// Every copied user is marked as a leader, and each keeps its own read status.
					mData.setLeader(true);
					mData.setReadStatus(node.getCc().get(i).isReadStatus());
					mDatas.add(mData);
				}
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
				linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				mRvAt.setLayoutManager(linearLayoutManager);
				mRvAt.setVisibility(View.VISIBLE);
				galleryAdapterAt = new DetailGalleryAdapter(this,mDatas);
				mRvAt.setAdapter(galleryAdapterAt);
			}
			if(node.getAttachment()!=null && !node.getAttachment().isEmpty()){
				for(int i=0;i<node.getAttachment().size();i++){
					// URLs are appended in attachment order before the adapter is created, so
					// getCount sees the full list.
					allSelectedPicture.add(node.getAttachment().get(i).getAttachermentUrl());
				}
				gridview.setVisibility(View.VISIBLE);
				gridAdapter = new GridAdapter();
				gridview.setAdapter(gridAdapter);
			}
		}
		
	}

	@Override
	public void setListener() {
	}

	/**
	 * 附件图片的显示和点击查看大图
	 */
	class GridAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public GridAdapter() {
			layoutInflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			// The count comes from the shared URL list, not a copy.
			return allSelectedPicture.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the URL.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled cell reuses the ViewHolder stored in its tag instead of looking up its
			// views again.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = layoutInflater.inflate(R.layout.childgrid_item,
						null);

				holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
				holder.btn = (Button) convertView.findViewById(R.id.child_delete);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The delete button from the shared cell layout is hidden because this screen is
			// read-only.
			holder.btn.setVisibility(View.GONE);
			
			// Loads the URL with a placeholder, scaled and centre-cropped to 200 by 200.
			Picasso.with(getContext()).load(allSelectedPicture.get(position)).placeholder(R.drawable.app_defaultimg).resize(200, 200).centerCrop().into(holder.image);
			// The listener is set on every bind so that a recycled cell opens its current
			// position.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(),
							SeeImagesActivity.class);
					// Sends the whole URL list and the tapped position, so the viewer can page
					// through all attachments.
					intent.putExtra("KEY_IMG_URL",allSelectedPicture);
					intent.putExtra("KEY_ID", position);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one grid cell's views and is stored as the cell's tag for reuse.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}
}
