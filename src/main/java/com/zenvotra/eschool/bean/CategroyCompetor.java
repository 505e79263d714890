/*
 * Sorts Categroy items by getNum in descending order, so larger counts come first and equal counts
 * compare as zero.
 */
package com.zenvotra.eschool.bean;

import java.util.Comparator;

/**
 * 
 * Title: CategroyCompetor.java
 * Description:类别比较器
 */
public class CategroyCompetor implements Comparator<Categroy> {

	@Override
	public int compare(Categroy lhs, Categroy rhs) {
		return lhs.getNum() == rhs.getNum() ? 0 : lhs.getNum() > rhs.getNum() ? -1 : 1;
	}

}
