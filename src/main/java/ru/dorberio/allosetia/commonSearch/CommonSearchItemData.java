package ru.dorberio.allosetia.commonSearch;

/**
 * One row of the search summary: what was found, how many, and its icon.
 */
public class CommonSearchItemData {

	private String name;
	private int count;
	private int resId;

	public CommonSearchItemData(String name, int count, int resId) {
		this.name = name;
		this.count = count;
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getResId() {
		return resId;
	}
}
