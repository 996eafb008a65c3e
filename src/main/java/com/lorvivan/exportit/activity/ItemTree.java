/*
 * Keeps one process-wide map from id strings to ContentItem entries plus a running count, and can
 * rebuild it so it holds just a root container under id "0".
 */
package com.lorvivan.exportit.activity;

import java.util.concurrent.ConcurrentHashMap;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

/**
* class to manage hashtable containing item Tree
*/

public class ItemTree {
	
	/**
	 * ConcurrentHashMap rejects null keys and values, so every method here that takes a key throws
	 * on a null key, and addItem also throws on a null item.
	 */
	static private ConcurrentHashMap<String, ContentItem> itemMap = new ConcurrentHashMap<String, ContentItem>(); 
	/**
	 * Changed only by addItem, removeItem and removeAllItem; setHashmap replaces the map without
	 * touching this count.
	 */
	static private int Item_nb=0;

	static public ContentItem getItem(String key) {
	        
	        if (itemMap.containsKey(key))
	            return itemMap.get(key);
	        
	    	return null;
	    }
	
	public static int getItemNb(){
			return Item_nb;
	}

	static public boolean hasNode(String key) {
        
        return itemMap.containsKey(key);
        
    }
	
	static public void addItem(String key, ContentItem newItem) {
        itemMap.put(key, newItem);
        Item_nb++;
    }
	
	static public void removeItem(String key){
		itemMap.remove(key);
		Item_nb--;
	}
	
	static public void removeAllItem(){
		itemMap.clear();
		Item_nb=0;
	}
	
    static public ConcurrentHashMap<String, ContentItem> getHashmap(){
    	return itemMap;
    }
    static public void setHashmap(ConcurrentHashMap<String, ContentItem> newTable){
    	itemMap = newTable;
    }

    /**
     * Empties the tree and puts a new root container "0" in it.
     */
    static public void resetRootDirectory(){
    	// After the clear and the single add, Item_nb is 1 and the map holds only the root, which
    	// getRootEntry then returns.
    	removeAllItem();
    	Container root = new Container();
    	root.setClazz(new DIDLObject.Class("object.container"));
    	root.setId("0");
    	root.setParentID("-1");
    	root.setTitle("Root");
    	root.setRestricted(true);
    	root.setWriteStatus(WriteStatus.NOT_WRITABLE);
    	root.setChildCount(0);
    	addItem("0", new ContentItem("0", root));
    }

    static public ContentItem getRootEntry(){
    	return getItem("0");
    }
}
