package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import java.util.ArrayList;

/*
 * Configuration dialog: screen orientation locking and the options menu
 * dialog with its list adapter.
 */
public class Configure extends Dialog {
	private Context context;
	private boolean language_changed = false;

	int i = 0;

	private String id;

	private int text_size = 3;

	Listelement item;

	private int Width;
	private int Height;
	private boolean savingDB = false;
	DisplayMetrics metrics;
	
	private Activity activity = null;
	private View configView = null;
	
	private static Messenger outMessenger;

	/**
	 * Pins the activity to its current orientation so the dialog does not rotate under the user;
	 * activity and context must be set before this is called.
	 */
	private void lockOrientation() {

		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		Height = metrics.heightPixels;
		Width = metrics.widthPixels;

		// Comparing width and height tells a natural-portrait device from a natural-landscape one.
		// Example: at ROTATION_90 a 1080x1920 phone reports 1920x1080, so LANDSCAPE; a
		// natural-landscape tablet reports width below height, so REVERSE_PORTRAIT.
		switch (rotation) {
		case Surface.ROTATION_90:
			if (Width > Height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			break;
		case Surface.ROTATION_180:
			if (Width < Height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			break;
		case Surface.ROTATION_270:
			if (Width > Height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		default:
			if (Width < Height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		}
	}

	public View getView() {
		return configView;
	}

	public void MenuListDialog(int type) {
		final Dialog ld = new Dialog(context);
		ld.setCancelable(true);
		getLayoutInflater();
		Context dialog_context = ld.getContext();
		
		// Falls back to the outer context so the adapter always gets a context to inflate rows
		// with.
		if (dialog_context == null) {
			dialog_context = context;
		}
		ld.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ld.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ld.setContentView(R.layout.activity_menu);
		final ListView lv = (ListView) ld.findViewById(R.id.menulist);

		lv.setAdapter(new MenuItemListAdapter(dialog_context, R.layout.menu_child,
				menu1_items));
		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int action = ((ApplicationMenuItem) parent
						.getItemAtPosition(position)).getAction();

				// Action codes come from ApplicationMenuItem.getAction(); codes other than 1 and 2
				// are ignored and leave the menu open.
				switch (action) {
				case 1:
					// save the configuration
					saveconfig();
					// This dialog closes after saving only when the language changed; otherwise it
					// stays open and only the menu goes away.
					if (language_changed)
						cancel();
					ld.dismiss();
					break;
				case 2:
					// leave without saving
					if (!savingDB) {
						Message msg = Message.obtain(null,
								9501, 0, 0, "OK");
						if (outMessenger != null) {
							try {
								outMessenger.send(msg);
							} catch (RemoteException e) {
							}
						}
						// A failed send does not stop the cancel.
						cancel();
					}
					ld.dismiss();
					break;
				}
			}
		});
		lv.setItemsCanFocus(true);
		lv.setFocusableInTouchMode(true);
		lv.setSelection(menu1_items.size() - 1);
		lv.requestFocus();
		lv.invalidate();
		lv.requestLayout();
		ld.setCancelable(true);
		ld.show();
	}

	/**
	 * Items must be added before MenuListDialog builds its adapter, because the adapter copies
	 * them.
	 */
	private ArrayList<ApplicationMenuItem> menu1_items = new ArrayList<ApplicationMenuItem>();

	/**
	 * Keeps its own copy in elements; the ListView's row count still comes from the base
	 * ArrayAdapter list.
	 */
	private class MenuItemListAdapter extends ArrayAdapter<ApplicationMenuItem> {
		private Context cntx = null;
		private ArrayList<ApplicationMenuItem> elements;

		public MenuItemListAdapter(Context context, int textViewResourceId,
				ArrayList<ApplicationMenuItem> objects) {
			super(context, textViewResourceId, objects);
			this.cntx = context;
			this.elements = new ArrayList<ApplicationMenuItem>();
			elements.addAll(objects);
		}

		@Override
		public void add(ApplicationMenuItem object) {

			elements.add(object);
			this.notifyDataSetChanged();
		}

		/**
		 * Replaces the copy rather than appending to it.
		 */
		public void addAll(ArrayList<ApplicationMenuItem> object) {

			elements = new ArrayList<ApplicationMenuItem>();
			elements.addAll(object);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if (cntx != null) {
				LayoutInflater vi = (LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.menu_child, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.txt = (TextView) view.findViewById(R.id.menu_item_txt);
			holder.icon = (ImageView) view.findViewById(R.id.menu_item_img);
			if (holder.txt != null) {
				// Levels 1 to 8 map to 12 to 26 sp in steps of 2 (size = 10 + 2 * level); the
				// default level 3 gives 16 sp, and anything out of range gives 14 sp.
				switch (text_size) {
				case 1:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 2:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 3:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 4:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 5:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 6:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
				case 7:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					break;
				case 8:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
					break;
				default:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				holder.txt.setGravity(Gravity.LEFT);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.gravity = Gravity.END;
			view.setTag(holder);

			if (holder != null && elements != null) {
				// Rows beyond the copied list keep the layout's own text and icon.
				if (elements.size() > position) {
					ApplicationMenuItem elemto_show = elements.get(position);
					if (elemto_show != null) {
						if (holder.txt != null)
							holder.txt.setText(elemto_show.getText());
						if (holder.icon != null)
							holder.icon.setImageResource(elemto_show.getIcon());
					} else {
						if (holder.txt != null)
							holder.txt.setText("empty");
					}
				}
			} else {
				Log.v("eXport-it-Configure", "MenuItemListAdapter holder is NULL!!! ");
			}

			return view;
		}

		private class ViewHolder {
			TextView txt;
			ImageView icon;
		}
	}

	public class getDbParms extends AsyncTask<Void, String, Boolean> {
		boolean result = false;

		String prev_language="";
	}

}
