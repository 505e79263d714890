/*
 * Backs the school feed list. Each row shows a post's author, time, emoji-rendered text, an image
 * grid and its like, view and comment counts, and wires taps to liking, opening the author's page,
 * copying and deleting. Published posts go to the REST zone service for likes and deletion.
 * Locally pending posts (isNewZone) instead show an in-progress or failed label and can restart
 * AddZoneService. The inner GridAdapter draws each row's images, and updateViewItem later reloads
 * one visible row's counts through the RefreshListView; preDeleteItem and deleteItemFailed share a
 * saved object and index to undo a removal.
 */
package com.zenvotra.common.zone.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.db.bean.ZonePublish;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.zone.ZoneDataCount;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.http.zone.ZoneSchoolList.zoneImages;
import com.zenvotra.common.http.zone.ZoneZanResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.common.zone.activity.ImagesShowDetailActivity;
import com.zenvotra.common.zone.activity.ZoneUserListActivity;
import com.zenvotra.common.zone.refresh.RefreshListView;
import com.zenvotra.common.zone.service.AddZoneService;
import com.zenvotra.common.zone.utils.ImageFetcher;
import com.zenvotra.common.zone.utils.NoScrollGridView;
import com.zenvotra.common.zone.utils.NoScrollGridView.OnTouchInvalidPositionListener;
import com.zenvotra.common.zone.utils.Utils;
import com.zenvotra.common.zone.utils.ZoneShowPopupWindow;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Description: 学校圈的Adapter
 * 
 */
public class ZoneListAdapter extends BaseAdapter{
    /**
     * Set by preDeleteItem and read by deleteItemFailed to put a removed post back.
     */
    private ZoneSchoolList mTempObject;             //记录临时的ZoneSchoolList对象
    /**
     * -1 means no position is saved; indexOf also yields -1 when the removed object was not in the
     * list, and deleteItemFailed then does nothing.
     */
    private int mTempObjIndex;                      //记录临时下标
    private Context mContext;
    /**
     * Loads remote grid images, using the full base URL for single-image posts and thumbnails
     * otherwise.
     */
    private ImageFetcher mImageFetcher;
    private ImageFetcher mImagePic;
    
    /**
     * Public and mutable; getView, the delete paths and updateViewItem all index into it by list
     * position.
     */
    public List<ZoneSchoolList> mListInfo;
    private int mLinkColor;
    private GridAdapter mGridAdapter;
    private List<zoneImages> mImagesData;
    private RefreshListView mListView;
    /**
     * Chosen from the logged-in user's client type, so it colors every row's name the same way,
     * whoever wrote the post.
     */
    private boolean mIsTeacher;             //登录用户是老师还是学生，true为老师
    
    private ClipboardManager myClipboard;

