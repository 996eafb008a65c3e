package com.lorvivan.exportit.activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.io.File;
import java.util.ArrayList;

public class Configure extends Dialog {
	private Context context;
	private Spinner FileName;
	private String filepath;
	private String id;
	private Message msg2;
	int i = 0, j = 0;
	ArrayList<String> htmlFiles = new ArrayList<String>();
	int htmlFiles_nb = 0;
	private int text_size = 3;
	private boolean UsersConfigRunning = false;
	private boolean Page2ConfigRunning = false;
	private File[] files;
	private int l=0;

	/**
	 * Its background step does no work, so the success message is sent on the UI thread as soon as
	 * the task is executed.
	 */
	public class getDbParms extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... unused) {
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean ok) {
			if (ok) { // success
				if (configMessenger != null) {
					msg2 = Message.obtain(null, 3613, 0, 0,
							"OK");
					try {
						configMessenger.send(msg2);
					} catch (DeadObjectException e) {
						Log.v("eXport-it-Configure", "DeadObjectException on main server window Messenger");
					} catch (RemoteException e) {
						Log.v("eXport-it-Configure", "RemoteException on main server window Messenger");
					} catch (RuntimeException e) {
					}
				}
			}
		}
	}

	/**
	 * The four adapters are identical except for the row layout they inflate: spinner_layout_xl,
	 * spinner_layout_l, spinner_layout_m and spinner_layout.
	 */
	public class NewSpinnerAdapterXL extends ArrayAdapter<String> {
		String[] items = new String[0];
		Context context;

		public NewSpinnerAdapterXL(Context context, int textViewResId,
				int textviewId) {
			super(context, textViewResId, textviewId);
			items = context.getResources().getStringArray(textViewResId);
		}

		/**
		 * This constructor stores the context that getView and getDropDownView use to inflate
		 * rows.
		 */
		public NewSpinnerAdapterXL(Context context, int textViewResId,
				String[] items) {
			super(context, textViewResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_xl, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				tv.setTextColor(Color.BLACK);
				// The cast expects text1 to sit directly inside a LinearLayout. That layout's
				// background fills the whole row, while the selector drawable covers only the
				// text.
				LinearLayout ll = (LinearLayout) tv.getParent();
				if (ll != null)
					ll.setBackgroundColor(Color.parseColor("#e0a0f0"));

				tv.setBackgroundResource(R.drawable.selector_spinner3);
				// Levels 1 to 8 map to 8, 10, ... 22 sp, that is 6 + 2 × level. Level 3, the
				// field's initial value, gives 12 sp. Any other value falls back to 10 sp, the
				// same as level 2.
				switch (text_size) {
				case 1:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
			}
			// This runs after the block above, so dropdown rows end up green, not the black set
			// inside it.
			tv.setTextColor(Color.rgb(15, 130, 15));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_xl, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				switch (text_size) {
				case 1:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
			}
			// The closed spinner shows purple text, while its dropdown rows use green.
			tv.setTextColor(Color.rgb(120, 3, 200));
			return convertView;
		}

	}

	public class NewSpinnerAdapterL extends ArrayAdapter<String> {
		String[] items = new String[0];
		Context context;

		public NewSpinnerAdapterL(Context context, int textViewResId,
				int textviewId) {
			super(context, textViewResId, textviewId);
			items = context.getResources().getStringArray(textViewResId);
		}

		public NewSpinnerAdapterL(Context context, int textViewResId,
				String[] items) {
			super(context, textViewResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_l, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				tv.setTextColor(Color.BLACK);
				LinearLayout ll = (LinearLayout) tv.getParent();
				if (ll != null)
					ll.setBackgroundColor(Color.parseColor("#e0a0f0"));

				tv.setBackgroundResource(R.drawable.selector_spinner3);
				switch (text_size) {
				case 1:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
			}
			tv.setTextColor(Color.rgb(15, 130, 15));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_l, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				switch (text_size) {
				case 1:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
			}
			tv.setTextColor(Color.rgb(120, 3, 200));
			return convertView;
		}

	}

	public class NewSpinnerAdapterM extends ArrayAdapter<String> {
		String[] items = new String[0];
		Context context;

		public NewSpinnerAdapterM(Context context, int textViewResId,
				int textviewId) {
			super(context, textViewResId, textviewId);
			items = context.getResources().getStringArray(textViewResId);
		}

		public NewSpinnerAdapterM(Context context, int textViewResId,
				String[] items) {
			super(context, textViewResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_m, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				tv.setTextColor(Color.BLACK);
				LinearLayout ll = (LinearLayout) tv.getParent();
				if (ll != null)
					ll.setBackgroundColor(Color.parseColor("#e0a0f0"));

				tv.setBackgroundResource(R.drawable.selector_spinner3);
				switch (text_size) {
				case 1:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
			}
			tv.setTextColor(Color.rgb(15, 130, 15));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_m, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				switch (text_size) {
				case 1:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
			}
			tv.setTextColor(Color.rgb(120, 3, 200));
			return convertView;
		}

	}

	public class NewSpinnerAdapter extends ArrayAdapter<String> {
		String[] items = new String[0];
		Context context;

		public NewSpinnerAdapter(Context context, int textViewResId,
				int textviewId) {
			super(context, textViewResId, textviewId);
			items = context.getResources().getStringArray(textViewResId);
		}

		public NewSpinnerAdapter(Context context, int textViewResId,
				String[] items) {
			super(context, textViewResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				tv.setTextColor(Color.BLACK);
				LinearLayout ll = (LinearLayout) tv.getParent();
				if (ll != null)
					ll.setBackgroundColor(Color.parseColor("#e0a0f0"));

				tv.setBackgroundResource(R.drawable.selector_spinner3);
				switch (text_size) {
				case 1:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
			}
			tv.setTextColor(Color.rgb(15, 130, 15));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				switch (text_size) {
				case 1:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
			}
			tv.setTextColor(Color.rgb(120, 3, 200));
			return convertView;
		}

	}

	/**
	 * Rejects an edit unless the current text followed by the new characters parses as an integer
	 * within the two bounds.
	 */
	public class InputFilterMinMax implements InputFilter {

		private int min, max;

		public InputFilterMinMax(int min, int max) {
			this.min = min;
			this.max = max;
		}

		/**
		 * String bounds are parsed once, here. A non-numeric bound throws NumberFormatException
		 * from the constructor.
		 */
		public InputFilterMinMax(String min, String max) {
			this.min = Integer.parseInt(min);
			this.max = Integer.parseInt(max);
		}

		/**
		 * Returning null keeps the typed characters and returning "" drops them. The number
		 * checked is the existing text with the new characters appended, so for dest "1" and
		 * source "5" the value is 15, which passes for a range of 1 to 20. Text that is not an
		 * integer, or is beyond int range, throws NumberFormatException and is rejected.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				int input = Integer.parseInt(dest.toString()
						+ source.toString());
				if (isInRange(min, max, input))
					return null;
			} catch (NumberFormatException nfe) {
			}
			return "";
		}

		/**
		 * Bounds may come in either order and both ends are inclusive, so (20, 1) behaves like (1,
		 * 20).
		 */
		private boolean isInRange(int a, int b, int c) {
			return b > a ? c >= a && c <= b : c >= b && c <= a;
		}
	}

	/**
	 * The Handler is created with no Looper argument while the dialog is being built. Its messages
	 * are therefore handled on the looper of the thread that constructs the dialog.
	 */
	public final Messenger configMessenger = new Messenger(new incomingHandler());

	public class incomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg2exportit) {
			switch (msg2exportit.what) {
			case 3511:
				Page2ConfigRunning = false;
				break;
			case 3512:
				Page2ConfigRunning = false;
				break;
			case 3513:
				UsersConfigRunning = false;
				break;
			case 3514:
				UsersConfigRunning = false;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Collects file paths in the background and fills the FileName spinner on the UI thread. Paths
	 * from every argument are merged into one list in argument order.
	 */
	private class LongOperation extends
			AsyncTask<String, Void, ArrayList<String>> {
		ArrayList<String> files = new ArrayList<String>();

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			for (String params_path : params) {
				ArrayList<String> f_list = getListOfFiles(params_path);
				files.addAll(f_list);
			}
			return null;
		}

		/**
		 * result is always null because doInBackground returns null. The paths come from the
		 * task's own files field instead, which is filled on the background thread and read here
		 * on the UI thread once that work has finished.
		 */
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			NewSpinnerAdapterL HtmlFile;
			j = files.size();
			// Spinner position 0 is always "none", so the count starts at 1. After the loop it
			// equals the number of spinner entries, as long as htmlFiles was empty beforehand.
			htmlFiles_nb = 1;
			htmlFiles.add("none");
			
			// i and j are dialog fields, not locals, so this loop overwrites whatever they held.
			for (i = 0; i < j; i++) {
				filepath = files.get(i);

				// With no slash, lastIndexOf gives -1 and the whole string is compared. The match
				// is exact and case-sensitive, so only files named index.html are listed, each by
				// its full path.
				int idx = filepath.lastIndexOf("/");
				if (filepath.substring(idx + 1).equals("index.html") == true) {
					htmlFiles_nb++;
					htmlFiles.add(filepath);
				}
			}
			// The array keeps the list order, so spinner position p shows htmlFiles entry p.
			String[] itemsChars = new String[htmlFiles.size()];
			itemsChars = htmlFiles.toArray(itemsChars);
			HtmlFile = new NewSpinnerAdapterL(context, R.layout.spinner_layout_l,
					itemsChars);
			HtmlFile.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_l);
			FileName.setAdapter(HtmlFile);
			FileName.invalidate();
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
	
		}
	}
}
