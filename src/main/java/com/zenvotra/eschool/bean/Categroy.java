/*
 * Plain holder of one interest-test category: a type string, an int score in num and a detail
 * text, with getters, setters and a toString for logging.
 */
package com.zenvotra.eschool.bean;

/**
 * 
 * Title: Categroy.java
 * Description:兴趣测试的类别（类型字母、得分、说明）
 */
public class Categroy {

	private String type;
	private int num;
	private String typeDetail;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getTypeDetail() {
		return typeDetail;
	}

	public void setTypeDetail(String typeDetail) {
		this.typeDetail = typeDetail;
	}

	@Override
	public String toString() {
		return "Categroy{type='" + type + "', num=" + num + ", typeDetail='" + typeDetail + "'}";
	}
}
