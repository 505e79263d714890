/*
 * Collects an approval opinion on an official document and sends it to the server. The opinion is
 * typed text plus optional pictures, optional next handlers ("add") and optional cc recipients
 * ("at"). initParams reads the intent extras and registers with EventBus. The two subscribers then
 * receive the picked picture paths and the chosen colleagues and store them in shared fields. The
 * right button first uploads any pictures, whose returned URLs land in pathList, then runs
 * reqAskforReason. That method builds the request, submits or updates the document, and on success
 * posts a DataChanged event and finishes.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.ApprovalResultEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.GroupSimpleInfo;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.officedoc.DpNode;
import com.zenvotra.common.http.officedoc.OfficialDocApprovalReasonReq;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.GalleryAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import library.xutils.HttpSyncListener;
import library.xutils.bussiness.upload.UploadManager;
import library.xutils.http.http.ResponseStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class OfficialDocApproveReasonActivity extends BaseTitleActivity {

	private EditText reasonEt;
	private ImageView addpeopleIv,atpeopleIv;
	private LinearLayout layout;
	private RecyclerView mRecyclerViewAdd;
	private RecyclerView mRecyclerViewAt;
	/**
	 * id and nodeId are passed to both the submit and update calls; submit (KEY_QUERY_TYPE)
	 * chooses between them; type keeps the kind of the last colleague selection.
	 */
	private String leaveId, result, id, nodeId ,submit, type;
	/**
	 * True when the KEY_RESULT extra is "no", which hides the add-people layout in setData.
	 */
	private boolean level;
	private List<GroupSimpleInfo.GroupUserInfo> mAddDatas,mAtDatas;
	/**
	 * Account ids parsed from the chosen users; both stay null until the first selection event,
	 * and a non-empty nextlist turns the result into HANDLING.
	 */
	private List<Long> nextlist,cclist;
	private GalleryAdapter galleryAdapterAdd,galleryAdapterAt;
	private GridAdapter gridAdapter;
	private GridView gridview;
	/**
	 * Rebuilt from allSelectedPicture on every confirm tap.
	 */
	private List<File> imgFile;
	/**
	 * Local paths of the picked pictures in display order; the grid shows one cell per entry plus
	 * the add cell.
	 */
	private ArrayList<String> allSelectedPicture = new ArrayList<String>();
	/**
	 * URLs returned by the upload; it starts empty, so when nothing was uploaded no attachments
	 * are built.
	 */
	private List<String> pathList;
	@Override
	public int centerLayoutId() {
		return R.layout.activity_official_approve_reason;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The ImageLoader singleton is set up here because GridAdapter relies on it for
		// thumbnails: a 100 * 1024 * 1024 = 104,857,600 byte disk cache capped at 300 files, with
		// LIFO so the most recently requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
												this)
												.threadPriority(Thread.NORM_PRIORITY - 2)
												.denyCacheImageMultipleSizesInMemory()
												.diskCacheFileNameGenerator(new Md5FileNameGenerator())
												.diskCacheSize(100 * 1024 * 1024)
												.diskCacheFileCount(300)
												.tasksProcessingOrder(QueueProcessingType.LIFO)
												.build();
		ImageLoader.getInstance().init(config);
	}
	@Override
	public void onCenterViewCreated(View rootView) {
		// The label starts as 完成 and switches to 分配 once next handlers are chosen.
		showRightBtn();
		setRightBtnTxt("完成");
		reasonEt = (EditText) findViewById(R.id.et_askfor_approve_reason);
		addpeopleIv = (ImageView) findViewById(R.id.official_add_people);
		atpeopleIv = (ImageView) findViewById(R.id.official_at_people);
		mRecyclerViewAdd = (RecyclerView)findViewById(R.id.recyclerview_horizontal_addpeople);
		mRecyclerViewAt = (RecyclerView)findViewById(R.id.recyclerview_horizontal_atpeople);
		layout = (LinearLayout) findViewById(R.id.layout_addpeople);
		gridview=(GridView)findViewById(R.id.gridview_add);
		// allSelectedPicture is initialised at its declaration, so the grid can render at once,
		// showing only the add cell.
		gridAdapter = new GridAdapter();
		gridview.setAdapter(gridAdapter);
		mAddDatas = new ArrayList<>();
		mAtDatas = new ArrayList<>();
		imgFile=new ArrayList<File>();
		pathList=new ArrayList<String>();
	}

	@Override
	public void initParams() {

		// The KEY_RESULT extra must be present, since equals is called on it; KEY_QUERY_TYPE must
		// be present too, because reqAskforReason calls equals on submit.
		leaveId = getIntent().getStringExtra("KEY_LEAVE_ID");
		result = getIntent().getStringExtra("KEY_TASK_RESULT");
		level = getIntent().getStringExtra("KEY_RESULT")
				.equals("no") ? true : false;
		id = getIntent().getStringExtra("id");
		nodeId=getIntent().getStringExtra("nodeId");
		submit = getIntent().getStringExtra("KEY_QUERY_TYPE");
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void setData() {
		layout.setVisibility(level ? View.GONE : View.VISIBLE);
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {
		// Debounces the button; a second tap inside the debounce window only shows a toast.
		if (!BtnClickUtils.isFastDoubleClick()) {
			showWaiting("正在处理您的审批意见");
			// Clearing first means repeated confirms do not pile up duplicate files.
			imgFile.clear();
			for(int i=0;i<allSelectedPicture.size();i++){
				imgFile.add(new File(allSelectedPicture.get(i)));
			}
			// With pictures, upload runs first and its onFinished starts the request; otherwise
			// the request goes straight to RESTUtil's executor.
			if(imgFile!=null&&!imgFile.isEmpty()){
				upload(imgFile);
			}else {
				RESTUtil.getRest().executeTask(mAskforReasonRunnable);
			}
		} else {
			ToastManager.getInstance(getContext()).show(
					"请勿重复提交！");
		}
	}

	@Override
	public void onOtherClick(View v) {
		// These first listeners open the selector with no preselection; the DataChanged handler
		// later replaces them with listeners that pass the current selection.
		if (v.getId() == addpeopleIv.getId()) {
			Intent intent = new Intent(getContext(), AddWorkMateActivity.class);
			intent.putExtra("KEY_QUERY_TYPE", "add");
			intent.putExtra("KEY_DATE", (Serializable)null);
			getContext().startActivity(intent);

		}else if (v.getId()==atpeopleIv.getId()){
			Intent intent = new Intent(getContext(), AddWorkMateActivity.class);
			intent.putExtra("KEY_QUERY_TYPE", "at");
			intent.putExtra("KEY_DATE", (Serializable)null);
			getContext().startActivity(intent);
		}
	}

	@Override
	public void setListener() {
		addpeopleIv.setOnClickListener(this);
		atpeopleIv.setOnClickListener(this);
	}

	/**
	 * Wrapped in a Runnable so that both rightClick and the upload callback can hand the request
	 * to RESTUtil's executor.
	 */
	Runnable mAskforReasonRunnable = new Runnable() {

		@Override
		public void run() {
			reqAskforReason();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public <T>void onEventMainThread(List<String> picturePaths) {
		if (picturePaths != null && !picturePaths.isEmpty()) {
			for (int i = 0; i < picturePaths.size(); i++) {
				allSelectedPicture.remove(picturePaths.get(i));
				allSelectedPicture.add(picturePaths.get(i));
			}
			gridview.setAdapter(gridAdapter);
		}
	}

	@Subscribe
	public void onEventMainThread(DataChanged<Bundle> event) {
		Bundle mBundle = event.getMsg();
		if (mBundle != null) {
			type=mBundle.getString("KEY_QUERY_TYPE");
			if (type!=null) {

				if (type.equals("add")) {
					mAddDatas = (List<GroupSimpleInfo.GroupUserInfo>) mBundle.getSerializable("KEY_DATE");
					// A fresh list each time, so a new selection replaces the previous ids rather
					// than appending to them.
					nextlist = new ArrayList<Long>();
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
					linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					mRecyclerViewAdd.setLayoutManager(linearLayoutManager);
					mRecyclerViewAdd.setVisibility(View.VISIBLE);
					galleryAdapterAdd = new GalleryAdapter(this,mAddDatas );
					mRecyclerViewAdd.setAdapter(galleryAdapterAdd);
					if (mAddDatas.size()==0){
						setRightBtnTxt("完成");
					}else{
						setRightBtnTxt("分配");
					}
					for (int i = 0; i < mAddDatas.size(); i++){
						// Account ids must be numeric strings, otherwise Long.parseLong throws
						// NumberFormatException.
						nextlist.add(Long.parseLong(mAddDatas.get(i).getAccountId()));
					}
					// Replaces the setListener click handling so that reopening the selector
					// passes the current selection back.
					addpeopleIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getContext(), AddWorkMateActivity.class);
							intent.putExtra("KEY_QUERY_TYPE", "add");
							intent.putExtra("KEY_DATE", (Serializable) mAddDatas);
							getContext().startActivity(intent);

						}
					});
				}else {
					mAtDatas = (List<GroupSimpleInfo.GroupUserInfo>) mBundle.getSerializable("KEY_DATE");
					cclist = new ArrayList<Long>();
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
					linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					mRecyclerViewAt.setLayoutManager(linearLayoutManager);
					mRecyclerViewAt.setVisibility(View.VISIBLE);
					galleryAdapterAt = new GalleryAdapter(this,mAtDatas );
					mRecyclerViewAt.setAdapter(galleryAdapterAt);
					for (int i = 0; i < mAtDatas.size(); i++){
						cclist.add(Long.parseLong(mAtDatas.get(i).getAccountId()));
					}
					atpeopleIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getContext(), AddWorkMateActivity.class);
							intent.putExtra("KEY_QUERY_TYPE", "at");
							intent.putExtra("KEY_DATE", (Serializable) mAtDatas);
							getContext().startActivity(intent);

						}
					});
				}
			}
		}
	}

	/**
	 * Uploads all files in one multi-upload with the cached access token; if no login is cached,
	 * nothing is uploaded and no request is sent.
	 */
	private void upload(List<File> uploadFile) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (mLoginResp != null) {
			UploadManager mUploadManager = new UploadManager(getContext(), null);
			mUploadManager.addNewSyncMultiUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener() {
				// 根据资源服务器返回内容判断是否成功
				@Override
				public boolean onResponse(ResponseStream stream) {
					// Counts as success only when the body parses to a non-empty list of paths,
					// which then replace pathList; an IOException leaves the result false.
					boolean result = false;
					try {
						String jsonString = stream.readString();
						List<String> paths = JsonUtil.jsonToList(jsonString);
						if(paths!=null&&!paths.isEmpty()){
							pathList=paths;
							result=true;
						}
					} catch (IOException e) {
					}
					return result;
				}
				// 当上传文件全部上传完毕以后调用
				@Override
				public void onFinished(Boolean response) {
					// Both outcomes go on to send the opinion; after a failure pathList keeps
					// whatever it held before.
					if (response) {
						RESTUtil.getRest().executeTask(mAskforReasonRunnable);
					} else {
						hideWaiting();
						ToastManager.getInstance(getContext()).show(
								"图片上传失败");
						RESTUtil.getRest().executeTask(mAskforReasonRunnable);
					}
				}
			});
		}

	}
	public String getFileName(String pathandname){

		// "dir/sub/pic.jpg" yields "pic.jpg"; a path without "/" yields null.
		int start=pathandname.lastIndexOf("/");
		if(start!=-1){
			return pathandname.substring(start+1);
		}else{
			return null;
		}

	}
	/**
	 * Runs on RESTUtil's executor, not on the UI thread, and needs a cached login; without one, no
	 * request is sent.
	 */
	private void reqAskforReason() {

		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (mLoginResp != null) {
			String reason = reasonEt.getText().toString().trim();
			int result=0;
			// HANDLING when next handlers were chosen, COMPLETED otherwise.
			if (nextlist!=null && !nextlist.isEmpty()){
				result = ApprovalResultEnum.HANDLING.value();
			}else{
				result=ApprovalResultEnum.COMPLETED.value();
			}
			OfficialDocApprovalReasonReq reasonReq = new OfficialDocApprovalReasonReq();
			reasonReq.setAdvice(reason);
			reasonReq.setResult(result);
			dpAttachments=new ArrayList<DpNode.DpAttachment>();
			// Each uploaded URL becomes an attachment of type 1, named after its last path
			// segment.
			for(int i=0;i<pathList.size();i++){
				DpNode.DpAttachment dpAttachment=new DpNode.DpAttachment();
				dpAttachment.setAttachermentUrl(pathList.get(i));
				dpAttachment.setAttachermentName(getFileName(pathList.get(i)));
				dpAttachment.setAttachermentType(1);
				dpAttachments.add(dpAttachment);

			}
			if (dpAttachments.isEmpty() && dpAttachments == null){
				reasonReq.setAttachment(null);
			}else{
				reasonReq.setAttachment(dpAttachments);
			}
			// cc and next are still null here if the user never opened the matching selector.
			reasonReq.setCc(cclist);
			reasonReq.setNext(nextlist);
			RESTService mRestService = RESTUtil.getRest()
					.getAskForService("dp");

			Call<ResultResp> mCall;
			// "submit" calls submitOfficialDoc; any other value calls updateOfficialDoc.
			if (submit.equals("submit")) {
				mCall = mRestService.submitOfficialDoc(id,nodeId, reasonReq,
						mLoginResp.getAccessToken());
			} else {
				mCall = mRestService.updateOfficialDoc(id,nodeId, reasonReq,
						mLoginResp.getAccessToken());
			}
			// The callback posts the outcome, and hideWaiting runs on the success, error and
			// failure paths alike.
			mCall.enqueue(new retrofit.Callback<ResultResp>() {

				@Override
				public void onResponse(Response<ResultResp> response,
									   Retrofit retrofitClient) {
					if (response.isSuccess()) {
						ResultResp mResultResp = response.body();
						// Only a body whose isResult is true shows the toast, notifies subscribers
						// and closes the screen; otherwise the screen stays open.
						if (mResultResp != null && mResultResp.isResult()) {
							ToastManager.getInstance(getContext()).show(
									getResources().getString(
											R.string.feedback_sucess));
							EventBus.getDefault().post(initEventData());
							OfficialDocApproveReasonActivity.this.finish();
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());

					}
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					ToastManager.getInstance(getContext()).show(
							getResources().getString(R.string.feedback_failed));
					LogUtils.d(throwable.getLocalizedMessage());
					hideWaiting();
				}
			});
		}

	}
	private DataChanged<Bundle> initEventData() {
	
		// Subscribers receive KEY_TASK_RESULT set to true as the signal that the approval went
		// through.
		Bundle mBundle = new Bundle();

		mBundle.putBoolean("KEY_TASK_RESULT", true);
		return new DataChanged<Bundle>(mBundle);
	}
	/**
	 * Caches the picture view and delete button of a recycled grid cell.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}

	/**
	 * Cells 0 to n-1 show picked pictures and cell n, where n is allSelectedPicture.size(), is the
	 * add-photo button.
	 */
	class GridAdapter extends BaseAdapter {
		public LayoutInflater layoutInflater;

		public GridAdapter() {
			layoutInflater = LayoutInflater.from(OfficialDocApproveReasonActivity.this.getContext());
		}

		@Override
		public int getCount() {
			// one extra cell for the add-photo button
			return allSelectedPicture.size() +1;
		}

		@Override
		public Object getItem(int position) {

			// The position itself serves as both item and id.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder =new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.childgrid_item, null);
				holder.image=(ImageView) convertView.findViewById(R.id.child_iv);
				holder.btn = (Button)convertView.findViewById(R.id.child_delete);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// The trailing cell shows the add icon, hides the delete button and opens the picker;
			// when it sits at position 8, that is with eight pictures picked, its image is hidden.
			if (position ==allSelectedPicture.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						OfficialDocApproveReasonActivity.this.getContext().getResources(), R.drawable.official_add_photo));
				holder.btn.setVisibility(View.GONE);
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectClick();
					}
				});
				if (position == 8) {
					holder.image.setVisibility(View.GONE);
				}
			}else{
				// A recycled view may have been the add cell, so its visibility is restored and
				// its click listener cleared.
				holder.image.setVisibility(View.VISIBLE);
				holder.btn.setVisibility(View.VISIBLE);
				holder.image.setOnClickListener(null);
				ImageLoader.getInstance().displayImage("file://"+allSelectedPicture.get(position), holder.image);
				holder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The captured position identifies which picture to drop; the grid is then
						// refreshed so later positions shift down.
						imgFile.remove(allSelectedPicture.get(position));
						allSelectedPicture.remove(position);
						gridAdapter.notifyDataSetChanged();
					}
				});
			}

			return convertView;
		}
	}
	private List<DpNode.DpAttachment> dpAttachments;
	/**
	 * Opens the picture picker popup anchored to the window's decor view and passes it the current
	 * number of picked pictures.
	 */
	private void selectClick (){
		SelectPicturePopupWindow menuWindow = new SelectPicturePopupWindow(
				getContext());
		menuWindow.show(getWindow().getDecorView());
		menuWindow.setNum(allSelectedPicture.size());
	}
}
