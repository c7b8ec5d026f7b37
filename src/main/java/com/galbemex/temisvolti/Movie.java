/*
 * Value object for one chapter, filled from the XML list; its title is the text of a child row in
 * MoviesListAdapter, and the test shows id and list ending up in the video URL.
 */
package com.galbemex.temisvolti;

/**
 * Un tema svolto (capitolo) di una categoria
 */
public class Movie {
	private String title, id, year, description, list;

	/**
	 * @param title titolo, su cui si fa la ricerca
	 * @param id id del video
	 * @param year anno
	 * @param description HTML del tema
	 * @param list id della playlist, o ""
	 */
	public Movie(String title, String id, String year, String description, String list) {
		this.title = title;
		this.id = id;
		this.year = year;
		this.description = description;
		// list is "" for a chapter without a playlist; year is stored, but no getter reads it
		// back.
		this.list = list;
	}

	public String getTitle() { return title; }
	public String getID() { return id; }
	public String getDescription() { return description; }
	public String getList() { return list; }
}
