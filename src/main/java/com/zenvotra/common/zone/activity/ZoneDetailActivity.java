/*
 * Shows one post in detail, with a header for the author, text, images, like and view counts and
 * liker avatars, a paged list of comments under it, and an input bar with an emoji panel for
 * adding comments. The post comes in through the intent and is shown at once, then reqDetail
 * fetches the server's copy on RESTUtil's executor and replaces mInfo; when that copy reports
 * likes or comments, it queues the first page of likers (5) and of comments (10). The shared
 * fields mInfo, page and view carry state between these Retrofit callbacks. Liking, commenting and
 * deleting a comment each re-queue one of the same list requests, so the header counts and lists
 * are refreshed from their results. Deleting the post sends no request from here: it posts an
 * EventBus event carrying the post and closes the screen.
 */
package com.zenvotra.common.zone.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.zone.AddComment;
import com.zenvotra.common.http.zone.ZoneComments;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.http.zone.ZoneZanList;
import com.zenvotra.common.http.zone.ZoneZanResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.common.zone.adapter.PostAdapter;
import com.zenvotra.common.zone.adapter.ZansAvaterGalleryAdapter;
import com.zenvotra.common.zone.emotion.EmotionMainFragment;
import com.zenvotra.common.zone.refresh.RefreshListView;
import com.zenvotra.common.zone.utils.ImageFetcher;
import com.zenvotra.common.zone.utils.NoScrollGridView;
import com.zenvotra.common.zone.utils.ZoneShowPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements IHListViewListener so that pull-to-refresh calls onRefresh and pull-up calls
 * onLoadMore.
 */
public class ZoneDetailActivity extends BaseTitleActivity implements RefreshListView.IHListViewListener {

	/**
	 * Action the ActionClickReceiver listens for; a matching broadcast puts the input bar into
	 * reply mode by setting its hint.
	 */
	public static final String POST_RECEIVED_ACTION = "post_comment_action";

	private EditText mEditInput;

	private PostAdapter mCommentListAdapter;

	private RefreshListView mListView;
	private View headView;
	private InputMethodManager mInputManager;
	private ClipboardManager myClipboard;

	private TextView mSendTv;

	private LoginResp mLoginResp;
	private ZoneSchoolList mInfo;

	private ActionClickReceiver mActionClickReceiver;
	private ViewHeadHolder mHolder;

	/**
	 * Backing list for GridAdapter, which reads this field directly on every call, so it must be
	 * non-null before the grid asks for a count; updateHeadView first sets it to an empty list and
	 * then to the post's images.
	 */
	private List<ZoneSchoolList.zoneImages> ImagesData;

	private RelativeLayout noCommentlayout;
	private ImageFetcher mImageFetcher;
	private ZansAvaterGalleryAdapter galleryAdapterAt;
	private GridAdapter gridAdapter;
	private EmotionMainFragment emotionMainFragment;
	private ImageView emojiconIv;
	/**
	 * Sent as an argument of getZoneDetail: it starts at 1 and becomes 0 after the first detail
	 * response with a body, so later refreshes in this activity send 0.
	 */
	private int view = 1;
	/**
	 * Set in onCenterViewCreated from the client type; it picks the drawables, text colours and
	 * analytics event names used everywhere else.
	 */
	private boolean isStudentType;

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {
		selectClick();
	}

