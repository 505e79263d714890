/*
 * Wraps one cell of the schedule grid for the multi-type list adapter. Each cell is tagged with
 * one of four item types and carries the matching payload: nothing, a day header, a time label or
 * a booking cell.
 */
package com.zenvotra.eschool.ui.conferenceroom;

import com.zenvotra.eschool.ui.recyclerview.baserecycler.entity.MultiItemEntity;

public class ClassMulitItemEntity extends MultiItemEntity {
    /**
     * 空白格处理
     */
    public final static int SLASHTEXT=1;
    public final static int WEEKTITLE=2;
    public final static int TIMEPICK=3;
    public final static int CLASSITEM=4;
    public ClassChooseEntity entity;
    public WeekItem weekItem;
    /**
     * Starts empty so the time label is never null on cells built by the other constructors.
     */
    public String timepick="";
    public ClassMulitItemEntity(int itemType){
        this.itemType=itemType;
    }
    public ClassMulitItemEntity(int itemType,WeekItem weekItem){
        this.itemType=itemType;
        this.weekItem=weekItem;
    }
    public ClassMulitItemEntity(int itemType,ClassChooseEntity entity){
        this.itemType=itemType;
        this.entity=entity;
    }
    public ClassMulitItemEntity(int itemType,String timepick){
        this.itemType=itemType;
        this.timepick=timepick;
    }
}
