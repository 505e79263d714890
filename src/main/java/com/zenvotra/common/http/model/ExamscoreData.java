/*
 * Read-only scores of one exam, as a list of per-subject entries. Each entry holds the subject and
 * its score as text, so non-numeric scores pass through unchanged.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一次考试的各科成绩
 *
 */
public class ExamscoreData implements Serializable {

    /**
     * 各科成绩
     */
    private List<ExamScoreItemList> examScoreItemList;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ExamScoreItemList> getExamScoreItemList() {
        return examScoreItemList;
    }

    @Override
    public String toString() {
        return "ExamscoreData{" +
                "examScoreItemList=" + examScoreItemList +
                '}';
    }

    /**
     * Despite its name, each instance is one subject row rather than a list.
     */
    public static class ExamScoreItemList implements Serializable {
        /**
         * 科目
         */
        private String title;
        /**
         * 成绩（如 "缺考"）
         */
        private String value;

        public String getTitle() {
            return title;
        }

        /**
         * Text rather than a number, so callers must not parse it without checking.
         */
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "ExamScoreItemList{" +
                    "title='" + title + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
