package com.lorvivan.exportit.activity;

import java.util.Comparator;

/**
 * Orders media rows by title, then by id (titles compare case-sensitively).
 */
public class ItemComparator implements Comparator<Listelement> {

	@Override
	public int compare(Listelement o1, Listelement o2) {
		int sComp = o1.getTitle().compareTo(o2.getTitle());
		if (sComp == 0) {
			sComp = o1.getId().compareTo(o2.getId());
		}
		return sComp;
	}
}
