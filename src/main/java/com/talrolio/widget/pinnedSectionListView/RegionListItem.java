package com.talrolio.widget.pinnedSectionListView;

/** One row of the city list: a province header (type 1) or a city (type 0). */
public class RegionListItem {
	public final int type;
	public final String name;
	public final String id;
	public int sectionIndex;
	public int listPosition;

	public RegionListItem(int type, String name, String id) {
		this.type = type;
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}
}
