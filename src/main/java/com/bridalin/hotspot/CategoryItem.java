/*
 * Holds one category's id and name exactly as passed in; both stay text and neither is checked or
 * converted.
 */
package com.bridalin.hotspot;

/**
 * A hotspot category as the server lists it: its id and name, both as text.
 */
public class CategoryItem {

	private String id;
	private String name;

	public CategoryItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
