/*
 * Binds a weekly meeting-room grid with four kinds of row and lets the user mark a time range
 * within one day. Each grid cell carries a week number and a half-hour slot index. Cells with
 * isSelect set show an existing booking in a colour and open a bubble with its applicant and times
 * when tapped, while taps on free cells toggle isCheck. Those taps drive firstClickItem and
 * endClickItem, which checks, clears or rejects ranges by scanning all of mData and then
 * refreshing the list. getCheckDate reads that state back as a start time, an end time and a week.
 */
package com.zenvotra.eschool.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.bubble.ArrowDirection;
import com.zenvotra.common.widget.bubble.BubbleLayout;
import com.zenvotra.common.widget.bubble.BubblePopupHelper;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.conferenceroom.ClassMulitItemEntity;
import com.zenvotra.eschool.ui.recyclerview.baserecycler.BaseMultiItemQuickAdapter;
import com.zenvotra.eschool.ui.recyclerview.baserecycler.BaseViewHolder;
import com.zenvotra.eschool.ui.view.SlashTextView;

import java.util.ArrayList;
import java.util.List;

public class ClassRecyclerAdapter extends BaseMultiItemQuickAdapter<ClassMulitItemEntity> {
    private final TypedArray meetColors;
    /**
     * Start cell of the current choice. Null means nothing is chosen, which makes getCheckDate
     * return null.
     */
    private ClassMulitItemEntity firstClickItem;
    /**
     * Last cell marked by setCheck, or null when only the start cell is chosen.
     */
    private ClassMulitItemEntity endClickItem;
    private PopupWindow bubblePop;

    public ClassRecyclerAdapter(Context context, List<ClassMulitItemEntity> data) {
        super(data);
        // These types must match the cases in convert and the item types of the entities.
        addItemType(ClassMulitItemEntity.SLASHTEXT, R.layout.slash_item);
        addItemType(ClassMulitItemEntity.WEEKTITLE, R.layout.week_item);
        addItemType(ClassMulitItemEntity.TIMEPICK, R.layout.time_pick_item);
        addItemType(ClassMulitItemEntity.CLASSITEM, R.layout.class_recycle_item);
        // Colour list indexed in bindclassitem by week and meeting position, wrapped by its
        // length.
        meetColors = context.getResources().obtainTypedArray(R.array.meeting_colors);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ClassMulitItemEntity item) {
        // Dispatches on the registered view type; any other type binds nothing.
        switch (helper.getItemViewType()) {
            case ClassMulitItemEntity.SLASHTEXT:
                bindSlashText(helper);
                break;
            case ClassMulitItemEntity.WEEKTITLE:
                bindWeekTitle(helper, item);
                break;
            case ClassMulitItemEntity.TIMEPICK:
                bindTimePick(helper, item);
                break;
            case ClassMulitItemEntity.CLASSITEM:
                bindclassitem(helper, item);
                break;
            default:
                break;
        }
    }

    private void bindSlashText(BaseViewHolder helper) {
        SlashTextView slashTextView = (SlashTextView) helper.getView(R.id.slashtextview);
        slashTextView.setText("时间", "日期");
        slashTextView.setBackgroundResource(R.color.meeting_time_bg);
    }

    private void bindWeekTitle(BaseViewHolder helper, ClassMulitItemEntity item) {
        helper.setText(R.id.weektext, item.weekItem.week);
        helper.setText(R.id.timetext, item.weekItem.date);
        helper.getView(R.id.today_view).setVisibility(item.weekItem.istoday ? View.VISIBLE : View.GONE);
    }

    private void bindTimePick(BaseViewHolder helper, ClassMulitItemEntity item) {
        helper.setText(R.id.time_pick_text, item.timepick);
    }

