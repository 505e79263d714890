/*
 * Holds one student's record as a Serializable bean: account, identity, enrolment, guardian and
 * status fields, most with both a getter and a setter. Values enter through the setters and leave
 * through the getters. getSex is the only accessor that changes its field on the way out, turning
 * the stored int code into a text label, while toString prints the raw code.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

public class StudentDataResp implements Serializable {
	    private String accountId;
	    private String name;
	    private String rxnd;
	    /**
	     * Stored as an int code. setSex writes the number, but getSex returns a label instead of
	     * the number.
	     */
	    private int sex;
	    /**
	     * Boxed Long, so it stays null when no major was set, and getMajor passes that null
	     * through to the caller.
	     */
	    private Long major;
	    private String majorName;
	    private String phone;
	    private String cardId;
	    private String birthday;
	    private String years;
	    private String origin;
	    /**
	     * Primitive long, so a record whose time was never set reads 0 rather than null, unlike
	     * the boxed major field.
	     */
	    private long time;
	    private int polity;
	    private String classNum;
	    private int rrType;
	    private String lastSchool;
	    private String guardianName;
	    private String relationCode;
	    private String guardianCardNo;
	    private String guardianPhone;
	    private String familyAddress;
	    /**
	     * Both status fields are primitive ints that default to 0 when never set, so a stored 0
	     * cannot be told apart from a missing value.
	     */
	    private int reportStatu;
	    private int reviewStatu;

	    public String getAccountId() {
	        return accountId;
	    }

	    public String getName() {
	        return name;
	    }

	    public String getRxnd() {
	        return rxnd;
	    }

	    /**
	     * Maps the code to a label: 0 gives "女" and every other value, such as 1 or -1, gives "男".
	     * A sex that was never set is 0 and so reads as "女".
	     */
	    public String getSex() {
	        return sex == 0 ? "女" : "男";
	    }

	    public Long getMajor() {
	        return major;
	    }

	    public String getPhone() {
	        return phone;
	    }

	    public String getCardId() {
	        return cardId;
	    }

	    public String getBirthday() {
	        return birthday;
	    }

	    public String getYears() {
	        return years;
	    }

	    public String getOrigin() {
	        return origin;
	    }

	    public long getTime() {
	        return time;
	    }

	    public String getMajorName() {
	        return majorName;
	    }
	    public int getPolity() {
			return polity;
		}
	    
	    public String getClassNum() {
			return classNum;
		}
	    public int getRrType() {
			return rrType;
		}
	   
	    
	    public String getLastSchool() {
			return lastSchool;
		}
	    public String getGuardianName() {
			return guardianName;
		}

		
	    public String getRelationCode() {
			return relationCode;
		}

		public String getGuardianCardNo() {
			return guardianCardNo;
		}

		

		public String getGuardianPhone() {
			return guardianPhone;
		}

		public String getFamilyAddress() {
			return familyAddress;
		}


		public int getReportStatu() {
			return reportStatu;
		}

		public int getReviewStatu() {
			return reviewStatu;
		}



		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setRxnd(String rxnd) {
			this.rxnd = rxnd;
		}

		/**
		 * Takes the raw int code, not the label getSex returns, so a value read from getSex cannot
		 * be passed back in here.
		 */
		public void setSex(int sex) {
			this.sex = sex;
		}

		public void setMajor(Long major) {
			this.major = major;
		}

		public void setMajorName(String majorName) {
			this.majorName = majorName;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setCardId(String cardId) {
			this.cardId = cardId;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		

		public void setOrigin(String origin) {
			this.origin = origin;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setPolity(int polity) {
			this.polity = polity;
		}

		public void setClassNum(String classNum) {
			this.classNum = classNum;
		}

		public void setRrType(int rrType) {
			this.rrType = rrType;
		}

		public void setLastSchool(String lastSchool) {
			this.lastSchool = lastSchool;
		}

		public void setGuardianName(String guardianName) {
			this.guardianName = guardianName;
		}

		public void setRelationCode(String relationCode) {
			this.relationCode = relationCode;
		}

		public void setGuardianCardNo(String guardianCardNo) {
			this.guardianCardNo = guardianCardNo;
		}


		public void setGuardianPhone(String guardianPhone) {
			this.guardianPhone = guardianPhone;
		}

		public void setFamilyAddress(String familyAddress) {
			this.familyAddress = familyAddress;
		}

		public void setReportStatu(int reportStatu) {
			this.reportStatu = reportStatu;
		}

		public void setReviewStatu(int reviewStatu) {
			this.reviewStatu = reviewStatu;
		}

		@Override
	    public String toString() {
			// Prints sex as the stored int code rather than the label from getSex, for example
			// sex=0 where getSex would give "女".
			return "StudentDataResp{" +
	                "accountId=" + accountId +
	                ", name='" + name + '\'' +
	                ", rxnd='" + rxnd + '\'' +
	                ", sex=" + sex +
	                ", major=" + major +
	                ", phone='" + phone + '\'' +
	                ", cardId='" + cardId + '\'' +
	                ", birthday=" + birthday +
	                ", origin='" + origin + '\'' +
	                ", time=" + time +
	                ", polity=" + polity +
	                ", classNum='" + classNum + '\'' +
	                ", rrType=" + rrType +
	                ", lastSchool='" + lastSchool + '\'' +
	                ", guardianName='" + guardianName + '\'' +
	                ", relationCode='" + relationCode + '\'' +
	                ", guardianCardNo='" + guardianCardNo + '\'' +
	                ", guardianPhone='" + guardianPhone + '\'' +
	                ", familyAddress='" + familyAddress + '\'' +
	                ", reportStatu=" + reportStatu +
	                ", reviewStatu=" + reviewStatu +
	                '}';
	    }
}
