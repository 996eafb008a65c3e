/*
 * Builds its rows in onCreate from the shared preferences, keeping each URL in urls at the same
 * index as its row so a tapped position maps straight to its URL. open guesses a MIME type from
 * the URL's extension and hands the URI to any activity that handles viewing, and onStop reports
 * the close.
 */
package com.lorvivan.exportit.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvivan.exportit.R;

import java.util.ArrayList;

/**
 * Lists the books ListItems selected (prefs eXport-itClientEbooks: URLnnnn with the file paths
 * under FNnnnn) and opens them in the device's reader: the intent's playURI at once, any other by
 * a tap on its name. Reports 4003 to the intent's MESSENGER when it closes.
 */
public class EbookViewerDialog extends Dialog {

	private final Context context;
	private final Intent intent;
	private final ArrayList<String> urls = new ArrayList<String>();

	public EbookViewerDialog(Context context, Intent intent) {
		super(context);
		this.context = context;
		this.intent = intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences books = context.getSharedPreferences("eXport-itClientEbooks", Context.MODE_PRIVATE);
		ArrayList<String> names = new ArrayList<String>();
		// Reading stops at the first missing index, so the keys must run from 0000 without gaps:
		// URL0000 and URL0001 present, URL0002 absent gives two rows.
		for (int k = 0; books.contains("URL" + String.format("%04d", k)); k++) {
			urls.add(books.getString("URL" + String.format("%04d", k), ""));
			// Without an FN key the URL is the fallback, and only the text after the last '/' is
			// shown; with no '/' the whole string shows.
			String path = books.getString("FN" + String.format("%04d", k), urls.get(k));
			names.add(path.substring(path.lastIndexOf('/') + 1));
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.category_list_item, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(urls.get(position));
			}
		});
		setContentView(list);
		open(intent.getStringExtra("playURI"));
	}

	private void open(String url) {
		// An unknown extension gives a null type, so the view intent then carries only the URI.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), type));
		} catch (ActivityNotFoundException e) {
			Logger.logException("No reader for " + url + " ", e, "eXportClEbookViewer");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 4003 is the code MessageHandler treats as the book viewer closing.
		try {
			((Messenger) intent.getParcelableExtra("MESSENGER")).send(Message.obtain(null, 4003));
		} catch (RemoteException e) {
		}
	}
}
