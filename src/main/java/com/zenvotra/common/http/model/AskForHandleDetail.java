/*
 * Carries the full detail of one leave request: the approval flow as ordered NodeSteps, the leave
 * itself as AskForInfo, and one HandleStateInfo per recorded decision. curIdx is a plain int kept
 * alongside the flow list. finalResult, type and result are stored as raw ints and are turned into
 * AskForResultType, AskForLeaveType and AskForHandleType only when their getters are called.
 * AskForInfo and HandleStateInfo both extend AskForType, so each also carries a nodeType.
 */
package com.zenvotra.common.http.model;

import com.zenvotra.common.enums.AskForHandleType;
import com.zenvotra.common.enums.AskForLeaveType;
import com.zenvotra.common.enums.AskForResultType;

import java.io.Serializable;
import java.util.List;

public class AskForHandleDetail implements Serializable {

	private List<NodeStep> flow;
	private AskForInfo leaveInfo;
	private List<HandleStateInfo> approvaldetailInfo;
	/**
	 * Kept as a bare int; nothing here checks it against the size of flow, so callers indexing
	 * flow with it must bound it themselves.
	 */
	private int curIdx;
	private int finalResult;

	public List<NodeStep> getFlow() {
		return flow;
	}

	public AskForInfo getLeaveInfo() {
		return leaveInfo;
	}

	public List<HandleStateInfo> getApprovaldetailInfo() {
		return approvaldetailInfo;
	}

	public int getCurIdx() {
		return curIdx;
	}

	/**
	 * Converts on every call instead of storing the enum, so toString shows the raw number while
	 * this getter shows the mapped value.
	 */
	public AskForResultType getFinalResult() {
		return AskForResultType.valueOf(finalResult);
	}

	@Override
	public String toString() {
		return "AskForHandleDetail [flow=" + flow + ", leaveInfo=" + leaveInfo 
				+ ", approvaldetailInfo=" + approvaldetailInfo + ", curIdx=" + curIdx
				+ ", finalResult=" + finalResult + "]";
	}

	public static class NodeStep implements Serializable {
		private String roleName;
		private String name;

		public String getRoleName() {
			return roleName;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "NodeStep [roleName=" + roleName + ", name=" + name + "]";
		}
	}

	/**
	 * Shared base for AskForInfo and HandleStateInfo; it only adds nodeType.
	 */
	public static class AskForType implements Serializable {
		private int nodeType;

		public int getNodeType() {
			return nodeType;
		}

		@Override
		public String toString() {
			return "AskForType [nodeType=" + nodeType + "]";
		}
	}

	public static class AskForInfo extends AskForType {
		/**
		 * Fields here are package-private rather than private, so other classes in this package
		 * can read them directly as well as through the getters.
		 */
		String name;
		String major; 
		String num; 
		String startTime; 
		String endTime; 
		String reason; 
		int type; 
		String className;
		String duration;
		String avatar;

		public String getName() {
			return name;
		}

		public String getMajor() {
			return major;
		}

		public String getNum() {
			return num;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getReason() {
			return reason;
		}

		public AskForLeaveType getType() {
			return AskForLeaveType.valueOf(type);
		}

		public String getClassName() {
			return className;
		}

		public String getDuration() {
			return duration;
		}

		public String getAvatar() {
			return avatar;
		}

		@Override
		public String toString() {
			return "AskForInfo [name=" + name + ", major=" + major + ", num=" + num
					+ ", startTime=" + startTime + ", endTime=" + endTime + ", reason="
					+ reason + ", type=" + type + ", className=" + className
					+ ", duration=" + duration + ", avatar=" + avatar + "]";
		}

	}

	public static class HandleStateInfo extends AskForType {
		String name; 
		String approvalTime; 
		String reason; 
		int result; 

		public String getName() {
			return name;
		}

		public String getApprovalTime() {
			return approvalTime;
		}

		public String getReason() {
			return reason;
		}

		public AskForHandleType getResult() {
			return AskForHandleType.valueOf(result);
		}

		@Override
		public String toString() {
			return "HandleStateInfo [name=" + name + ", approvalTime="
					+ approvalTime + ", reason=" + reason + ", result=" + result
					+ "]";
		}

	}

}
