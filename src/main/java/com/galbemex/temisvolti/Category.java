/*
 * Holds one category's title, description, wiki_url and chapter count; only the title is read
 * back, by MoviesListAdapter for group rows.
 */
package com.galbemex.temisvolti;

/**
 * Una categoria (opera) con i suoi temi
 */
public class Category {
	private String title, description, wiki_url;
	private int count;

	public Category(String title, String description, String wiki_url, int count) {
		this.title = title;
		this.description = description;
		this.wiki_url = wiki_url;
		this.count = count;
	}

	public String getTitle() { return title; }
}
