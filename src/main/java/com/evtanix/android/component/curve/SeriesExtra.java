package com.evtanix.android.component.curve;

/**
 * Marks of a K-line: the dates (yyyymmdd) of the marked bars and their labels.
 */
public class SeriesExtra {
	private final int[] indexes;
	private final String[] names;

	public SeriesExtra(int[] indexes, String[] names) {
		this.indexes = indexes;
		this.names = names;
	}

	public int[] getIndexes() {
		return indexes;
	}

	public String[] getNames() {
		return names;
	}
}
