/*
 * Describes an account: an int account type, an account id and a nested Info with the person's
 * profile, which in turn holds a list of GuardianInfo entries. All three levels declare getters
 * only, so instances are read-only through their public API. The outer toString embeds
 * Info.toString, which embeds the guardian list, so one call gives a single nested line.
 * Info.getSex is the only accessor that changes its field on the way out, turning the stored int
 * into a label.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    /**
     * Primitive int, so an account type that was never set reads 0.
     */
    private int accountType;
    private String accountId;
    /**
     * Null if no profile was filled. getUserInfo returns that null, and toString prints it as
     * null.
     */
    private Info userInfo;

    public int getAccountType() {
        return accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public Info getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        return "UserInfo [accountType=" + accountType + ", accountId=" + accountId + ", userInfo=" + userInfo + "]";
    }

    /**
     * Profile fields for the account holder. All are strings except sex and the guardian list, and
     * every getter except getSex returns its field unchanged.
     */
    public static class Info implements Serializable {
        private String birthday;
        private String cardId;
        private String classId;
        private String className;
        private String collegeId;
        private String collegeName;
        private String familyAddress;
        private String imId;
        private String departmentName;
        private String jobNumber;
        private String majorId;
        private String majorName;
        private String name;
        private String phone;
        private String photo;
        private String rxnd;
        private String dormNo;
        private int sex;
        private String studNo;
        private String schoolName;
        /**
         * Null when unset. getGuardianInfo returns this list object itself, so changes a caller
         * makes to it show up in this Info.
         */
        private List<GuardianInfo> guardianInfo;

        /**
         * One guardian contact, holding name, phone and relationship as plain strings. It is
         * printed through the list's toString inside Info.toString.
         */
        public static class GuardianInfo implements Serializable {

            private String guardianName;
            private String guardianPhone;
            private String relationship;

            public String getGuardianName() {
                return guardianName;
            }

            public String getGuardianPhone() {
                return guardianPhone;
            }

            public String getRelationship() {
                return relationship;
            }

            @Override
            public String toString() {
                return "GuardianInfo{" +
                        "guardianName='" + guardianName + '\'' +
                        ", guardianPhone='" + guardianPhone + '\'' +
                        ", relationship='" + relationship + '\'' +
                        '}';
            }
        }

        public List<GuardianInfo> getGuardianInfo() {
            return guardianInfo;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCardId() {
            return cardId;
        }

        public String getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }

        public String getCollegeId() {
            return collegeId;
        }

        public String getCollegeName() {
            return collegeName;
        }

        public String getFamilyAddress() {
            return familyAddress;
        }

        public String getImId() {
            return imId;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public String getJobNumber() {
            return jobNumber;
        }

        public String getDormNo() {
            return dormNo;
        }

        public String getMajorId() {
            return majorId;
        }

        public String getMajorName() {
            return majorName;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhoto() {
            return photo;
        }

        public String getRxnd() {
            return rxnd;
        }

        public String getStudNo() {
            return studNo;
        }

        /**
         * Same mapping as StudentDataResp.getSex: 0 gives "女" and any other value gives "男". An
         * unset sex is 0 and so reads as "女".
         */
        public String getSex() {
            return sex == 0 ? "女" : "男";
        }

        public String getSchoolName() {
            return this.schoolName;
        }


        @Override
		public String toString() {
			// Prints sex as the raw int rather than the label. guardianInfo is printed through the
			// list's own toString, or as null when unset.
			return "Info{" +
					"birthday='" + birthday + '\'' +
					", cardId='" + cardId + '\'' +
					", classId='" + classId + '\'' +
					", className='" + className + '\'' +
					", collegeId='" + collegeId + '\'' +
					", collegeName='" + collegeName + '\'' +
					", familyAddress='" + familyAddress + '\'' +
					", imId='" + imId + '\'' +
					", departmentName='" + departmentName + '\'' +
					", jobNumber='" + jobNumber + '\'' +
					", majorId='" + majorId + '\'' +
					", majorName='" + majorName + '\'' +
					", name='" + name + '\'' +
					", phone='" + phone + '\'' +
					", photo='" + photo + '\'' +
					", rxnd='" + rxnd + '\'' +
					", dormNo='" + dormNo + '\'' +
					", sex=" + sex +
					", studNo='" + studNo + '\'' +
					", schoolName='" + schoolName + '\'' +
					", guardianInfo=" + guardianInfo +
					'}';
		}


    }

}
