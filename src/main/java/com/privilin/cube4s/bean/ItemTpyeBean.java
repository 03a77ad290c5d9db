/*
 * Row model for a mixed list; toString returns the text field, or the string "null" when text is
 * null.
 */
package com.privilin.cube4s.bean;

/**
 * 分组列表的一行: type 1 是分组标题(text为标题), type 0 是数据行(text为数据)
 */
public class ItemTpyeBean {
	public int type;
	public Object text;

	public ItemTpyeBean(int type, Object text) {
		this.type = type;
		this.text = text;
	}

	@Override
	public String toString() {
		return String.valueOf(text);
	}
}
