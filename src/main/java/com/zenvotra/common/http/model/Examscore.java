/*
 * Read-only exam entry in a score list: the exam id and its name.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 考试（成绩列表项）
 *
 */
public class Examscore implements Serializable {

    /**
     * 考试ID
     */
    private String id;
    /**
     * 考试名称
     */
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prints id and title for logging.
     */
    @Override
    public String toString() {
        return "Examscore{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
