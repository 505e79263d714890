/*
 * Read-only holder of one result, a type code and an id array; without setters both stay null
 * unless filled from outside.
 */
package com.zenvotra.eschool.bean;

import java.util.Arrays;

/**
 * 
 * Title: Result.java
 * Description:兴趣测试结果（assets/result.json 中的一项）：类型代码及推荐专业序号（从1开始）
 */
public class Result {

	private String type;
	private int[] ids;

	public String getType() {
		return type;
	}

	public int[] getIds() {
		return ids;
	}

	@Override
	public String toString() {
		return "Result{type='" + type + "', ids=" + Arrays.toString(ids) + "}";
	}
}
