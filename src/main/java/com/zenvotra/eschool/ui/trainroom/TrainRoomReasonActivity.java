/*
 * Collects a written approval remark and optional photos for a training-room request, then submits
 * them. Photos picked through a popup reach the activity as an EventBus list of local paths. They
 * are held in allSelectedPicture and shown by GridAdapter, with one extra "add" cell at the end.
 * On confirm, selected files are uploaded first when there are any; the returned server paths are
 * stored in paths. reqTrainRoomReason then sends the remark, those paths and the approve or reject
 * type. On success it posts a DataChanged event and closes the screen.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.trainroom.TrainApprovalReasonReq;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.officialdoc.SelectPicturePopupWindow;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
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

public class TrainRoomReasonActivity extends BaseTitleActivity
{
    private EditText et_reason;
    private LinearLayout layout;
    private GridView gridview;
    private GridAdapter gridAdapter;
    private String leaveId;
    /**
     * Rebuilt from allSelectedPicture on every confirm, so it only mirrors the current grid
     * selection at submit time.
     */
    private List<File> imgFile;
    /**
     * Server-side image paths parsed from the upload response; reqTrainRoomReason copies them into
     * the request.
     */
    private List<String> paths;
    private String[] images = null;
    /**
     * Raw query-type extra: "yes" maps to request type 1, anything else to type 2.
     */
    private String submit;
    InputMethodManager manager;
    @Override
    public int centerLayoutId()
    {
        return R.layout.activity_official_approve_reason;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // The loader is configured here so the displayImage calls in GridAdapter have an
        // initialised singleton. LIFO ordering loads the most recently requested thumbnails first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCenterViewCreated(View rootView)
    {
        showRightBtn();
        setRightBtnTxt("确定");
        et_reason = (EditText) findViewById(R.id.et_askfor_approve_reason);
        layout = (LinearLayout) findViewById(R.id.layout_addpeople);
        gridview = (GridView) findViewById(R.id.gridview_add);
        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);
        imgFile = new ArrayList<>();
        paths = new ArrayList<>();
    }

    @Override
    public void initParams()
    {
        leaveId = getIntent().getStringExtra("KEY_LEAVE_ID");
        submit = getIntent().getStringExtra("KEY_QUERY_TYPE");
        // Registration here is paired with the unregister in onDestroy; the List<String>
        // subscriber below depends on it to receive picked photos.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData()
    {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void leftClick(View v)
    {
        finish();
    }

    @Override
    public void rightClick(View v)
    {
        // The fast-double-click guard stops a second tap from starting a parallel upload or
        // submission while the first is still running.
        if (!BtnClickUtils.isFastDoubleClick())
        {
            showWaiting("正在处理您的审批意见");
            // Cleared before refilling so repeated confirms do not accumulate files from earlier
            // attempts.
            imgFile.clear();
            for (int i = 0; i < allSelectedPicture.size(); i++)
            {
                imgFile.add(new File(allSelectedPicture.get(i)));
            }
            // With photos, submission waits for the upload callback so paths is filled first;
            // without photos, the remark is sent straight away on the REST executor.
            if (imgFile != null && !imgFile.isEmpty())
            {
                upload(imgFile);
            }
            else
            {
                RESTUtil.getRest().executeTask(mTrainRoomReasonRunnable);
            }
        }
        else
        {
            ToastManager.getInstance(getContext()).show("请勿重复提交！");
        }
    }

    @Override
    public void onOtherClick(View v)
    {
    }

    @Override
    public void setListener()
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(final DataChanged<Bundle> event)
    {
    }

    /**
     * Uploads all files in one multi-part request authorised by the cached login token. If no
     * login is cached, nothing is sent and the waiting dialog stays up.
     */
    private void upload(List<File> uploadFile)
    {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null)
        {
            UploadManager mUploadManager = new UploadManager(getContext(), null);
            mUploadManager.addNewSyncMultiUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener()
            {
                @Override
                public boolean onResponse(ResponseStream responseStream)
                {
                    try
                    {
                        String jsonString = responseStream.readString();
                        // The response body is expected to be a JSON array of stored paths; it
                        // replaces paths wholesale.
                        paths = JsonUtil.jsonToList(jsonString);
                        // An empty or missing list counts as failure, as does an IOException while
                        // reading.
                        return !(paths == null || paths.isEmpty());
                    }
                    catch (IOException e)
                    {
                        return false;
                    }
                }

                @Override
                public void onFinished(Boolean result)
                {
                    if (result)
                    {
                        RESTUtil.getRest().executeTask(mTrainRoomReasonRunnable);
                    }
                    else
                    {
                        hideWaiting();
                        ToastManager.getInstance(getContext()).show("图片上传失败");
                        // Both outcomes go on to submit the remark; the failure branch first
                        // dismisses the dialog and shows a toast.
                        RESTUtil.getRest().executeTask(mTrainRoomReasonRunnable);
                    }
                }
            });
        }
    }


    /**
     * Builds the approval request from the trimmed remark, any uploaded paths and the type, then
     * enqueues it asynchronously.
     */
    private void reqTrainRoomReason()
    {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null)
        {
            String reason = et_reason.getText().toString().trim();
            TrainApprovalReasonReq req = new TrainApprovalReasonReq();
            // Images are attached only when the upload produced paths, so a text-only remark sends
            // no image array.
            if (paths != null && !paths.isEmpty())
            {
                images = new String[paths.size()];
                for (int i = 0; i < paths.size(); i++)
                {
                    images[i] = paths.get(i);
                }
                req.setImages(images);
            }
            req.setRemark(reason);
            // Example: an extra of "yes" gives type 1; "no" gives type 2.
            req.setType(submit.equals("yes") ? 1 : 2);


            RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
            Call<ResultResp> mCall = mRestService.submitTrainRoom(leaveId, req, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<ResultResp>()
            {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit)
                {
                    if (response.isSuccess())
                    {
                        ResultResp mResultResp = response.body();
                        // The screen closes only when the server reports result true. A successful
                        // HTTP response with result false just hides the dialog.
                        if (mResultResp != null && mResultResp.isResult())
                        {
                            ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                            // Subscribers to DataChanged<Bundle> get KEY_TASK_RESULT=true so they
                            // can react to the completed approval.
                            EventBus.getDefault().post(initEventData());
                            finish();
                        }
                    }
                    else
                    {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable)
                {
                    ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                    LogUtils.d(throwable.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }



    private DataChanged<Bundle> initEventData()
    {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        return new DataChanged<>(mBundle);
    }

    /**
     * Wraps the request so RESTUtil's executor can run it, both from rightClick and from the
     * upload callback.
     */
    Runnable mTrainRoomReasonRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            reqTrainRoomReason();
        }
    };

    /**
     * Shows one cell per selected photo plus a trailing "add photo" cell.
     */
    class GridAdapter extends BaseAdapter
    {
        public LayoutInflater layoutInflater;

        GridAdapter()
        {
            this.layoutInflater = LayoutInflater.from(getContext());
        }

        public int getCount()
        {
            // Example: 3 selected photos give 4 cells; positions 0–2 are thumbnails and position 3
            // is the add cell.
            return allSelectedPicture.size() + 1;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.btn = (Button) convertView.findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last cell is the "add photo" button
            if (position == allSelectedPicture.size())
            {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.official_add_photo));
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        selectClick();
                    }
                });
                // When 8 photos are selected, the add cell sits at position 8 and is hidden, so no
                // more can be added from the grid.
                if (position == 8)
                {
                    holder.image.setVisibility(View.GONE);
                }
            }
            else
            {
                // A recycled view may previously have been a hidden add cell, so visibility and
                // the click listener are reset for photo cells.
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setOnClickListener(null);
                holder.btn.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);
                holder.btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Deleting removes the path from both lists, then refreshes the grid so
                        // positions shift down by one.
                        imgFile.remove(new File(allSelectedPicture.get(position)));
                        allSelectedPicture.remove(position);
                        gridAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    public class ViewHolder
    {
        public ImageView image;
        public Button btn;
    }

    /**
     * Local file paths of the chosen photos, in display order; the grid, the upload list and the
     * popup count all derive from it.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<>();

    @Subscribe
    public <T> void onEventMainThread(List<String> mlist)
    {
        if (mlist != null && !mlist.isEmpty())
        {
            for (int i = 0; i < mlist.size(); i++)
            {
                allSelectedPicture.remove(mlist.get(i));
                allSelectedPicture.add(mlist.get(i));
            }
            gridview.setAdapter(gridAdapter);
        }
    }

    /**
     * Hides the keyboard before opening the picker popup and passes it the current selection
     * count.
     */
    private void selectClick()
    {
        if (getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        SelectPicturePopupWindow popupWindow = new SelectPicturePopupWindow(getContext());
        popupWindow.show(getWindow().getDecorView());
        popupWindow.setNum(allSelectedPicture.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch outside any consuming view dismisses the soft keyboard, but only when a focused
        // view with a window token exists.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