    private void bindclassitem(BaseViewHolder helper, final ClassMulitItemEntity item) {
        final ImageView class_img = (ImageView) helper.getView(R.id.class_image_view);
        // For a free cell, a checked state shows the hook image on the line colour, and otherwise
        // both the image and the background are transparent.
        if (!item.entity.isSelect) {
            class_img.setImageResource(item.entity.isCheck ? R.drawable.hook : R.color.transparent);
            class_img.setBackgroundResource(item.entity.isCheck ? R.color.class_line : R.color.transparent);
            class_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap starts a choice at this cell.
                    if (firstClickItem == null) {
                        firstClickItem = item;//点击第一个点
                        item.entity.isCheck = true;
                    } else {
                        // A tap on another day is rejected without changing any state or
                        // refreshing the list.
                        if (item.entity.week != firstClickItem.entity.week) {
                            ToastManager.getInstance(mContext).show("会议时间请选择当天内");
                            return;
                        } else {
                            // A tap at or before the start slot, including on the start cell
                            // itself, drops the whole choice and unchecks that day.
                            if (item.entity.time <= firstClickItem.entity.time) {//第二次点击之后在重新构造选择范围的时候。
                                firstClickItem = null;
                                cleanCheck(item);
                            } else {
                                // A later tap is refused if any booked cell lies in the range.
                                // Otherwise the range is marked again, so repeated later taps move
                                // the end while the start stays.
                                if (checkIsAreadyhaveMeet(item, firstClickItem)) {
                                    ToastManager.getInstance(mContext).show("您选择的时间段内有其他会议，请重新选择");
                                    return;
                                }
                                setCheck(item, firstClickItem);
                            }
                        }
                    }
                    // Rebinds every row, because the checked range can span many cells.
                    notifyDataSetChanged();
                }
            });
        } else {
            class_img.setImageResource(R.color.transparent);
            // For example, week 3 with meetposition 2 gives 4, and with a four-colour array the
            // modulo picks index 0.
            int colorposition = item.entity.week - 1 + item.entity.meetposition;//保证同周、同会议的颜色是相同的。
            class_img.setBackgroundDrawable(meetColors.getDrawable(colorposition % meetColors.length()));
            class_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectTime = "会议时间：" + convertTime(item.entity.startTime) + "~" + convertTime(item.entity.endTime);
                    String name = "申请人：" + item.entity.name;
                    // Weeks above 5 get the bubble on the left. Otherwise slot 33, which
                    // convertTime renders as 22:30, splits the top placement from the bottom one.
                    if (item.entity.week > 5) {//周六周日,显示在左边
                        showBubble(v, name, selectTime, "left");
                    } else {
                        if (item.entity.time < 33) {
                            showBubble(v, name, selectTime, "top");
                        } else {
                            showBubble(v, name, selectTime, "bottom");
                        }
                    }
                }
            });
        }
    }

    private void cleanCheck(ClassMulitItemEntity item) {
        ClassMulitItemEntity multiItem;
        // Clears isCheck on every grid cell of the given day, leaves other days untouched, and
        // then forgets the end cell.
        for (int j = 0; j < mData.size(); j++) {
            multiItem = mData.get(j);
            if (multiItem.getItemType() == ClassMulitItemEntity.CLASSITEM) {
                if (item.entity.week == multiItem.entity.week) {//同一个星期
                    multiItem.entity.isCheck = false;
                }
            }
        }
        endClickItem = null;
    }

    private void setCheck(ClassMulitItemEntity item, ClassMulitItemEntity firstclick) {//点击之后进行的划线，第一次，选择时间短之内设置成选中，后面选择的始终没有。
        ClassMulitItemEntity multiItem;
        // On the tapped day, cells whose slot lies between the start slot and the tapped slot
        // inclusive are checked and all others are unchecked. endClickItem ends up as the last
        // checked cell in mData order.
        for (int j = 0; j < mData.size(); j++) {
            multiItem = mData.get(j);
            if (multiItem.getItemType() == ClassMulitItemEntity.CLASSITEM) {//从第一个点开始和结束的点之间的都设置为选中的结果
                if (item.entity.week == multiItem.entity.week) {//同一个星期
                    if (firstclick.entity.time <= multiItem.entity.time && multiItem.entity.time <= item.entity.time) {//第一次点击时间之后的点。
                        multiItem.entity.isCheck = true;
                        endClickItem = multiItem;
                    } else {
                        multiItem.entity.isCheck = false;
                    }
                }
            }
        }
    }

    /**
     * 判断选择的时间段内是否含有其他申请的会议
     */
    private boolean checkIsAreadyhaveMeet(ClassMulitItemEntity item, ClassMulitItemEntity firstclick) {
        ClassMulitItemEntity multiItem;
        boolean isAreadyhaveMeet = false;
        // Stops at the first booked cell on the same day whose slot lies in the inclusive range.
        for (int j = 0; j < mData.size(); j++) {
            multiItem = mData.get(j);
            if (multiItem.getItemType() == ClassMulitItemEntity.CLASSITEM) {
                if (item.entity.week == multiItem.entity.week) {//同一个星期
                    if (firstclick.entity.time <= multiItem.entity.time && multiItem.entity.time <= item.entity.time) {
                        if (multiItem.entity.isSelect) {
                            isAreadyhaveMeet = true;
                            break;
                        }
                    }
                }
            }
        }
        return isAreadyhaveMeet;
    }

    public List<String> getCheckDate() {

        List<String> data;
        if (firstClickItem == null) {
            data = null;
        } else {
            data=new ArrayList<>();
            // The end time is the slot after the last chosen one. Start slot 4 and end slot 7 give
            // 08:00 and 10:00, and a single slot 4 gives 08:00 and 08:30. The third entry is the
            // week number as text.
            if (endClickItem != null) {
                data.add(convertTime(firstClickItem.entity.time));
                data.add(convertTime(endClickItem.entity.time + 1));
            } else {
                data.add(convertTime(firstClickItem.entity.time));
                data.add(convertTime(firstClickItem.entity.time + 1));
            }
            data.add("" + firstClickItem.entity.week);
        }
        return data;
    }

    private void showBubble(View v, String memo, String time, String location) {
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_sample_popup_2, null);
        bubblePop = BubblePopupHelper.create(mContext, bubbleLayout);
        TextView tv_pop = (TextView) bubbleLayout.findViewById(R.id.tv_pop);
        TextView tv_pop2 = (TextView) bubbleLayout.findViewById(R.id.tv_pop_2);
        tv_pop.setText(time);
        tv_pop2.setText(memo);
        // The arrow direction and the vertical pixel offset depend on location. The bubble is
        // built before this check, so any other location string shows nothing.
        if (location.equals("left")) {
            bubbleLayout.setArrowDirection(ArrowDirection.RIGHT);
            bubblePop.showAsDropDown(v, 0, -130);
        } else if (location.equals("top")) {
            bubbleLayout.setArrowDirection(ArrowDirection.TOP);
            bubblePop.showAsDropDown(v, 0, -30);
        } else if (location.equals("bottom")) {
            bubbleLayout.setArrowDirection(ArrowDirection.BOTTOM);
            bubblePop.showAsDropDown(v, 0, -230);
        }
    }

    public String convertTime(int time) {
        String timestr;

        // Each slot is half an hour counted from 06:00. The hour is time/2+6, padded to two
        // digits, and odd slots add 30 minutes, so 5 gives 08:30 and 25 gives 18:30.
        if (time/2+6 < 10) {
            timestr = "0" + (time / 2+6);
        } else {
            timestr = "" + (time / 2+6);
        }
        timestr = timestr + ":" + (time % 2 == 1 ? "30" : "00");
        return timestr;
    }
}
