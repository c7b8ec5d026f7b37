/*
 * Fetches and parses the XML list on its own thread, then reports the outcome to the given Handler
 * as an empty message whose what is LOADED or FAILED; the receiver reads the result with
 * getDocument only after LOADED.
 */
package com.galbemex.temisvolti;

import android.content.Context;
import android.os.Handler;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Thread che scarica l'elenco XML e lo trasforma in un Document
 */
public class LoadXML extends Thread {
	static final int LOADED = 1, FAILED = 0;

	private String url;
	private Handler handler;
	private Document doc;

	public LoadXML(Context context, String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// parse(url) opens the URI itself, so any failure (network, HTTP error or bad XML)
			// lands in the catch and doc keeps its previous value, null on a first run.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url);
			handler.sendEmptyMessage(LOADED);
		}
		catch(Exception e) {
			handler.sendEmptyMessage(FAILED);
		}
	}

	public Document getDocument() {
		return doc;
	}
}
