/*
 * An activity that downloads an XML catalogue of categories and videos on a background loader,
 * turns it into parallel category and movie lists, and shows them in an expandable list with
 * search, reset and previous/next navigation. LoadXML fetches the remote file and reports through
 * LoadXMLHandler. setLoadedData must run before buildData, because buildData reads the parsed
 * document, and buildList then binds the lists to the adapter. Selecting an entry swaps the list
 * for a detail panel that shows its title and HTML description. Back returns to the list and
 * restores either the search bar or the reset button.
 */
package com.galbemex.temisvolti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One activity holds the list screen and the detail screen and switches between them through view
 * visibility. Navigation state lives in plain fields that the click handlers share.
 */
public class TemiSvolti extends Activity {
	
	// INFO
	static String _AUTHOR = "http://it.wikipedia.org/wiki/Luigi_Pirandello";
	static String _ADMOB_ID = "YOUR_ADMOB_ID";
	static String _EMAIL = "info@apps.example";
	static String _MORE_APPS = "http://www.apps.example/android.html";
	
	// URL
	static String _LIST_FILE = "http://data.apps.example/apps/temisvolti/list.php";
	/**
	 * Prefix and suffix that wrap a movie description into a complete XHTML page declaring UTF-8,
	 * so startVideo can hand the WebView a whole document.
	 */
	static String openHTML = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body>";
	static String closeHTML = "</body></html>";
	
	// LOADER
	ProgressBar loader;
	TextView loader_txt;
	
	// ELEMENTS
	ExpandableListView movies_list;
	/**
	 * Rebuilt on every buildList call. The context-menu code reads entries through it, so it
	 * always reflects the latest categories and movies.
	 */
	ExpandableListAdapter list_adapter;	
	LinearLayout layout_capitolo;
	TextView total_movies_text;
	/**
	 * Counts every movie added by the last buildData call. In search mode that means only the
	 * matches.
	 */
	private int total_movies;
	LinearLayout search_bar, nav_bar;
	EditText search_text;
	ImageButton next, prev;
	Button search, back, reset;
	TextView titolo_capitolo;
	WebView html_capitolo;
	
	// LOAD DATA
	private LoadXML load_xml; // load data thread
	/**
	 * Created in onCreate before loadDataRemote, because the loader thread is constructed with it.
	 */
	LoadXMLHandler handler; // handler for data loading
	
	// DATA
	private Document doc;
	/**
	 * Parallel to categories: movies.get(k) holds the children of category k, and the list indices
	 * rely on that pairing.
	 */
	private List<MovieArray> movies;
	private CategoryArray categories;
	
	// OTHERS
	Boolean showReset;
	/**
	 * Indices into the group_position_i movie list for the prev/next buttons, where -1 means no
	 * movie in that direction. Example: clicking child 2 of a 3-item group sets prev_i=1 and
	 * next_i=3, which is out of range and becomes -1.
	 */
	int next_i, prev_i;
	int group_position_i;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		AdMobLoader admob_loader = new AdMobLoader(this, _ADMOB_ID, R.id.AdMob, true, true);
		admob_loader.start();
				
		search_bar = (LinearLayout) findViewById(R.id.searchBar);
		nav_bar = (LinearLayout) findViewById(R.id.navBar);

		search = (Button) findViewById(R.id.search);
		search_text = (EditText) findViewById(R.id.search_text);
		prev = (ImageButton) findViewById(R.id.prev);
		reset = (Button) findViewById(R.id.reset);
		next = (ImageButton) findViewById(R.id.next);
		total_movies_text = (TextView) findViewById(R.id.totalMoviesText);
		loader = (ProgressBar) findViewById(R.id.loader);
		loader_txt = (TextView) findViewById(R.id.loader_txt);
		search_text.setSingleLine();
				
		layout_capitolo = (LinearLayout) findViewById(R.id.LayoutCapitolo);		
		titolo_capitolo = (TextView) findViewById(R.id.TitoloCapitolo);
		html_capitolo = (WebView) findViewById(R.id.HtmlCapitolo);
		back = (Button) findViewById(R.id.back);
		
		handler = new LoadXMLHandler(this);		
		// Starts the asynchronous download. The list is not built here; it waits until the loaded
		// document has been stored with setLoadedData.
		loadDataRemote(_LIST_FILE);
		
