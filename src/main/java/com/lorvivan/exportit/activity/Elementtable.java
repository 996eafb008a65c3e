/*
 * Keeps five process-wide lists of Listelement entries, one each for video, audio, image, ebook
 * and subtitle items, shared through static getters and setters.
 */
package com.lorvivan.exportit.activity;

import java.util.ArrayList;

public class Elementtable {
	
	/**
	 * Getters hand out the live list, so changes a caller makes to it are seen by every other
	 * caller; setters swap the whole reference instead of copying.
	 */
	static private ArrayList<Listelement>videoItems = new ArrayList<Listelement>();
	static private ArrayList<Listelement>audioItems = new ArrayList<Listelement>();
	static private ArrayList<Listelement>imageItems = new ArrayList<Listelement>();
	static private ArrayList<Listelement>ebookItems = new ArrayList<Listelement>();	
	static private ArrayList<Listelement>subtitleItems = new ArrayList<Listelement>();
	
	
	public static ArrayList<Listelement> getVideoTable(){
		return videoItems;
	}
	
	/**
	 * A null argument is stored as is, and the matching getter then returns null.
	 */
	public static void setVideoTable(ArrayList<Listelement> newTable){
		videoItems = newTable;
	}
	
public static ArrayList<Listelement> getAudioTable(){
		return audioItems;
	}
	
	public static void setAudioTable(ArrayList<Listelement> newTable){
		audioItems = newTable;
	}
	
public static ArrayList<Listelement> getImageTable(){
		return imageItems;
	}
	
	public static void setImageTable(ArrayList<Listelement> newTable){
		imageItems = newTable;
	}
	
public static ArrayList<Listelement> getBookTable(){
		return ebookItems;
	}
	
	public static void setBookTable(ArrayList<Listelement> newTable){
		ebookItems = newTable;
	}
	
public static ArrayList<Listelement> getSubtitleTable(){
		return subtitleItems;
	}
	
	public static void setSubtitleTable(ArrayList<Listelement> newTable){
		subtitleItems = newTable;
	}


}
