package com.lorvetia.bopan.model;

/**
 * Stand-in for the bopan wheel library's item: an id and the name shown on the wheel.
 */
public class WheelModel {
	private String id;
	private String name1;

	public void setId(String id) {
		this.id = id;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}
}