		// These defaults are assigned after the loader starts, so navigation begins with no group
		// and no prev/next target.
		showReset = false;
		group_position_i = -1;
		next_i = -1;
		prev_i = -1;
	}
	
	/**
	 * Carica il file remoto
	 * @param xml_url
	 */
	private void loadDataRemote(String xml_url) {
		load_xml = new LoadXML(this, xml_url, handler);
		load_xml.start();
	}
	
	/**
	 * Imposta il documento caricato nella variabile globale
	 */
	public void setLoadedData() {		
		// Copies the parsed document from the loader thread. buildData dereferences doc, so this
		// must run first.
		doc = load_xml.getDocument();
	}	
		
	/**
	 * Costruisce le strutture dati
	 * @param search
	 */	
	public void buildData(String search) {	
		
		// Both structures are recreated on every call, so a search or reset throws away the
		// previous contents instead of appending to them.
		categories = new CategoryArray();
		movies = new ArrayList<MovieArray>();
						
		NodeList catList, filmList;
		String title;
		String description;
		int count, i, n;
		String wiki_url;
		
		catList = doc.getElementsByTagName("category");
		total_movies = 0;
		
		for(i = 0; i<catList.getLength(); i++){
			title = ((Element)catList.item(i)).getAttribute("cat");
			description = ((Element)catList.item(i)).getAttribute("d");
			wiki_url = ((Element)catList.item(i)).getAttribute("w");
			// "tot" must be a numeric attribute, otherwise parseInt throws and the build stops.
			// The value is only shown in the label and does not limit how many children are read.
			count = Integer.parseInt(((Element)catList.item(i)).getAttribute("tot"));
								
			// In search mode only one "result" category is created, on the first iteration, and
			// every match from every category goes into movies.get(0). With an empty document no
			// category is created at all.
			if(!search.equals("")){
				if(i==0){
					categories.add(new Category(getString(R.string.result) + " \"" + search+"\"", "", "", 0));	
					movies.add(new MovieArray());
				}
			}
			else{
				categories.add(new Category(title + " ("+count+")", description, wiki_url, count));
				movies.add(new MovieArray());
			}		
			
			// Every child node is cast to Element below, so the catalogue must contain only
			// element children under each category.
			filmList = ((Element)catList.item(i)).getChildNodes();
			
			for(n = 0; n<filmList.getLength(); n++){
				if(!search.equals("")){				
					// Matching is a case-insensitive substring test on the "id" attribute, not on
					// the title. Example: searching "ab" matches id "xAbc".
					if(((Element)filmList.item(n)).getAttribute("id").toLowerCase().contains(search.toLowerCase())){
						movies.get(0).add(new Movie( 
								((Element)filmList.item(n)).getAttribute("id"),
								((Element)filmList.item(n)).getAttribute("v"),
								((Element)filmList.item(n)).getAttribute("y"),
								((Element)filmList.item(n)).getAttribute("d"),
								((Element)filmList.item(n)).getAttribute("list"))
						);
						total_movies++;
					}
				}
				else{
					movies.get(i).add(new Movie( 
							((Element)filmList.item(n)).getAttribute("id"),
							((Element)filmList.item(n)).getAttribute("v"),
							((Element)filmList.item(n)).getAttribute("y"),
							((Element)filmList.item(n)).getAttribute("d"),
							((Element)filmList.item(n)).getAttribute("list"))
						);
					total_movies++;
				}
			}		 		
		}	
		if(!search.equals("")){
			total_movies_text.setText(getString(R.string.found) + " " + total_movies);	
		}
		else
			total_movies_text.setText(getString(R.string.total) + " " + total_movies);
		// The instructions text is appended after the "found" or "total" label, so both modes end
		// with the same hint.
		total_movies_text.setText(total_movies_text.getText() + getString(R.string.instructions));
	}
	
	/**
	 * MANAGE EVENTS
	 * @param is_search	// true se la struttura è costruita solamente con i risultati della ricerca
	 */
	public void buildList(boolean is_search) {
		movies_list = (ExpandableListView) findViewById(R.id.MoviesList);
		movies_list.setIndicatorBounds(0,0);
		movies_list.setGroupIndicator(null);		
		
		// The adapter gets the same categories and movies objects, so group and child positions
		// map directly onto movies.get(group).get(child).
		list_adapter = new MoviesListAdapter(this, categories, movies);
		movies_list.setAdapter(list_adapter);	
		// A search always yields a single group, and it is expanded at once so the results are
		// visible.
		if(is_search)
			movies_list.expandGroup(0);
		
		search_bar.setVisibility(LinearLayout.VISIBLE);
		
		/** __SEARCH EVENT__ **/
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the data from the current text and then rebuilds the list, in that
				// order, so the adapter sees the filtered structures.
				buildData(search_text.getText().toString());
				buildList(true);
				search_bar.setVisibility(LinearLayout.GONE);
				reset.setVisibility(Button.VISIBLE);
				showReset = true;  
			}
		});
		
		/** __ RESET EVENT__ **/
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildData("");
				buildList(false);
				search_bar.setVisibility(LinearLayout.VISIBLE);
				reset.setVisibility(Button.GONE);
				showReset = false;  
			}
		});
		
		/** __BACK EVENT__ **/
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Back();
			}
		});
		
		/** __PREV EVENT__ **/
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back from act: the new prev_i is act-1, which reaches -1 at index 0 and
				// disables prev. next_i is act+1, which is always in range here because the
				// previous step showed a later item.
				int act = prev_i;
				if(act!=-1){			
					startVideo(movies.get(group_position_i).get(act));
					prev_i = act-1;
					next_i = act+1;
				}
			}
		});
		
		/** __NEXT EVENT__ **/
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   
				int act = next_i;
				if(act!=-1){
					startVideo(movies.get(group_position_i).get(act));
					prev_i = act-1;
					next_i = act+1;
					// Reaching the last item turns next_i into -1, so further next clicks do
					// nothing.
					if(next_i>=movies.get(group_position_i).size()){
						next_i = -1;
					}
				}
			}
		});		
				
		/** __MOVIES LIST GROUP EVENT__ **/
		movies_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
		});
		
		movies_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView elv, View v, int groupPosition,
					long id) {
				return false;
			}
		});
		
		/** __MOVIES LIST CHILD EVENT__ **/
		movies_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Opens the detail view and records the group, so prev/next later index into the
				// same list.
				startVideo(movies.get(groupPosition).get(childPosition));
				nav_bar.setVisibility(LinearLayout.VISIBLE);
				
				prev_i = childPosition-1;
				next_i = childPosition+1;
				group_position_i = groupPosition;
				
				if(next_i>=movies.get(group_position_i).size()){
					next_i = -1;
				}	
				
				// Returning false leaves the click unconsumed by this handler.
				return false;
			}
		});		
		
		/** __MOVIES LIST CONTEXT MENU__ **/
		movies_list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menu_info) {
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menu_info;
				int type = ExpandableListView.getPackedPositionType(info.packedPosition);
				int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
				int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
				// A menu is built only for child rows. Long-pressing a category header produces no
				// menu.
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {	
	                String title = ((Movie)list_adapter.getChild(group, child)).getTitle();					               
	                menu.setHeaderTitle(title);
                	MenuInflater mi = getMenuInflater();
                	mi.inflate(R.xml.context_menu, menu);
				}
			}
		});
		
	}
	
	/**
	 * Context menu list item click event
	 */
	@Override
	public boolean onContextItemSelected (android.view.MenuItem item) {		
		// The packed position recorded when the menu was created identifies the row. It is decoded
		// again here, because the selection callback gets no group or child arguments.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
		int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);	
		Movie mi = ((Movie)list_adapter.getChild(groupPosition, childPosition));
		
		switch(item.getItemId()){
			// quando si è decisi a vedere un film
			case R.id.cm_play:
				// Same navigation setup as a child click, so playing from the menu also enables
				// prev/next.
				startVideo(movies.get(groupPosition).get(childPosition));
				nav_bar.setVisibility(LinearLayout.VISIBLE);
				
				prev_i = childPosition-1;
				next_i = childPosition+1;	
				group_position_i = groupPosition;
				
				if(next_i>=movies.get(group_position_i).size()){
					next_i = -1;
				}
				
				return true;	
			// quando c'è un link rotto
			case R.id.cm_broken:
				// Reports a broken link by email, with the movie title appended to the message
				// body.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {_EMAIL});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+": "+getString(R.string.bad_link_subj));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.bad_link_msg) + " " + mi.getTitle());
				startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
				return true;
		}
		return false;
	}
	
	/**
	 * Main menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.xml.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handled items fall through to return true. Unknown ids are passed on to the superclass.
		switch(item.getItemId()) {		
			// More apps
			case R.id.mm_more_apps:
				openUri( Uri.parse(_MORE_APPS));
				break;
			
			// Informazioni sull'app
			case R.id.mm_info:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setCancelable(true);	
				builder.setMessage(getText(R.string.informations));									
				// The positive button opens an email chooser with an empty subject. The neutral
				// button only closes the dialog.
				builder.setPositiveButton(R.string.email_us,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {								
								Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {_EMAIL});
								emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
								startActivity(Intent.createChooser(emailIntent, getText(R.string.send_email)));
							}
						});
				builder.setNeutralButton(R.string.ok, null);
				builder.show();
				break;
								
			// Uscita dall'app
			case R.id.mm_exit:				
				Exit();
				break;
								
			// Non noto
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
		
	/**
	 * Stampa un messaggio a schermo
	 * @param msg
	 * @param l // true=lungo, false=corto
	 */
	public void print(String msg, boolean l){
		// l selects a long toast when true and a short one when false.
		if(l) Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
		else Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Ritorna l'url del video
	 * @param m
	 * @return
	 */
	public String getMovieUrl(Movie m) {
		String url = "http://www.youtube.com/watch?v="+m.getID();
		// The playlist parameter is added only when the movie has a non-empty list attribute.
		// Otherwise the URL carries just the video id.
		if(!m.getList().equals("")) {
			url = url + "&list="+m.getList() + "&feature=plpp_play_all";
		}
		return url;
	}

	/**
	 * Avvia il video
	 */
	private void startVideo(Movie m) {		
		// Nothing is played here: the method fills the detail panel with the title and the wrapped
		// description, hides the list, search bar, reset button and counter, and shows the panel.
		titolo_capitolo.setText(m.getTitle());
		// The description is inserted into the page as raw HTML, so markup in the catalogue is
		// rendered.
		html_capitolo.loadData(openHTML+m.getDescription()+closeHTML, "text/html", "utf-8");			
		movies_list.setVisibility(ExpandableListView.GONE);
		search_bar.setVisibility(LinearLayout.GONE);
		reset.setVisibility(Button.GONE);
		total_movies_text.setVisibility(TextView.GONE);
		layout_capitolo.setVisibility(LinearLayout.VISIBLE);
	}

	
	
	/**
	 * Apre un URI in una activity
	 * @param u
	 */
	public void openUri(Uri u) {		
		// Any failure to start a viewer, such as no app handling the URI, is reported with a long
		// toast instead of crashing.
		try{
			Intent i = new Intent(Intent.ACTION_VIEW, u);
			startActivity(i); 
		}
		catch(Exception e){
			print(getString(R.string.err_no_browser), true);
		}
	}
	
	/**
	 * Cerca il trailer
	 * @param titolo
	 */
	@SuppressWarnings("unused")
	private void searchTrailer(String titolo) {						
		String urlTrailer = "http://www.youtube.com/results?search_query=trailer+"+titolo.replace(" ", "+") + "+italiano";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTrailer));
		startActivity(i);		
	}
	
	/**
	 * Cerca sito
	 * @param titolo
	 */	
	@SuppressWarnings("unused")
	private void openImdb(String titolo) {
		String url_imdb = titolo.replace(" ", "%20");
		try{
			getPackageManager().getPackageInfo("com.imdb.mobile", 0);
			url_imdb = "imdb:///find?q=" + url_imdb;
		}
		catch(Exception e){
			url_imdb = "http://www.imdb.it/find?s=tt&q=" + url_imdb;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_imdb));
		startActivity(i);		
	}

	public void Back() {
		// Reverses startVideo's visibility changes. showReset decides whether the search bar or
		// the reset button comes back, matching the mode before the detail view opened.
		movies_list.setVisibility(ExpandableListView.VISIBLE);
		nav_bar.setVisibility(LinearLayout.GONE);
		if(showReset){
			search_bar.setVisibility(LinearLayout.GONE);
			reset.setVisibility(Button.VISIBLE);
		}
		else{
			search_bar.setVisibility(LinearLayout.VISIBLE);
			reset.setVisibility(Button.GONE);
		}
		total_movies_text.setVisibility(TextView.VISIBLE);
		layout_capitolo.setVisibility(LinearLayout.GONE);
	}
	
	 @Override
	 public void onBackPressed(){
		 // A hidden list means the detail panel is open, so back returns to the list. Otherwise it
		 // asks whether to quit.
		 if(movies_list.getVisibility()==ExpandableListView.GONE)
			 Back();
		 else Exit();
	  }

	/**
	 * Finestra per chiudere o tener aperto
	 */
	public void Exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.quit);
		builder.setInverseBackgroundForced(true);
		// Only the positive button finishes the activity. The negative button and cancelling both
		// just dismiss the dialog.
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TemiSvolti.this.finish();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
	
}
