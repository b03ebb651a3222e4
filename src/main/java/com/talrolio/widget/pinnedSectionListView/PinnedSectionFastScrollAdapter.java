/*
 * Keeps an array of header rows so that the list's fast scroller can show sections and jump
 * between them. prepareSections sizes the array and onSectionAdded fills it, so prepareSections
 * must run first. Each header stores its list position and each row stores its section index.
 */
package com.talrolio.widget.pinnedSectionListView;

import android.content.Context;
import android.widget.SectionIndexer;

/** The city list adapter with the province headers as fast-scroll sections. */
public class PinnedSectionFastScrollAdapter extends PinnedSectionSimpleAdapter implements SectionIndexer {
	private RegionListItem[] sections;

	public PinnedSectionFastScrollAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	@Override
	protected void prepareSections(int sectionsNumber) {
		sections = new RegionListItem[sectionsNumber];
	}

	@Override
	protected void onSectionAdded(RegionListItem section, int sectionPosition) {
		sections[sectionPosition] = section;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section past the end is clamped to the last header: with 3 headers, section 5 reads
		// sections[2]. An empty array gives position 0.
		return sections.length == 0 ? 0 : sections[Math.min(section, sections.length - 1)].listPosition;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section index stored on the row itself and does not search the sections
		// array.
		return getItem(position).sectionIndex;
	}
}