	/**
	 * The post's author gets a two-option menu (copy or delete the post); anyone else gets a
	 * copy-only menu.
	 */
	private void selectClick() {
		if (mLoginResp.getAccountId().equals(mInfo.getUserId())) {
			selectClick(mInfo.getTimelineId(), mInfo.getContent(), mInfo);
		} else {
			selectClick(mInfo.getContent());
		}
	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void initParams() {
		// Paired with the unregister in onDestroy; EventBus requires the class to have a
		// @Subscribe method, and OnEventMainThread provides it.
		EventBus.getDefault().register(this);
		mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// mInfo starts as the post passed under "zoneAll", so the header has data before reqDetail
		// replaces it with the server's copy.
		mInfo = (ZoneSchoolList) getIntent().getSerializableExtra("zoneAll");
	}

	/**
	 * 加载网络数据的线程
	 */
	Runnable mreqDetailRunnable = new Runnable() {
		@Override
		public void run() {
			reqDetail();
		}
	};
	/**
	 * Current comment page, starting at 1. onRefresh and a successful addNewComment reset it, and
	 * onLoadMore increments it. reqCommentList's callback reads this field, not its own argument,
	 * to decide between replacing and appending and whether more pages remain.
	 */
	private int page = 1;

	@Override
	public void setData() {
		// Needs mEditInput from onCenterViewCreated. Since onRefresh also calls setData,
		// pull-to-refresh discards any draft comment.
		mEditInput.setText("");
		RESTUtil.getRest().executeTask(mreqDetailRunnable);
		// The dialog is hidden in reqDetail's callback on a body, an empty body or a network
		// failure; on an unsuccessful status the activity finishes instead.
		showWaiting(getString(R.string.loading));
		if (isStudentType) {
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_VIEWDETAIL.name(),
					UMengDataDistribution.ES_STU_SDAY_VIEWDETAIL.value());
		} else {
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_VIEWDETAIL.name(),
					UMengDataDistribution.ES_SDAY_VIEWDETAIL.value());
		}
	}

	@Override
	public void setListener() {
		mSendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores rapid repeat taps so one comment is not submitted twice.
				if (BtnClickUtils.isFastDoubleClick()) {
					return;
				}
				// Trimmed first, so input made only of spaces counts as empty and only shows the
				// toast.
				String content = mEditInput.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastManager.getInstance(getContext())
							.show(getString(R.string.commentnotempty));
				} else {
					//提交数据
					addNewComment(content);
					//重置emotionMainFragment
					emotionMainFragment.hideEmotionLayout();
				}
			}
		});
		mEditInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Tapping the input puts the emoji toggle icon back to the same drawable set in
				// onCenterViewCreated.
				emojiconIv.setImageResource(isStudentType ? R.drawable.zone_biaoqing_student : R.drawable.zone_biaoqing);
			}
		});


		//评论列表的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				List<ZoneComments> commentList = mCommentListAdapter.getmListComment();
				// Positions include the two header rows. For example, i = 2 maps to comment 0,
				// while i = 0 or 1 (headers) and any i past the last comment return without a
				// menu.
				if (i - 2 < 0 || i - 2 >= commentList.size()) {
					return;
				}
				if (mInfo.getUserId().equals(mLoginResp.getAccountId()) ||
						commentList.get
								(i - 2).getUserId().equals(mLoginResp
								.getAccountId())) {//减2是因为列表头占掉了两个位置；自己的评论或自己主贴下的评论可以删除
					selectClick(mInfo.getTimelineId(), commentList.get(i - 2)
							.getCommentId(), i - 2);
				}
			}
		});
	}

	@Override
	public int centerLayoutId() {
		return R.layout.post_info_activity;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideRight();
		showRightImg();
		// Everything that styles the screen or picks analytics names by client type reads this
		// flag, so it is computed before the views are styled and before init runs.
		isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
		setRightImgResource(isStudentType ? R.drawable.zone_data_more_student : R.drawable.zone_data_more);
		mEditInput = (EditText) findViewById(R.id.post_comment_input);
		mSendTv = (TextView) findViewById(R.id.post_input_send);
		mListView = (RefreshListView) findViewById(R.id.centerlist);
		emojiconIv = (ImageView) findViewById(R.id.emojicon_iv);
		noCommentlayout = (RelativeLayout) findViewById(R.id.rllyt_no_comments);
		mSendTv.setTextColor(isStudentType ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.text_color_01));
		emojiconIv.setImageResource(isStudentType ? R.drawable.zone_biaoqing_student : R.drawable.zone_biaoqing);
		// init depends on the views found above: the list, the input, the emoji icon and the
		// no-comment layout.
		init();
	}

	/**
	 * 初始化各组件
	 */
	private void init() {
		// Load-more stays off until reqCommentList finds that the total is larger than what has
		// been loaded.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setHListViewListener(this);
		mImageFetcher = new ImageFetcher(this, 800);
		mImageFetcher.setLoadingImage(R.drawable.pic_moren);
		mInputManager = (InputMethodManager) getSystemService(Context
				.INPUT_METHOD_SERVICE);
		myClipboard = (ClipboardManager) getContext().getSystemService(CLIPBOARD_SERVICE);

		// Focuses the comment box and asks for the keyboard as soon as the screen is built.
		mEditInput.setFocusable(true);
		mEditInput.setFocusableInTouchMode(true);
		mEditInput.requestFocus();
		mInputManager.showSoftInput(mEditInput, 0);

		// The order matters: initEmotionMainFragment needs mEditInput and emojiconIv,
		// initZanUserAvatarView needs mHolder from initHeadView, and initCommentView adds the
		// header view built by initHeadView.
		registerMessageReceiver();
		initEmotionMainFragment();
		initHeadView();
		initZanUserAvatarView();
		initCommentView();
	}

	/**
	 * 初始化表情布局
	 */
	public void initEmotionMainFragment() {
		//构建传递参数
		Bundle bundle = new Bundle();
		//绑定主内容编辑框
		bundle.putBoolean("bind_to_edittext", false);
		//隐藏控件
		bundle.putBoolean("hide bar's editText and btn", true);
		//替换fragment
		emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
		// The fragment is bound to mEditInput and toggled through emojiconIv; the Bundle flags are
		// read by the fragment itself.
		emotionMainFragment.bindToContentView(mEditInput);
		emotionMainFragment.bindShowView(emojiconIv);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Puts the emoji fragment into the fl_emotionview_main container of this layout.
		transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
		// The fragment is not put on the back stack.
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Back is offered to the emoji fragment first; when isInterceptBackPress returns true, the
		// activity stays open.
		if (!emotionMainFragment.isInterceptBackPress()) {
			super.onBackPressed();
		}
	}

	/**
	 * 引用继承layout,初始化表情view,数据view
	 */
	private void initHeadView() {
		// Inflated without a parent; initCommentView later attaches it as the list header, so it
		// scrolls with the comments.
		headView = getLayoutInflater().inflate(R.layout.post_info_item, null);
		mHolder = new ViewHeadHolder();

		//头像区域
		mHolder.mPostHeadIv =
				(CircleImageView) headView.findViewById(R.id.post_info_head);
		mHolder.mPostNameTv =
				(TextView) headView.findViewById(R.id.post_info_username);
		mHolder.mUserSexIv = (ImageView) headView.findViewById(R.id.post_user_sex);
		mHolder.mPostTimeTv =
				(TextView) headView.findViewById(R.id.post_addtime);
		mHolder.mPostClassTv = (TextView) headView.findViewById(R.id.tv_zone_item_class);
		mHolder.mPostHotTv = (TextView) headView.findViewById(R.id.tv_zone_item_hot);
		mHolder.mPostTop = (TextView) headView.findViewById(R.id.tv_zone_item_top);

		//内容区域
		mHolder.mPostContent = (TextView) headView.findViewById(R.id.post_info_item_content);

		//内容图片
		mHolder.mPostList = (NoScrollGridView) headView.findViewById(R.id.gridview_detial);

		//点赞浏览区域
		mHolder.mLayoutCollect = (TextView) headView.findViewById(R.id.tv_zone_item_collection);
		mHolder.mCollectTag = (ImageView) headView.findViewById(R.id.iv_zone_item_collection);
		mHolder.mLikeTag = (ImageView) headView.findViewById(R.id.iv_zone_item_like);
		mHolder.mLayoutLike = (TextView) headView.findViewById(R.id.tv_zone_item_like);
		mHolder.mLayoutComment = (TextView) headView.findViewById(R.id.tv_zone_item_comment);
		//评论区域
		mHolder.mPostNum =
				(TextView) headView.findViewById(R.id.post_info_item_num);

		//底部
		mHolder.mPostBottomLayout = (LinearLayout) headView.findViewById(R.id.post_info_share_layout);

		mHolder.mRvAt = (RecyclerView) headView.findViewById(R.id.rv_horizontal_zans);

		//点击用户头像的事件
		mHolder.mPostHeadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Anonymous posts open no profile. Otherwise both branches open
				// ZoneUserListActivity with the author's id, and only the title differs: the "my
				// zone" string for the user's own post, or the nickname plus "的主页".
				if (mInfo.isAnonymous()) {
					ToastManager.getInstance(getContext())
							.show("无法查看匿名用户动态！");
				} else {
					if (!mLoginResp.getAccountId()
							.equals(mInfo.getUserId())) {
						Intent intent = new Intent(getContext(), ZoneUserListActivity.class);
						intent.putExtra("KEY_TITLE", mInfo.getNickname() +
								"的主页");
						intent.putExtra("KEY_ID", mInfo.getUserId());
						getContext().startActivity(intent);

					} else {
						Intent intent = new Intent(getContext(), ZoneUserListActivity.class);
						intent.putExtra("KEY_TITLE", getString(R.string
								.myzone));
						intent.putExtra("KEY_ID", mInfo.getUserId());
						getContext().startActivity(intent);
					}
				}
			}
		});
		mHolder.mCollectTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the post does not allow likes, only a toast is shown, and no request or
				// analytics event is sent.
				if (!mInfo.isCanZan()) {
					ToastManager.getInstance(getContext()).show(
							getString(R.string.cannotzan));
				} else {
					// Disables the like icon for 2000 ms to limit repeated like and unlike
					// requests; the Handler is created on the UI thread that runs this click.
					mHolder.mCollectTag.setEnabled(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mHolder.mCollectTag.setEnabled(true);
						}
					}, 2000);

					// Both the resource id and the timeline id are the post's id.
					ZoneZanResp resp = new ZoneZanResp();
					resp.setResId(mInfo.getTimelineId());
					resp.setTimelineId(mInfo.getTimelineId());
					resp.setType(1);
					// The icon is switched at once, while isTouchZan changes only when Zan or
					// DeleteZan gets a body back, and those calls then reload the likers.
					if (!mInfo.isTouchZan()) {
						Zan(mInfo.getTimelineId(), resp);
						mHolder.mCollectTag.setBackgroundResource(R.drawable.collection_press);
					} else {
						DeleteZan(mInfo.getTimelineId());
						mHolder.mCollectTag.setBackgroundResource(R.drawable.collection_icon);
					}

					if (isStudentType) {
						EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_PRAISE.name(),
								UMengDataDistribution.ES_STU_SDAY_PRAISE.value());
					} else {
						EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_PRAISE.name(),
								UMengDataDistribution.ES_SDAY_PRAISE.value());
					}
				}
			}
		});

		//先隐藏掉这两个标签
		mHolder.mPostTop.setVisibility(View.GONE);
		// Hidden until updateHeadView shows them from the post's top and hot flags.
		mHolder.mPostHotTv.setVisibility(View.GONE);
	}

	/**
	 * 初始化评论区域的view
	 */
	private void initCommentView() {

		// The header is added before setAdapter, so it sits above the comments and takes list
		// positions, which the item click listener allows for.
		mListView.addHeaderView(headView);
		// Starts empty; updateCommentView fills it or replaces it.
		mCommentListAdapter = new PostAdapter(getContext(), new LinkedList<>());
		mListView.setAdapter(mCommentListAdapter);

	}

	/**
	 * 更新点赞，留言，浏览数据
	 */
	private void updateZanCommentViewedView() {
		// The counts are strings kept in mInfo, so values already capped, such as "999+", are
		// shown as they are.
		mHolder.mLayoutCollect.setText(mInfo.getZanNum());
		mHolder.mLayoutComment.setText(mInfo.getCommentNum());
		mHolder.mLayoutLike.setText(mInfo.getViewNum());
	}

	/**
	 * 更新分享的详细信息
	 */
	private void updateHeadView() {
		// With no post, the header is left as it was.
		if (mInfo != null) {
			EaseUserUtils.setUserWebAvatar(getContext(), mInfo.getAvatar
					(), mHolder.mPostHeadIv);

			//判断是否没留言
			noCommentlayout.setVisibility(mInfo.getCommentNum().equals("0") ? View.VISIBLE : View.GONE);

			mHolder.mPostNameTv.setText
					(mInfo.getNickname());
			//用户性别
			mHolder.mUserSexIv.setVisibility(mInfo.isAnonymous() ? View.GONE : View.VISIBLE);
			// A sex value of 1 picks the male icon; every other value picks the other icon.
			mHolder.mUserSexIv.setImageResource(mInfo.getSex() == 1 ? R.drawable.sex_male :
					R.drawable.sex_formale);

			//是否置顶
			mHolder.mPostTop.setVisibility(mInfo.getTop() == 1 ? View.VISIBLE : View.GONE);
			//是否热门
			mHolder.mPostHotTv.setVisibility(mInfo.getHot() == 1 ? View.VISIBLE : View.GONE);

			mHolder.mPostContent.setVisibility(!TextUtils.isEmpty(mInfo.getContent()) ?
					View.VISIBLE : View.GONE);
			mHolder.mPostNum.setVisibility(mInfo.getCommentNum().equals(
					"0") ? View.GONE : View.VISIBLE);

			// Each call makes a fresh adapter over an empty list, so the grid shows nothing until
			// the images are assigned below.
			ImagesData = new ArrayList<>();
			gridAdapter = new GridAdapter();
			mHolder.mPostList.setAdapter(gridAdapter);

			//更新设置点赞
			mHolder.mCollectTag.setBackgroundResource(mInfo.isTouchZan() ? R.drawable.collection_press : R.drawable.collection_icon);


			mHolder.mPostClassTv.setText(mInfo.getComeFrom());

			mHolder.mPostTimeTv
					.setText(mInfo.getPostTime());
			mHolder.mPostContent.setText(EaseSmileUtils.getSmiledText(getContext(), mInfo.getContent
					()));
			updateZanCommentViewedView();

			mHolder.mPostNum.setText("全部评论 (" + mInfo.getCommentNum() + ")");

			mHolder.mPostNameTv.setTextColor(isStudentType ? getResources()
					.getColor(R.color
							.student_style_green) : getResources()
					.getColor(R.color
							.text_color_01));
			mHolder.mPostNum.setTextColor(isStudentType ? getResources()
					.getColor(R.color
							.student_style_green) : getResources()
					.getColor(R.color
							.text_color_01));


			// One image gives 2 columns, and GridAdapter then uses the larger cell and the
			// full-size URL. For example, 4 images give 3 columns of thumbnails.
			if (mInfo.getImages().size() > 0) {
				mHolder.mPostList.setVisibility(View.VISIBLE);
				if (mInfo.getImages().size() == 1) {
					mHolder.mPostList.setNumColumns(2);
				} else {
					mHolder.mPostList.setNumColumns(3);
				}
				// ImagesData now refers to the model's own list, which GridAdapter also hands to
				// the image viewer.
				ImagesData = mInfo.getImages();
				gridAdapter.notifyDataSetChanged();


			} else {
				mHolder.mPostList.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 初始化点赞头像
	 */
	public void initZanUserAvatarView() {
		//水平放置
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// Liker avatars are laid out in one horizontal row inside the header.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mHolder.mRvAt.setLayoutManager(linearLayoutManager);
		galleryAdapterAt = new ZansAvaterGalleryAdapter(this, new LinkedList<ZoneZanList>());
		mHolder.mRvAt.setAdapter(galleryAdapterAt);
		galleryAdapterAt.setOnItemClickLitener(new ZansAvaterGalleryAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Position 5 can only be the "more" entry that addMoreUserInfo appends after five
				// likers (ZanRunnable asks for 5), so it opens the full liker list; positions 0 to
				// 4 open that user's page.
				if (position == 5) {
					skipToActivity(ZoneZansActivity.class, "KEY_ID", mInfo
							.getTimelineId());
				} else {
                    List<ZoneZanList> zanUserList = galleryAdapterAt.getmDatas();
                    Intent intent = new Intent(getContext(), ZoneUserListActivity.class);
                    intent.putExtra("KEY_TITLE", zanUserList.get(position)
                            .getNickname
                                    () +
                            "的主页");
                    intent.putExtra("KEY_ID", zanUserList.get(position).getUserId
                            ());
                    getContext().startActivity(intent);
				}
			}
		});
	}

	/**
	 * 注册回复评论的广播
	 */
	public void registerMessageReceiver() {
		mActionClickReceiver = new ActionClickReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(POST_RECEIVED_ACTION);
		registerReceiver(mActionClickReceiver, filter);
	}

	@Override
	public void onRefresh() {
		// Stops the spinner at once and reloads the whole post through setData, which then
		// refetches the likers and the first comment page.
		mListView.stopRefresh();
		page = 1;
		setData();
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request. For example, the first pull-up after a refresh
		// asks for page 2 of size 10.
		mListView.stopLoadMore();
		page++;
		RESTUtil.getRest().executeTask(new CommentsRunnable(page, 10));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerMessageReceiver in init.
		unregisterReceiver(mActionClickReceiver);
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Captures the page number and size so that reqCommentList can run on RESTUtil's executor.
	 */
	private class CommentsRunnable implements Runnable {

		private int nextPage;
		private int pageSize;

		private CommentsRunnable(int nextPage, int pageSize) {
			this.nextPage = nextPage;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqCommentList(nextPage, pageSize);
		}
	}

	/**
	 * Same pattern as CommentsRunnable, for the liker list.
	 */
	private class ZanRunnable implements Runnable {

		private int nextPage;
		private int pageSize;

		private ZanRunnable(int nextPage, int pageSize) {
			this.nextPage = nextPage;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqZanList(nextPage, pageSize);
		}
	}

	private void reqDetail() {

		// With no cached login, no request is made.
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
			Call<ZoneSchoolList> mCall = mRestService.getZoneDetail(mInfo.getTimelineId(), 1, view,
					mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<ZoneSchoolList>() {
				@Override
				public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						ZoneSchoolList mListResp = response.body();
						if (mListResp != null) {
							mInfo = mListResp;
							// From here on, getZoneDetail is sent 0 instead of 1.
							view = 0;
							updateHeadView();
							// Likers are requested only when the count is not exactly "0", and
							// only the first 5, which fill the avatar row.
							if (!mInfo.getZanNum().equals("0")) {
								//请求赞数据
								RESTUtil.getRest().executeTask(new ZanRunnable(1, 5));
							}
							// The first 10 comments are requested only when the count is not "0";
							// in the callback, page == 1 after a refresh makes the list be
							// replaced.
							if (!mInfo.getCommentNum().equals("0")) {
								//请求评论数据
								RESTUtil.getRest().executeTask(new CommentsRunnable(1, 10));
							}
							// The waiting dialog is hidden here once a body has arrived, and also
							// for an empty body or a network failure.
							hideWaiting();

						} else {
							hideWaiting();
						}
					} else {
						// An unsuccessful status is reported through ErrorParseHelper, and the
						// screen closes.
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
						finish();
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					hideWaiting();
					ToastManager.getInstance(getContext()).show(
							getString(R.string.zonereqfailed));
				}
			});
		}
	}

	/**
	 * Changes the list it is given: with 5 or more rows, it appends a placeholder whose avatar is
	 * "more". For example, 5 likers become 6 entries, with the placeholder at index 5.
	 */
	private void addMoreUserInfo(List<ZoneZanList> zanList) {
		if (zanList.size() >= 5) {
			ZoneZanList moreEntry = new ZoneZanList();
			moreEntry.setAvatar("more");
			zanList.add(moreEntry);
		}
	}

	private void updateZanUserAvatarView(List<ZoneZanList> zanList) {
		addMoreUserInfo(zanList);
		galleryAdapterAt.setmDatas(zanList);
		galleryAdapterAt.notifyDataSetChanged();
	}

	/**
	 * 获取赞的列表
	 */
	private void reqZanList(int nextPage, int pageSize) {

		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
			Call<ListResp<ZoneZanList>> mCall = mRestService.getZoneZanList(mInfo.getTimelineId(),
					nextPage, pageSize, mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<ListResp<ZoneZanList>>() {
				@Override
				public void onResponse(Response<ListResp<ZoneZanList>> response, Retrofit
						retrofit) {
					if (response.isSuccess()) {
						ListResp<ZoneZanList> mListResp = response.body();

						if (mListResp != null) {
							// Totals of 1000 or more are shown as "999+". For example, 1000
							// becomes "999+" and 999 stays "999".
							if (mListResp.getTotal() >= 1000) {
								mInfo.setZanNum("999+");
							} else {
								mInfo.setZanNum(String.valueOf(mListResp.getTotal()));
							}
							updateZanCommentViewedView();
							// The rows, plus any placeholder, replace the adapter's data.
							updateZanUserAvatarView(mListResp.getRows());

						}

					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					ToastManager.getInstance(getContext()).show(
							getString(R.string.zanlistreqfailed));
				}
			});
		}
	}

	/**
	 * 更新评论页面显示
	 */
	private void updateCommentView(List<ZoneComments> commentList, int total, Boolean
			dropOldData) {
		// Same cap as for likes, so a total of 2000 also shows as "999+".
		if (total >= 1000) {
			mInfo.setCommentNum("999+");
		} else {
			mInfo.setCommentNum(String.valueOf(total));
		}

		updateZanCommentViewedView();

		// true replaces the adapter's list (the first page, or after a delete); false appends a
		// later page to the existing list.
		if (dropOldData) {
			mCommentListAdapter.setmListComment(commentList);
		} else {
			mCommentListAdapter.getmListComment().addAll(commentList);
		}
		mHolder.mPostNum.setText("全部评论 (" + mInfo
				.getCommentNum() + ")");
		// The comment count header and the empty-state layout are both driven by the total, not by
		// how many rows are loaded.
		mHolder.mPostNum.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
		noCommentlayout.setVisibility(total > 0 ? View.GONE : View.VISIBLE);
		mCommentListAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取评论列表
	 */
	private void reqCommentList(int nextPage, int pageSize) {

		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
			Call<ListResp<ZoneComments>> mCall = mRestService.getCommentsList(mInfo
							.getTimelineId(),
					nextPage, pageSize, mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<ListResp<ZoneComments>>() {
				@Override
				public void onResponse(Response<ListResp<ZoneComments>> response, Retrofit
						retrofit) {
					if (response.isSuccess()) {
						ListResp<ZoneComments> mListResp = response.body();

						if (mListResp != null) {
							int total = mListResp.getTotal();
							// Uses the page field. For example, with a total of 25 and a size of
							// 10, page 1 gives 25 > 10 and load-more is on, while page 3 gives 25
							// > 30 and it is off.
							if (total > page * pageSize) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
							updateCommentView(mListResp.getRows(), total, page == 1);
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					ToastManager.getInstance(getContext()).show(
							getString(R.string.commentlistreqfailed));
				}
			});
		}
	}

	/**
	 * 赞
	 */
	private void Zan(String id, ZoneZanResp resp) {

		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
			Call<ResultResp> mCall = mRestService.Zan(id, resp,
					mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<ResultResp>() {
				@Override
				public void onResponse(Response<ResultResp> response, Retrofit
						retrofit) {
					// Success is judged by a non-null body rather than by the status; it marks the
					// post as liked and reloads the first 5 likers, which also updates the like
					// count.
					ResultResp mResultResp = response.body();

					if (mResultResp != null) {
						mInfo.setTouchZan(true);
						RESTUtil.getRest().executeTask(new ZanRunnable(1, 5));
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					ToastManager.getInstance(getContext()).show(
							getString(R.string.zanfailed));
					LogUtils.e("onFailure " + throwable
							.getLocalizedMessage());
				}
			});
		}

	}

	/**
	 * 取消赞
	 */
	private void DeleteZan(String id) {

		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
			// The post id is passed for both parameters.
			Call<ResultResp> mCall = mRestService.DeleteZan(id, id,
					mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<ResultResp>() {
				@Override
				public void onResponse(Response<ResultResp> response, Retrofit
						retrofit) {
					ResultResp mResultResp = response.body();

					if (mResultResp != null) {
						mInfo.setTouchZan(false);
						RESTUtil.getRest().executeTask(new ZanRunnable(1, 5));
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					ToastManager.getInstance(getContext()).show(
							getString(R.string.delzanfailed));
					LogUtils.e("onFailure " + throwable
							.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * 添加一个评论
	 */
	private void addNewComment(String content) {
		if (mLoginResp != null) {
			AddComment comment = new AddComment();
			comment.setTimelineId(mInfo.getTimelineId());
			comment.setContent
					(content);
			comment.setUserId(mLoginResp.getAccountId());

			RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
			Call<IdResp> call = mRestService.addComments(mInfo
					.getTimelineId(), comment, mLoginResp.getAccessToken());
			call.enqueue(new retrofit.Callback<IdResp>() {
				@Override
				public void onResponse(Response<IdResp> response, Retrofit retrofit1) {
					if (response.isSuccess()) {
						if (response.isSuccess()) {
							mEditInput.setText("");
							// Resetting page to 1 makes the comment callback replace the list with
							// the first 10, so the new comment appears at the top of a fresh list.
							page = 1;
							RESTUtil.getRest().executeTask(new CommentsRunnable(1, 10));
							if (isStudentType) {
								EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_COMMENT.name(),
										UMengDataDistribution.ES_STU_SDAY_COMMENT.value());
							} else {
								EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_COMMENT.name(),
										UMengDataDistribution.ES_SDAY_COMMENT.value());
							}

						} else {
							ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					hideWaiting();
					ToastManager.getInstance(getContext()).show(
							getString(R.string.commentfailed));
					LogUtils.e("onFailure " + throwable.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * 删除自己的帖子
	 */
	private void DeleteZone(String id, ZoneSchoolList infos) {

		// No request is sent here: the event carries the post with the ZONE_DELETE message to its
		// subscribers, and the screen then closes.
		EventBus.getDefault().post(initEventData(infos));
		finish();
	}

	/**
	 * 删除评论
	 */
	private void DeleteZoneComment(String timelineId,
	                               String commentId,
	                               int position) {

		// Reads the cached login again into a local that hides the field of the same name.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp
				.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
			Call<ResultResp> mCall = mRestService.DeleteZoneComment(timelineId,
					commentId, mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<ResultResp>() {
				@Override
				public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
					ResultResp mResultResp = response.body();

					if (mResultResp != null) {

						// The list and count change only when the server reports a result of true.
						if (mResultResp.isResult()) {
							ToastManager.getInstance(getContext()).show(
									(getString(R.string.delsuccess)));
							// The count is worked out from the shown text. For example, "12" gives
							// 11, while "999+" cannot be parsed, so 2000 is used, which
							// updateCommentView shows as "999+" again.
							int totalCommentNum = 2000;
							if (!mInfo.getCommentNum().contains("+")) {//不包含
								totalCommentNum = Integer.valueOf(mInfo
										.getCommentNum()) -
										1;
							}
							List<ZoneComments> commentList =
									mCommentListAdapter
											.getmListComment();
							// Removes by the adapter position captured when the menu was opened,
							// then passes the same list back with dropOldData set to true.
							commentList.remove(position);

							updateCommentView(commentList, totalCommentNum, true);
							if (isStudentType) {
								EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_DELETECOMMENT.name(),
										UMengDataDistribution.ES_STU_SDAY_DELETECOMMENT.value());
							} else {
								EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_DELETECOMMENT.name(),
										UMengDataDistribution.ES_SDAY_DELETECOMMENT.value());
							}
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					ToastManager.getInstance(getContext()).show(
							getString(R.string.zonedelfailed));
					LogUtils.e("onFailure " + throwable
							.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * 自己的帖子：复制或删除
	 */
	private void selectClick(String id, String content, ZoneSchoolList info) {
		// The first option copies the post's text to the clipboard, and the second sends the
		// delete event for the post through DeleteZone.
		ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(getContext()) {
			@Override
			public void chooseOne() {
				super.chooseOne();
				ClipData myClip = ClipData.newPlainText("text", content);
				myClipboard.setPrimaryClip(myClip);
				ToastManager.getInstance(getContext()).show(getString(R.string.copytoboard));
			}

			@Override
			public void chooseTwo() {
				super.chooseTwo();
				DeleteZone(id, info);
			}
		};
		popupWindow.setOneShow(getString(R.string.copyzone));
		popupWindow.setTwoShow(getString(R.string.delzone));
		popupWindow.show(getWindow().getDecorView());
	}

	/**
	 * 删除评论
	 */
	private void selectClick(String timelineId, String commentId,
	                         int position) {
		// Only the second option is set and handled here; it deletes the comment at the given
		// position.
		ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(getContext()) {
			@Override
			public void chooseTwo() {
				super.chooseTwo();
				DeleteZoneComment
						(timelineId, commentId, position);
			}
		};
		popupWindow.setOnly(false);
		popupWindow.setTwoShow(getString(R.string.delcomment));
		popupWindow.show(getWindow().getDecorView());
	}

	/**
	 * 复制文本
	 */
	private void selectClick(String content) {
		// The copy-only menu shown to people who did not write the post; the copy happens on the
		// second option.
		ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(getContext()) {

			@Override
			public void chooseTwo() {
				super.chooseTwo();
				ClipData myClip = ClipData.newPlainText("text", content);
				myClipboard.setPrimaryClip(myClip);
				ToastManager.getInstance(getContext()).show(getString(R.string
						.copy));
			}
		};
		popupWindow.setOnly(false);
		popupWindow.setTwoShow(getString(R.string.copyzone));
		popupWindow.show(getWindow().getDecorView());
	}

	/**
	 * 接收回复评论的广播
	 */
	public class ActionClickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (POST_RECEIVED_ACTION.equals(intent.getAction())) {
				intent.getIntExtra("uid", 0);
				String name = intent.getStringExtra("name");

				// Toggles the keyboard and focuses the input. The name only changes the hint, and
				// addNewComment still sends just the typed text with the post and account ids.
				mInputManager.toggleSoftInput(0, InputMethodManager
						.HIDE_NOT_ALWAYS);
				mEditInput.requestFocus();
				mEditInput.setHint("回复 " + name);
			}
		}
	}

	@Subscribe
	public void OnEventMainThread(DataChanged<Bundle> event) {


	}

	/**
	 * Wraps the post in a Bundle, with "ZONE_MSG" set to "ZONE_DELETE" and the post under
	 * "ZONE_OBJECT", for the event DeleteZone posts.
	 */
	private DataChanged<Bundle> initEventData(ZoneSchoolList infos) {

		Bundle mBundle = new Bundle();
		mBundle.putString("ZONE_MSG", "ZONE_DELETE");
		mBundle.putSerializable("ZONE_OBJECT", infos);
		return new DataChanged<>(mBundle);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On each touch-down outside the focused EditText, the keyboard is hidden; the event is
		// still passed on, so the tap also reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			v.getLocationInWindow(leftTop);
			int left = leftTop[0],
					top = leftTop[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			// The bounds are strict. For example, an input at left 0, top 1000, width 720 and
			// height 100 keeps the keyboard for y = 1050, hides it for y = 500, and also hides it
			// on the exact edge y = 1000.
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A view that is not attached has no window token, so nothing is hidden for it.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Holds the cell's ImageView, stored with setTag so recycled cells skip findViewById.
	 */
	public class ViewHolder2 {
		public ImageView image;
	}

	class GridAdapter extends BaseAdapter {
		public LayoutInflater layoutInflater;

		public GridAdapter() {

			layoutInflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			// Reads the activity's ImagesData each time, so the count follows whatever list
			// updateHeadView last assigned.
			return ImagesData.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is just the position; getView reads the image data from ImagesData itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView,
		                    ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				// The layout is chosen only when a cell is first inflated: the larger cell for a
				// single image, the normal cell otherwise.
				if (ImagesData.size() == 1) {
					convertView = layoutInflater.inflate(
							R.layout.childgrid_bigger_item, null);
				} else {
					convertView = layoutInflater.inflate(
							R.layout.childgrid_new_item, null);
				}
				holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// A single image loads its full URL to fill the larger cell; several images load
			// thumbnails.
			if (ImagesData.size() == 1) {
				mImageFetcher.loadImage(ImagesData.get(position).getBaseUrl(), holder
						.image);
			} else {
				mImageFetcher.loadImage(ImagesData.get(position).getThumbnailUrl(), holder
						.image);
			}

			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(), ImagesShowDetailActivity
							.class);
					// Passes the whole image list, cast to Serializable, together with the tapped
					// index, so the viewer opens on that image.
					intent.putExtra("KEY_IMG_URL", (Serializable)
							ImagesData);
					intent.putExtra("KEY_ID", position);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * View references for the header, found once in initHeadView and reused by every header
	 * update.
	 */
	class ViewHeadHolder {
		//头像
		CircleImageView mPostHeadIv;
		TextView mPostNameTv;
		ImageView mUserSexIv;
		//头像下面的标题，来自。。。
		TextView mPostClassTv;
		//时间
		TextView mPostTimeTv;
		//顶&热
		TextView mPostHotTv;
		TextView mPostTop;
		//内容
		TextView mPostContent;
		//内容图片
		NoScrollGridView mPostList;
		//点赞view
		TextView mLayoutCollect;
		//点赞view tag
		ImageView mCollectTag;
		//浏览view tag
		ImageView mLikeTag;
		//浏览view
		TextView mLayoutLike;
		//评论
		TextView mLayoutComment;
		//分割线上的文字
		TextView mPostNum;
		//分享的布局
		LinearLayout mPostBottomLayout;

		/**
		 * The horizontal row of liker avatars, set up in initZanUserAvatarView.
		 */
		RecyclerView mRvAt;

	}

}
