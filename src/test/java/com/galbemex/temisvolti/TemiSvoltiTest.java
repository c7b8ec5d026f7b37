/*
 * Runs TemiSvolti under Robolectric against a local HTTP server that serves files from the stubs
 * folder, and drives it through the list, search, chapter navigation, back key, menus and video
 * URLs. Each test begins with start, which points _LIST_FILE at the server, builds the activity,
 * waits for its loading thread and drains the main looper, so the handler has built the list
 * before any assertion. The helpers tap, row and click populate the list or idle the looper, so
 * views reflect the last action.
 */
package com.galbemex.temisvolti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What TemiSvolti does, run on the stand-in list in stubs/ served on loopback.
 * The activity is never destroyed: its onDestroy calls System.exit.
 */
@RunWith(RobolectricTestRunner.class)
public class TemiSvoltiTest {
	private HttpServer server;
	private TemiSvolti app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; start reads it back with
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The request path is looked up under stubs, e.g. /apps/temisvolti/list.php reads
			// stubs/apps/temisvolti/list.php.
			File f = new File("stubs" + ex.getRequestURI().getPath());
			byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			// A missing file gets 404, which makes the loader's parse throw and send FAILED;
			// length -1 means a response with no body.
			ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private TemiSvolti start(String path) throws Exception {
		// _LIST_FILE is static and must be set before the activity is built, since loading starts
		// during setup.
		TemiSvolti._LIST_FILE = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		TemiSvolti a = Robolectric.buildActivity(TemiSvolti.class).setup().get();
		((Thread) ReflectionHelpers.getField(a, "load_xml")).join(10000);
		// The join above waits up to ten seconds for the loader thread, but its message is only
		// queued; idling the main looper is what runs LoadXMLHandler.
		idle();
		return a;
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, including handler messages and click
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row at this place of the list */
	private void tap(int pos) {
		// Lays the rows out first, so pos counts visible rows: groups plus the children of
		// expanded groups.
		shadowOf(app.movies_list).populateItems();
		shadowOf(app.movies_list).performItemClick(pos);
		idle();
	}

	private String row(int pos) {
		shadowOf(app.movies_list).populateItems();
		// getChildAt counts visible rows; they match list positions because the list is never
		// scrolled.
		return ((TextView) app.movies_list.getChildAt(pos)).getText().toString();
	}

	private String chapter() {
		return app.titolo_capitolo.getText().toString();
	}

	private void click(View v) {
		v.performClick();
		idle();
	}

	/** Opens the chapter at this place of the first category */
	private void open(int child) throws Exception {
		app = start("/apps/temisvolti/list.php");
		tap(0);
		// Row 0 is the group just expanded by tap(0), so chapter n of that group sits at row n +
		// 1.
		tap(child + 1);
	}

	private void search(String text) {
		app.search_text.setText(text);
		click(app.search);
	}

	@Test
	public void startListsCategoriesWithCountsAndTotal() throws Exception {
		app = start("/apps/temisvolti/list.php");
		assertEquals(3, app.movies_list.getExpandableListAdapter().getGroupCount());
		// The group rows carry their chapter counts, and 3 + 2 + 2 gives the total of 7 checked
		// below.
		assertEquals("Il fu Mattia Pascal (3)", row(0));
		assertEquals("Uno, nessuno e centomila (2)", row(1));
		assertEquals("Sei personaggi in cerca d'autore (2)", row(2));
		assertEquals(app.getString(R.string.total) + " 7" + app.getString(R.string.instructions), app.total_movies_text.getText().toString());
		assertEquals(View.VISIBLE, app.search_bar.getVisibility());
		assertEquals(View.GONE, app.loader.getVisibility());
		assertEquals(View.GONE, app.loader_txt.getVisibility());
	}

	@Test
	public void listThatCannotLoadIsReported() throws Exception {
		// missing.php is not in stubs, so the server answers 404 and the FAILED path shows
		// err_load.
		app = start("/apps/temisvolti/missing.php");
		assertEquals(View.GONE, app.loader.getVisibility());
		assertEquals(View.VISIBLE, app.loader_txt.getVisibility());
		assertEquals(app.getString(R.string.err_load), app.loader_txt.getText().toString());
	}

	@Test
	public void tappingChapterOpensIt() throws Exception {
		open(1);
		assertEquals("Il tema dell'identità", chapter());
		assertTrue(shadowOf(app.html_capitolo).getLastLoadData().data.contains("<p>Senza un nome e una storia"));
		assertEquals(View.GONE, app.movies_list.getVisibility());
		assertEquals(View.GONE, app.search_bar.getVisibility());
		assertEquals(View.GONE, app.reset.getVisibility());
		assertEquals(View.GONE, app.total_movies_text.getVisibility());
		assertEquals(View.VISIBLE, app.layout_capitolo.getVisibility());
		assertEquals(View.VISIBLE, app.nav_bar.getVisibility());
	}

	@Test
	public void prevAndNextStayInsideTheCategory() throws Exception {
		// open(0) shows the first chapter, and prev there keeps it; from the second chapter two
		// nexts reach the last, where the second next stays put, so navigation never wraps.
		open(0);
		click(app.prev);
		assertEquals("La trama del romanzo", chapter());
		click(app.next);
		assertEquals("Il tema dell'identità", chapter());
		click(app.next);
		click(app.next);
		assertEquals("Il narratore inattendibile", chapter());
		click(app.prev);
		assertEquals("Il tema dell'identità", chapter());
	}

	@Test
	public void backReturnsToListAndBackKeyOnListAsksToQuit() throws Exception {
		open(0);
		click(app.back);
		assertEquals(View.VISIBLE, app.movies_list.getVisibility());
		assertEquals(View.VISIBLE, app.total_movies_text.getVisibility());
		assertEquals(View.VISIBLE, app.search_bar.getVisibility());
		assertEquals(View.GONE, app.nav_bar.getVisibility());
		assertEquals(View.GONE, app.layout_capitolo.getVisibility());

		// Row 0 of the results is the header, so tap(1) opens the first match; back then returns
		// to the filtered list, with reset shown and the search bar still hidden.
		search("trama");
		tap(1);
		app.onBackPressed();
		assertEquals(View.VISIBLE, app.movies_list.getVisibility());
		assertEquals(View.VISIBLE, app.reset.getVisibility());
		assertEquals(View.GONE, app.search_bar.getVisibility());

		app.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.quit), shadowOf(quit).getMessage().toString());
		// Negative closes the quit dialog and keeps the activity; the next back key asks again,
		// and only positive finishes it.
		click(quit.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(quit.isShowing());
		assertFalse(app.isFinishing());
		app.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(app.isFinishing());
	}

