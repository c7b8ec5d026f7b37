/*
 * Feeds an expandable list with one group row per Category and, under it, one child row per Movie
 * of the MovieArray at the same index. Both row kinds are single TextViews inflated from Android's
 * built-in layouts through row. The adapter keeps the lists it was given and reads them on every
 * call, so categories and movies must stay the same length, with movies.get(i) belonging to
 * categories.get(i).
 */
package com.galbemex.temisvolti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter dell'elenco: un gruppo per categoria, un figlio per tema
 */
public class MoviesListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private CategoryArray categories;
	/**
	 * Parallel to categories: index i holds the chapters of group i, and a shorter list makes
	 * getChildrenCount throw IndexOutOfBoundsException for the groups it lacks.
	 */
	private List<MovieArray> movies;

	public MoviesListAdapter(Context context, CategoryArray categories, List<MovieArray> movies) {
		this.context = context;
		this.categories = categories;
		this.movies = movies;
	}

	public int getGroupCount() { return categories.size(); }
	public Object getGroup(int group) { return categories.get(group); }
	/**
	 * Ids are plain positions, unique only within their level; child ids repeat from group to
	 * group, and hasStableIds reports false.
	 */
	public long getGroupId(int group) { return group; }
	public int getChildrenCount(int group) { return movies.get(group).size(); }
	public Object getChild(int group, int child) { return movies.get(group).get(child); }
	public long getChildId(int group, int child) { return child; }
	public boolean hasStableIds() { return false; }
	public boolean isChildSelectable(int group, int child) { return true; }

	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_expandable_list_item_1, categories.get(group).getTitle(), convertView, parent);
	}

	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_list_item_1, movies.get(group).get(child).getTitle(), convertView, parent);
	}

	/**
	 * Riga di testo, riusata se possibile
	 */
	private View row(int layout, String text, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as it is, so it must be a TextView; both built-in
		// layouts have a TextView as root, so freshly inflated rows pass the cast too.
		TextView v = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
		v.setText(text);
		return v;
	}
}
