/*
 * Holds one cell of the weekly room schedule grid. Given a day column and a half-hour row, the
 * constructor finds the first booking that covers that row. It copies that booking's slot range
 * and applicant onto the cell.
 */
package com.zenvotra.eschool.ui.conferenceroom;

import com.zenvotra.common.http.conference.WeeksPlans;

import java.util.List;

public class ClassChooseEntity {
    public List<WeeksPlans> plans;
    public String name;
    public int startTime;
    public int endTime;
    public boolean isSelect;
    public boolean isCheck;
    /**
     * Stays -1 when plans is null. Otherwise it ends as the index of the matching plan, or as the
     * last index when no plan matches.
     */
    public int meetposition=-1;
    public int week;
    public int time;

    public ClassChooseEntity(List<WeeksPlans> plans,int week,int time){
        this.plans=plans;
        this.week=week;
        this.time=time;
        if(plans==null) return;
        for(WeeksPlans plan:plans){
            String begTime[]=plan.getBegDate().split(":");
            String endTime[]=plan.getEndDate().split(":");
            // Turns "HH:mm" into a half-hour slot counted from 6:00, with any minutes other than
            // "00" counting as one half slot. For example, "08:30" gives (8-6)*2+1=5.
            int starttime=(Integer.parseInt(begTime[0])-6)*2+(begTime[1].equals("00")?0:1);
            int endtime=(Integer.parseInt(endTime[0])-6)*2+(endTime[1].equals("00")?0:1);
            meetposition++;
            // The end slot is exclusive, so a booking from slot 4 to slot 6 fills rows 4 and 5.
            if(starttime<=time && time<endtime){
                this.startTime=starttime;
                this.endTime=endtime;
                this.name=plan.getApplicant();
                this.isSelect=true;
                break;
            }
        }

    }
}