	@Test
	public void searchFindsChaptersOfEveryCategoryInAnyCase() throws Exception {
		app = start("/apps/temisvolti/list.php");
		// Mixed case still matches: narratore, naso and Personaggi all contain "na", across two
		// categories, gathered in one expanded result group under a header row.
		search("nA");
		assertEquals(1, app.movies_list.getExpandableListAdapter().getGroupCount());
		assertTrue(app.movies_list.isGroupExpanded(0));
		assertEquals(app.getString(R.string.result) + " \"nA\"", row(0));
		assertEquals("Il narratore inattendibile", row(1));
		assertEquals("Il naso di Moscarda", row(2));
		assertEquals("Personaggi e attori", row(3));
		assertTrue(app.total_movies_text.getText().toString().startsWith(app.getString(R.string.found) + " 3"));
		assertEquals(View.GONE, app.search_bar.getVisibility());
		assertEquals(View.VISIBLE, app.reset.getVisibility());

		tap(1);
		// next follows the result list across categories: narratore, then naso, then Personaggi,
		// where a further next stays.
		click(app.next);
		assertEquals("Il naso di Moscarda", chapter());
		click(app.next);
		click(app.next);
		assertEquals("Personaggi e attori", chapter());
	}

	@Test
	public void resetShowsTheWholeListAgain() throws Exception {
		app = start("/apps/temisvolti/list.php");
		search("naso");
		// reset rebuilds the full list and total, and swaps the search bar back in place of the
		// reset button.
		click(app.reset);
		assertEquals(3, app.movies_list.getExpandableListAdapter().getGroupCount());
		assertEquals("Il fu Mattia Pascal (3)", row(0));
		assertTrue(app.total_movies_text.getText().toString().startsWith(app.getString(R.string.total) + " 7"));
		assertEquals(View.VISIBLE, app.search_bar.getVisibility());
		assertEquals(View.GONE, app.reset.getVisibility());
	}

	@Test
	public void contextMenuOfChapterPlaysOrReportsIt() throws Exception {
		app = start("/apps/temisvolti/list.php");
		tap(0);
		// With the first group expanded, row 2 is its second chapter; the menu has two items, 1
		// reporting the link by a mail chooser and 0 opening the chapter.
		app.movies_list.showContextMenuForChild(app.movies_list.getChildAt(2));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Il tema dell'identità", shadowOf(menu).getTitle().toString());
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {TemiSvolti._EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Temi Svolti: " + app.getString(R.string.bad_link_subj), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.bad_link_msg) + " Il tema dell'identità", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Row 3 is the first group's third chapter, and item 0 opens it with the navigation bar
		// shown.
		app.movies_list.showContextMenuForChild(app.movies_list.getChildAt(3));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("Il narratore inattendibile", chapter());
		assertEquals(View.VISIBLE, app.nav_bar.getVisibility());
	}

	@Test
	public void optionsMenuOpensMoreAppsInfoAndExit() throws Exception {
		app = start("/apps/temisvolti/list.php");
		// The RoboMenu is filled by calling onCreateOptionsMenu directly; item 0 opens _MORE_APPS,
		// item 1 an info dialog whose positive button starts a mail chooser, item 2 the quit
		// dialog.
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertTrue(shadowOf(app).clickMenuItem(menu.getItem(0).getItemId()));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(TemiSvolti._MORE_APPS, view.getDataString());

		shadowOf(app).clickMenuItem(menu.getItem(1).getItemId());
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.informations), shadowOf(info).getMessage().toString());
		click(info.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {TemiSvolti._EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		shadowOf(app).clickMenuItem(menu.getItem(2).getItemId());
		assertEquals(app.getString(R.string.quit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void movieUrlAddsThePlaylistWhenThereIsOne() throws Exception {
		app = start("/apps/temisvolti/list.php");
		// The first chapter has no playlist and gets the plain watch URL; the second has PLmattia,
		// which adds list and feature parameters.
		assertEquals("http://www.youtube.com/watch?v=mp-trama", app.getMovieUrl((Movie) app.list_adapter.getChild(0, 0)));
		assertEquals("http://www.youtube.com/watch?v=mp-identita&list=PLmattia&feature=plpp_play_all", app.getMovieUrl((Movie) app.list_adapter.getChild(0, 1)));
	}
}