    /**
     * Must be given an Activity as context, because the popup menus cast mContext to Activity to
     * find the window's decor view.
     */
    public ZoneListAdapter(Context context, List<ZoneSchoolList> data,
            ImageFetcher fetcher, RefreshListView listView) {
        this.mContext = context;
        this.mListInfo = data;
        
        this.mImageFetcher = fetcher;
        this.mImagePic = new ImageFetcher(context, 400);
        mImagePic.setLoadingImage(R.drawable.pic_moren);
        // Replaces the list assigned above with a new empty one, so the adapter starts with no
        // rows until addItemLast fills it.
        mListInfo = new ArrayList<ZoneSchoolList>();
        mLinkColor = mContext.getResources().getColor(R.color.zone_color_textcolor);
        this.mListView = listView;
        myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        mTempObjIndex = -1;
        // Any client type other than STUDENT counts as a teacher.
        mIsTeacher = !AppUtil.getClientType(mContext).equals(ClientType.STUDENT);
        
        //存放本地图片
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Sets up the global ImageLoader used for local file images: priority NORM_PRIORITY - 2 (5
        // - 2 = 3), a 100 * 1024 * 1024 = 104857600 byte disk cache capped at 300 files, with the
        // newest requests served first (LIFO).
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mListInfo == null ? 0 : mListInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the post, so callers must look rows up in mListInfo
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the end without calling notifyDataSetChanged, so the caller must do that for the
     * new rows to show.
     */
    public void addItemLast(List<ZoneSchoolList> datas) {
        mListInfo.addAll(datas);
    }

    /**
     * Binds one post to a row. Published posts get like, profile and edit handlers; pending posts
     * get retry and "in progress" handlers instead. Every visible field is set on each call
     * because a reused view still holds the previous post's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // View holder pattern: inflate and look up children only for new views, then reuse the
        // cached holder from the tag.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_topic,
                            null);
            holder = new ViewHolder();
            holder.mIvHead = (CircleImageView) convertView
                    .findViewById(R.id.iv_zone_item_profile);
            holder.mTvName = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_username);
            holder.mIvSex = (ImageView) convertView
                    .findViewById(R.id.iv_zone_item_sex);
            holder.mAddIn = (TextView) convertView
                    .findViewById(R.id.tv_add_zone_in);
            holder.mAddFail = (TextView) convertView
                    .findViewById(R.id.tv_add_zone_fail);
            holder.mTvTime = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_time);
            holder.mTvTop = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_top);
            holder.mTvHot = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_hot);
            holder.mTvClass = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_class);
            holder.mTvContent = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_content);
            holder.mEdit = (ImageView) convertView
                    .findViewById(R.id.iv_zone_edit);
            holder.mLevelIv = (ImageView) convertView
                    .findViewById(R.id.iv_zone_level);
            holder.mPhotoGv = (NoScrollGridView) convertView
                    .findViewById(R.id.gridview_detial);
            holder.mTvCollectionNum = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_collection);
            holder.mTvLikeNum = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_like);
            holder.mTvCommentNum = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_comment);
            holder.mLayoutCollect = (LinearLayout) convertView
                    .findViewById(R.id.layout_zone_item_collection);
            holder.mCollectTag = (ImageView) convertView
                    .findViewById(R.id.iv_zone_item_collection);
            holder.mLikeTag = (ImageView) convertView
                    .findViewById(R.id.iv_zone_item_like);
            holder.mLayoutLike = (LinearLayout) convertView
                    .findViewById(R.id.layout_zone_item_like);
            holder.mLayoutComment = (LinearLayout) convertView
                    .findViewById(R.id.layout_zone_item_comment);
            holder.mEditLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_zone_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Captured as final so the click handlers below act on this row's post even after later
        // binds.
        final ZoneSchoolList info = mListInfo.get(position);

        //设置是否显示置顶
        holder.mTvTop.setVisibility(info.getTop() == 1 ? View.VISIBLE
                : View.GONE);
        //设置用户性别
        holder.mIvSex.setImageResource(info.getSex() == 1 ? R.drawable.sex_male
                : R.drawable.sex_formale);
        //根据登录用户身份设置用户名颜色
        int color = mIsTeacher ? mContext.getResources().getColor(R.color.zone_bule)
                : mContext.getResources().getColor(R.color.student_style_green);
        // The name color depends on the viewer's role, not the poster's.
        holder.mTvName.setTextColor(color);
        // The rank label shows only for hot posts in the first ten positions, as "NO " + (position
        // + 1); position 0 gives "NO 1" with the no1 badge, position 5 gives "NO 6" with the badge
        // hidden, and position 10 hides both.
        if (info.getHot() == 1 && position < 10) {
            holder.mTvHot.setText("NO " + (position + 1));
            holder.mLevelIv.setVisibility(View.VISIBLE);
            holder.mTvHot.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.mLevelIv.setImageResource(R.drawable.no1);
            } else if (position == 1) {
                holder.mLevelIv.setImageResource(R.drawable.no2);
            } else if (position == 2) {
                holder.mLevelIv.setImageResource(R.drawable.no3);
            } else {
                holder.mLevelIv.setVisibility(View.GONE);//前三名之后隐藏
            }
        } else {
            holder.mLevelIv.setVisibility(View.GONE);
            holder.mTvHot.setVisibility(View.GONE);
        }
        
        // Each bind gets its own GridAdapter, so the field only points at the most recently bound
        // row's grid.
        mImagesData = new ArrayList<zoneImages>();
        mGridAdapter = new GridAdapter();
        holder.mPhotoGv.setAdapter(mGridAdapter);

        EaseUserUtils.setUserWebAvatar(mContext, info.getAvatar(), holder.mIvHead);
        holder.mTvName.setText(info.getNickname());
        holder.mTvClass.setText(info.getComeFrom());
        holder.mTvTime.setText(info.getPostTime());
        holder.mIvSex.setVisibility(info.isAnonymous() ? View.GONE : View.VISIBLE);
        holder.mTvContent.setText(EaseSmileUtils.getSmiledText(mContext,
                info.getContent()));

        holder.mTvContent.setVisibility(!TextUtils.isEmpty(info.getContent()) ?
                View.VISIBLE : View.GONE);

        holder.mCollectTag
                .setBackgroundResource(info.isTouchZan() ? R.drawable.collection_press
                        : R.drawable.collection_icon);

        Utils.addLinks(mLinkColor, "", holder.mTvContent);
        if (info.getImages() != null) {
            holder.mPhotoGv.setVisibility(View.VISIBLE);
            // One image gets two columns and the larger cell layout; any other count uses three
            // columns.
            holder.mPhotoGv.setNumColumns(info.getImages().size() == 1 ? 2 : 3);
            mGridAdapter.setImageList(info.getImages());
            // For pending posts the grid overlays images that are not yet downloaded.
            mGridAdapter.showDownBg(info.isNewZone());
            mGridAdapter.notifyDataSetChanged();
        } else {
            holder.mPhotoGv.setVisibility(View.GONE);
        }
        holder.mTvCollectionNum.setText(info.getZanNum());
        holder.mTvLikeNum.setText(info.getViewNum());
        holder.mTvCommentNum.setText(info.getCommentNum());
        // The holder keeps its own like flag, which the like handler reads to pick like or unlike
        // and updateViewItem refreshes from the server.
        holder.isZan = info.isTouchZan();

        //已发布动态item
        if (!info.isNewZone()) {
            // Published post: the pending-state labels are hidden.
            holder.mAddFail.setVisibility(View.GONE);
            holder.mAddIn.setVisibility(View.GONE);
            //点赞功能
            holder.mLayoutCollect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the post does not allow likes, the click only shows a message.
                    if (!info.isCanZan()) {
                        ToastManager.getInstance(mContext).show(mContext
                                .getString(R.string.cannotzan));
                    }else {
                        // Disables the like button for 2000 ms so rapid taps cannot send several
                        // like or unlike requests at once.
                        holder.mLayoutCollect.setEnabled(false);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                holder.mLayoutCollect.setEnabled(true);
                            }
                        }, 2000);
                        // The same timeline id goes in both the resource id and the timeline id of
                        // the request body.
                        ZoneZanResp resp = new ZoneZanResp();
                        resp.setResId(info.getTimelineId());
                        resp.setTimelineId(info.getTimelineId());
                        resp.setType(1);
                        // The count is updated on screen before the server answers; a failed
                        // request only shows a toast and does not undo this change.
                        if (!holder.isZan) {
                            Zan(info.getTimelineId(),resp);
                            //修改当前数字，优化用户体验
                            if (info.getZanNum().indexOf("+")==-1) {
                                // A plain number is parsed from the label and incremented, e.g.
                                // "12" becomes "13"; a count containing "+" (a capped display) is
                                // left as the model's text.
                                int num =Integer.parseInt(holder.
                                        mTvCollectionNum.getText().toString()) + 1;
                                holder.mTvCollectionNum.setText(String.valueOf(num));
                            }else {
                                holder.mTvCollectionNum.setText(info.getZanNum());
                            }
                            holder.mCollectTag.setBackgroundResource(R.drawable.collection_press);
                            holder.isZan = true;
                            info.setTouchZan(true);
                            String zanNum = holder.mTvCollectionNum.getText().toString();
                            // The model is updated too, so a later rebind of this row shows the
                            // new state and count.
                            info.setZanNum(zanNum);
                        }else {
                            // Mirror of the like branch: sends the unlike request and decrements a
                            // plain numeric count, e.g. "13" becomes "12".
                            DeleteZan(info.getTimelineId());
                            //修改当前数字，优化用户体验
                            if (info.getZanNum().indexOf("+")==-1) {
                                int num =Integer.parseInt(holder.
                                        mTvCollectionNum.getText().toString()) - 1;
                                holder.mTvCollectionNum.setText(String.valueOf(num));
                            }else {
                                holder.mTvCollectionNum.setText(info.getZanNum());
                            }
                            holder.mCollectTag.setBackgroundResource(R.drawable.collection_icon);
                            holder.isZan = false;
                            info.setTouchZan(false);
                            String zanNum = holder.mTvCollectionNum.getText().toString();
                            info.setZanNum(zanNum);
                        }
                    }
                }
            });
            // Read once per bind; the handlers below compare the viewer's account id with the
            // post's user id.
            final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
            //跳转到个人空间
            holder.mIvHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Anonymous posts, or posts with no user id, cannot be opened.
                    if (TextUtils.isEmpty(info.getUserId()) || info.isAnonymous()) {//不允许查看匿名用户
                        ToastManager.getInstance(mContext).show("无法查看匿名用户动态！");
                        return;
                    }
                    // Both branches open the same user page with the post's user id; only the
                    // title differs between another user's page and the viewer's own.
                    if (!mLoginResp.getAccountId().equals(info.getUserId())) {
                        Intent intent = new Intent(mContext,
                                ZoneUserListActivity.class);
                        intent.putExtra("KEY_TITLE", info.getNickname() + "的主页");
                        intent.putExtra("KEY_ID", info.getUserId());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                ZoneUserListActivity.class);
                        intent.putExtra("KEY_TITLE", mContext.getString(R.string.myzone));
                        intent.putExtra("KEY_ID", info.getUserId());
                        mContext.startActivity(intent);
                    }
                }
            });
            //编辑动态
            holder.mEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The author gets copy and delete; anyone else gets copy only.
                    if (mLoginResp.getAccountId().equals(info.getUserId())) {
                        selectClick(info.getTimelineId(), info.getContent(), info);
                    } else {
                        selectClick(info.getContent());
                    }
                }
            });
          //点击图片的gridview
            holder.mPhotoGv.setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {
                
                @Override
                public boolean onTouchInvalidPosition(int action) {
                    // Returns false for every action.
                    return false;
                }
            });
            //编辑
            holder.mEditLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // Same owner check as the edit icon, so the whole edit area behaves like the
                    // icon.
                    if (mLoginResp.getAccountId().equals(info.getUserId())) {
                        selectClick(info.getTimelineId(), info.getContent(), info);
                    } else {
                        selectClick(info.getContent());
                    }
                }
            });
        }else {
            //新增动态item
            if (info.isAddFail()) {
                // Pending post: shows either the failed label or the in-progress label, never
                // both.
                holder.mAddFail.setVisibility(View.VISIBLE);
                holder.mAddIn.setVisibility(View.GONE);
            }else {
                holder.mAddFail.setVisibility(View.GONE);
                holder.mAddIn.setVisibility(View.VISIBLE);
            }
            holder.mAddFail.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Retry needs a network; it starts AddZoneService only when no running service
                    // has that class name, then marks the post as in progress.
                    if (!isNetworkConnected(mContext)) {
                        ToastManager.getInstance(mContext).show("当前无网络");
                    }else {
                        if (!isServiceWork(mContext,"com.zenvotra.common.zone.service.AddZoneService")) {
                            Intent intent = new Intent(mContext, AddZoneService.class);
                            mContext.startService(intent);
                        }
                        // Clears the failed flag on the model so a rebind shows the in-progress
                        // label instead of the failed one.
                        info.setAddFail(false);
                        holder.mAddFail.setVisibility(View.GONE);
                        holder.mAddIn.setVisibility(View.VISIBLE);
                    }
                }
            });
            
            holder.mEditLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                   // Pending posts use the index overload, which deletes locally and never calls
                   // the server.
                   selectClick(position,info.getContent(),info);
                }
            });
            
            holder.mLayoutCollect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Likes are not allowed until the post has been published.
                    if (!isNetworkConnected(mContext)) {
                        ToastManager.getInstance(mContext).show("当前无网络");
                    }else {
                        ToastManager.getInstance(mContext).show("动态发布中，请稍后！");
                    }
                }
            });
        }
        
        return convertView;
    }
    
    /**
     * 判断服务是否在运行
     * @return boolean  true 为运行，false为停止
     */
    public boolean isServiceWork(Context mContext, String serviceName) {  
        // Compares the class name of each entry from getRunningServices with serviceName; only the
        // first 40 entries the system returns are checked, and an empty list gives false.
        boolean isWork = false;  
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        List<RunningServiceInfo> myList = myManager.getRunningServices(40);  
        if (myList.size() > 0) {  
            for (int i = 0; i < myList.size(); i++) {  
                String mName = myList.get(i).service.getClassName().toString();  
                if (mName.equals(serviceName)) {  
                    isWork = true;  
                    break;  
                }  
            }  
        }  
        return isWork;  
    }
    
    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {  
        if (context != null) {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
            if (mNetworkInfo != null) {  
                return mNetworkInfo.isAvailable();  
            }  
        }  
        return false;  
    } 
    
    /**
     * Copy/delete menu for a pending post. Delete broadcasts ZONE_ADD_DELETE, removes the
     * ZonePublish database row keyed by the post's user id parsed as an int, then drops the row at
     * the index captured when the view was bound.
     */
    private void selectClick(final int index,final String content,final ZoneSchoolList info){
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(mContext){

            @Override
            public void chooseOne() {
                super.chooseOne();
                ClipData myClip;
                myClip = ClipData.newPlainText("text", content);
                myClipboard.setPrimaryClip(myClip);
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.copytoboard));
            }

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                 Intent intent = new Intent("ZONE_ADD_DELETE");
                 mContext.sendBroadcast(intent);
                DBManager.initialized(mContext).delete(ZonePublish.class, Integer.parseInt(info.getUserId()));
                // index is the bind-time position, so it matches this post only while the list has
                // not shifted since then.
                mListInfo.remove(index);
                notifyDataSetChanged();
            }
            
        };
        popupWindow.setOneShow(mContext.getString(R.string.copyzone));
        popupWindow.setTwoShow(mContext.getString(R.string.delzone));
        popupWindow.show(((Activity) mContext).getWindow().getDecorView());
    
    }
    
    /**
     * Copy/delete menu for the author's own published post; delete goes through the server with
     * DeleteZone, and the row is removed only after the server confirms.
     */
    private void selectClick(final String id,final String content,final ZoneSchoolList info) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(mContext){

            @Override
            public void chooseOne() {
                super.chooseOne();
                ClipData myClip;
                myClip = ClipData.newPlainText("text", content);
                myClipboard.setPrimaryClip(myClip);
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.copytoboard));
            }

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                ZoneListAdapter.this.DeleteZone(id,info);
            }
            
        };
        popupWindow.setOneShow(mContext.getString(R.string.copyzone));
        popupWindow.setTwoShow(mContext.getString(R.string.delzone));
        popupWindow.show(((Activity) mContext).getWindow().getDecorView());
    }
    
    /**
     * Copy-only menu for other users' posts: the single option is shown in the popup's second
     * slot, so chooseTwo does the copy.
     */
    private void selectClick(final String content) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(mContext){
            
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                ClipData myClip;
                myClip = ClipData.newPlainText("text", content);
                myClipboard.setPrimaryClip(myClip);
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.copytoboard));
            }
            
        };
        popupWindow.setOnly(false);
        popupWindow.setTwoShow(mContext.getString(R.string.copyzone));
        popupWindow.show(((Activity) mContext).getWindow().getDecorView());
    }

    /**
     * Row view cache; isZan holds the row's like state between taps.
     */
    public class ViewHolder {
        private CircleImageView mIvHead;
        private ImageView mIvSex;
        private TextView mTvName;
        private TextView mTvTop;
        private TextView mTvHot;
        private TextView mTvTime;
        private TextView mTvClass;
        private TextView mTvContent;
        private ImageView mEdit;
        private ImageView mLevelIv;//排名
        private NoScrollGridView mPhotoGv;
        private TextView mTvCollectionNum;
        private TextView mTvLikeNum;
        private TextView mTvCommentNum;
        private LinearLayout mLayoutCollect;
        private ImageView mCollectTag;
        private ImageView mLikeTag;
        private LinearLayout mLayoutLike;
        private LinearLayout mLayoutComment;
        private boolean isZan;
        private RelativeLayout mEditLayout;
        private TextView mAddIn;
        private TextView mAddFail;
        
    }

    /**
     * Draws one post's images. setImageList must be called before the grid lays out, because
     * getView calls imageList.size() without a null check.
     */
    class GridAdapter extends BaseAdapter {
        private List<zoneImages> imageList;
        public LayoutInflater layoutInflater;
        private boolean isNewZone;
        
        public  GridAdapter() {
            layoutInflater = LayoutInflater.from(mContext);
        }
        
        
        public List<zoneImages> getImageList() {
            return imageList;
        }

        public void setImageList(List<zoneImages> imageList) {
            this.imageList = imageList;
        }
        
        public void showDownBg(boolean flag) {
            this.isNewZone = flag;
        }

        @Override
        public int getCount() {
            // A null list reports one cell, not zero.
            return imageList == null ? 1 : imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Single-image posts use the bigger cell layout; the layout is chosen when the cell is
         * inflated, which works because each post row gets its own GridAdapter.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            if (convertView == null) {
                holder = new ViewHolder2();
                if (imageList.size() == 1) {
                    convertView = layoutInflater.inflate(R.layout.childgrid_bigger_item, null);
                }else {
                    convertView = layoutInflater.inflate(R.layout.childgrid_new_item, null);
                }
                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.image.setScaleType(ScaleType.CENTER_CROP);
                holder.downBg = convertView.findViewById(R.id.download_view);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder2) convertView.getTag();
            }
            // The download overlay shows only for pending posts whose image is not yet downloaded;
            // published posts always hide it.
            if (isNewZone) {
                holder.downBg.setVisibility(imageList.get(position).isDownLoad() ? View.GONE : View.VISIBLE);
            }else {
                holder.downBg.setVisibility(View.GONE);
            }
            if (imageList.get(position).getThumbnailUrl().indexOf("http") != -1) {
                // A lone image loads its base URL to fill the larger cell; grids of several images
                // load thumbnails.
                if (imageList.size() == 1) {
                    mImageFetcher.loadImage(imageList.get(position).getBaseUrl(), holder.image);
                } else {
                    mImageFetcher.loadImage(imageList.get(position).getThumbnailUrl(), holder.image);
                }
                
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,ImagesShowDetailActivity.class);
                        // Passes the whole image list plus the tapped index so the detail screen
                        // can open on that image.
                        intent.putExtra("KEY_IMG_URL", (Serializable)imageList);
                        intent.putExtra("KEY_ID", position);
                        mContext.startActivity(intent);
                    }
                });
            }else {
                ImageLoader.getInstance().displayImage( "file://" +
                        imageList.get(position).getThumbnailUrl(), holder.image);
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Local images belong to a post still being published, so a tap only shows
                        // a status message.
                        if (!isNetworkConnected(mContext)) {
                            ToastManager.getInstance(mContext).show("当前无网络");
                        }else {
                            ToastManager.getInstance(mContext).show("动态发布中，请稍后！");
                        }
                    }
                });
            }
            return convertView;
        }
    }
    
    /**
     * Cell cache for GridAdapter: the image and the overlay shown while an image is undownloaded.
     */
    public class ViewHolder2 {
        public ImageView image;
        public View downBg;
    }
   
    
    /**
     * 更新单个item显示，主要是点赞，评论等数字
     * @param index 更新的下标
     * @param headNum ListView头部个数
     */
    public void updateViewItem(final int index, final int headNum) {
        // Refreshes the like, view and comment counts of one post from the server, but only if its
        // row is on screen. index is a position in mListInfo, and headNum is the number of
        // ListView header rows.
        if (mListInfo != null) {
            // Converts list positions to child indexes, e.g. first visible 5, one header, index 7:
            // visiblePos = 4, offset = 3, so the fourth child is updated. A negative offset means
            // the row has scrolled off the top; getChildAt returns null past the last child.
            int visiblePos = mListView.getFirstVisiblePosition() - headNum;
            int offset = index - visiblePos;
            if (offset >= 0) {
                View view = mListView.getChildAt(offset);
                if (view != null) {
                    final ViewHolder holder = (ViewHolder) view.getTag();
                    final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
                    // Without a cached login there is no access token, so nothing is requested.
                    if (mLoginResp != null) {
                        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
                        Call<List<ZoneDataCount>> mCall = mRestService.getZoneItemDetail
                                (mListInfo.get(index).getTimelineId(), mLoginResp.getAccessToken());
                        Callback<List<ZoneDataCount>> callback = 
                                new Callback<List<ZoneDataCount>>() {

                            @Override
                            public void onResponse(
                                    Response<List<ZoneDataCount>> response,
                                    Retrofit retrofit) {
                                // Only the first element of the response is used. Any exception
                                // while applying it, such as get(0) on an empty list, is caught
                                // and ignored.
                                if (response.isSuccess()) {
                                    List<ZoneDataCount> mListResp = response.body();
                                    try {
                                        if (mListResp != null) {
                                            holder.mCollectTag.setBackgroundResource
                                            (mListResp.get(0).isTouchZan() ? R.drawable.collection_press
                                                : R.drawable.collection_icon);

                                            holder.mTvCollectionNum.setText
                                                (mListResp.get(0).getZanNum());
                                            holder.mTvLikeNum.setText
                                                (mListResp.get(0).getViewNum());
                                            holder.mTvCommentNum.setText
                                                (mListResp.get(0).getCommentNum());
                                            // The holder and the model both get the server values,
                                            // so the next like tap and the next rebind agree with
                                            // the server.
                                            holder.isZan = mListResp.get(0).isTouchZan();
                                            ZoneSchoolList info = mListInfo.get(index);
                                            info.setZanNum(mListResp.get(0).getZanNum());
                                            info.setViewNum(mListResp.get(0).getViewNum());
                                            info.setCommentNum(mListResp.get(0).getCommentNum());
                                            info.setTouchZan(mListResp.get(0).isTouchZan());
                                            // notifyDataSetChanged rebinds the visible rows from
                                            // the updated model.
                                            mListInfo.set(index, info);
                                            notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    ErrorParseHelper.parseErrorMsg(mContext,
                                            response.errorBody());
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // Network failure is only logged; the row keeps its current
                                // counts.
                                LogUtils.e("onFailure "
                                        + throwable.getLocalizedMessage());
                            }

                        };
                        mCall.enqueue(callback);
                    }
                }
            }
        }
    }
    
    /**
     * Sends a like for the post id with the request body built in getView. The screen was already
     * updated, so errors only show a message: the parsed error body for a null body, or a toast on
     * network failure.
     */
    private void Zan(String id,ZoneZanResp resp) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ResultResp> mCall = 
                    mRestService.Zan(id, resp, mLoginResp.getAccessToken());
            Callback<ResultResp> callback = new Callback<ResultResp>() {

                @Override
                public void onResponse(Response<ResultResp> response,
                        Retrofit retrofit) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null) {
                        if (mResultResp.isResult()) {
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(mContext,
                                response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // The optimistic count and icon set in getView stay as they are.
                    ToastManager.getInstance(mContext).show(mContext.getString(R.string.zanfailed));
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }

            };
            mCall.enqueue(callback);
        }
    }

    /**
     * Sends an unlike, passing the post id in both id arguments; errors are reported the same way
     * as in Zan.
     */
    public void DeleteZan(String id) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ResultResp> mCall = mRestService.DeleteZan(id,id, mLoginResp.getAccessToken());
            Callback<ResultResp> callback = new Callback<ResultResp>() {

                @Override
                public void onResponse(Response<ResultResp> response,
                        Retrofit retrofit) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null) {
                        if (mResultResp.isResult()) {
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(mContext,
                                response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(mContext).show(mContext.getString(R.string.delzanfailed));
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }

            };
            mCall.enqueue(callback);
        }
    }
    
    /**
     * Public entry point taking only the post: a null post shows the delete-failed toast without
     * sending a request.
     */
    public void DeleteZone(final ZoneSchoolList info) {
        if (info != null) {
            DeleteZone(info.getTimelineId(),info);
        }else {
            ToastManager.getInstance(mContext).show(mContext.getString(R.string.zonedelfailed));
        }
    }
    
    //提供给外部的方法删除动态
    public void DeleteZone(final String id,final ZoneSchoolList info) {
        // Removes the post from the list only after the server confirms the delete. A null body
        // shows the parsed error body; a network failure shows the delete-failed toast.
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ResultResp> mCall = mRestService.DeleteZone(id, mLoginResp.getAccessToken());
            Callback<ResultResp> callback = new Callback<ResultResp>() {

                @Override
                public void onResponse(Response<ResultResp> response,
                        Retrofit retrofit) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null) {
                        if (mResultResp.isResult()) {
                            //列表中仍存在该动态时才移除
                            if (mListInfo.contains(info)) {
                                mListInfo.remove(info);
                                notifyDataSetChanged();
                            }
                            ToastManager.getInstance(mContext).show(mContext.getString(R.string.delsuccess));
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(mContext,
                                response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(mContext).show(mContext.getString(R.string.zonedelfailed));
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }

            };
            mCall.enqueue(callback);
        }
    }
    
    public void preAddItem(ZoneSchoolList obj) {
    }
    
    /**
     * Removes the post at once and saves it with its old index so that deleteItemFailed can put it
     * back. It must be called before deleteItemFailed.
     */
    public void preDeleteItem(ZoneSchoolList obj) {
        mTempObject = obj;
        mTempObjIndex = mListInfo.indexOf(obj);
        mListInfo.remove(obj);
        notifyDataSetChanged();
    }
    
    /**
     * Reinserts the given post at the index saved by preDeleteItem; it does nothing when nothing
     * was saved or the saved index is -1.
     */
    public void deleteItemFailed(ZoneSchoolList obj) {
        if (mTempObject != null && mTempObjIndex >= 0) {
            // The post goes back at its old position, e.g. saved index 2 puts it third again,
            // provided the list has not shrunk below that index in between.
            mListInfo.add(mTempObjIndex, obj);
            notifyDataSetChanged();
        }
    }
}
