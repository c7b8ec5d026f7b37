/*
 * Receives the loader's message on the main looper, so it may touch the activity's views: on
 * LOADED it hands the data to the activity and builds the list, otherwise it shows the load error.
 */
package com.galbemex.temisvolti;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Riceve sul thread principale l'esito del caricamento e costruisce l'elenco
 */
public class LoadXMLHandler extends Handler {
	private TemiSvolti activity;

	public LoadXMLHandler(TemiSvolti activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The spinner is hidden on both outcomes; loader_txt stays visible only on failure, now
		// carrying err_load.
		activity.loader.setVisibility(View.GONE);
		if(msg.what == LoadXML.LOADED) {
			activity.setLoadedData();
			activity.buildData("");
			activity.buildList(false);
			activity.loader_txt.setVisibility(View.GONE);
		}
		else
			activity.loader_txt.setText(R.string.err_load);
	}
}
