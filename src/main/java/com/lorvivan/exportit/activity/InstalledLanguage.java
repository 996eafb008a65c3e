/*
 * Describes one language choice as a code, a display title, an index and a selected flag, each
 * readable and settable.
 */
package com.lorvivan.exportit.activity;

public class InstalledLanguage {
	private String l="en";
	private String t="en - English";
	private int idx=13;
	private boolean selected=false;
	
	
	/**
	 * The only constructor sets all four fields, so the defaults above are replaced on every
	 * instance.
	 */
	public InstalledLanguage(String type,String title, int index, boolean select){
		this.l=type;
		this.t=title;
		this.idx=index;
		this.selected=select;
		
	}
	public String getLang(){
	     return this.l;
	}
	public void setLang (String type){
		this.l=type;
	}
	public String getName(){
		return this.t;
	}
	public void setName(String title){
		this.t=title;
	}	
	public int getIndex(){
		return this.idx;
	}
	public void setIndex(int index){
		this.idx=index;
	}
	public boolean isSelected(){
		return this.selected;
	}
	public void setSelected(boolean select){
		this.selected=select;
	}
}
