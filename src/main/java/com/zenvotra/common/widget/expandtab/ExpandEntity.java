package com.zenvotra.common.widget.expandtab;

/**
 * One choice of an ExpandTabContentView: the text shown and the object it stands for.
 */
public class ExpandEntity {

	private String label;
	private Object realData;

	public ExpandEntity(String label, Object realData) {
		this.label = label;
		this.realData = realData;
	}

	public String getLabel() {
		return label;
	}

	public Object getRealData() {
		return realData;
	}
}
