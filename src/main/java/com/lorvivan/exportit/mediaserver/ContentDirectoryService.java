/*
 * Answers ContentDirectory Browse requests by looking up objectID in ItemTree and turning the
 * entry, or a slice of its children, into DIDL-Lite XML. A METADATA browse returns the entry
 * itself. A children browse on a container lists its subcontainers before its items and pages
 * through that list. A children browse on an item returns nothing. The BrowseResult carries the
 * XML, how many objects were returned, and the total the slice was taken from.
 */
package com.lorvivan.exportit.mediaserver;

import com.lorvivan.exportit.activity.ContentItem;
import com.lorvivan.exportit.activity.ItemTree;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * ContentDirectory:1 of the media server: browses the content tree held in ItemTree
 * (root "0", the containers below it and their items).
 */
public class ContentDirectoryService extends AbstractContentDirectoryService {

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter,
			long firstResult, long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
		ContentItem entry = ItemTree.getItem(objectID);
		if (entry == null) throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
		DIDLContent didl = new DIDLContent();
		long total = 1;
		if (browseFlag == BrowseFlag.METADATA) {
			if (entry.getContainer() != null) didl.addContainer(entry.getContainer());
			else didl.addItem(entry.getItem());
		} else if (entry.getContainer() != null) {
			List<Object> children = new ArrayList<Object>(entry.getContainer().getContainers());
			children.addAll(entry.getContainer().getItems());
			total = children.size();
			// A maxResults of 0 means no limit. With 5 children, firstResult 2 and maxResults 2,
			// end is min(5, 4) = 4, so indices 2 and 3 are sent and total stays 5.
			long end = maxResults == 0 ? total : Math.min(total, firstResult + maxResults);
			for (long i = firstResult; i < end; i++) {
				Object child = children.get((int) i);
				if (child instanceof Container) didl.addContainer((Container) child);
				else didl.addItem((Item) child);
			}
		} else {
			total = 0;
		}
		try {
			return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), total);
		} catch (Exception e) {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
		}
	}
}
