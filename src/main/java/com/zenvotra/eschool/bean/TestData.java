package com.zenvotra.eschool.bean;

/**
 * 
 * Title: TestData.java
 * Description:兴趣测试题目（assets/problem.json 中的一项）
 */
public class TestData {

	/**
	 * 题目内容
	 */
	private String problem;
	/**
	 * 类别ID，0..5 对应 R I A S E C
	 */
	private int type;
	/**
	 * 计分的答案：回答与之相同时该类别加一分
	 */
	private boolean answer;

	public String getProblem() {
		return problem;
	}

	public int getType() {
		return type;
	}

	public boolean isAnswer() {
		return answer;
	}

	@Override
	public String toString() {
		return "TestData{problem='" + problem + "', type=" + type + ", answer=" + answer + "}";
	}
}
