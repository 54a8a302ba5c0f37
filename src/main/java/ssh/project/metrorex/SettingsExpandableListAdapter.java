/*
 * Drives an expandable settings menu with four groups: time display (two choices), languages (one
 * entry per name in LanguagePack.langIndex, sorted), app info (app version, content version,
 * update) and help (three entries). The constructor builds the SettingsData tree once.
 * getGroupView and getChildView pick text by position from LanguagePack.language at draw time, so
 * the tree stores titles only for the language names, the app version and two group headers. The
 * stored time type and the current language are marked with a checkmark on a white background, and
 * sizes scale with MainActivity.WIDTH.
 */
package ssh.project.metrorex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ssh.project.metrorex.utils.Constants;
import ssh.project.metrorex.utils.LanguagePack;
import ssh.project.metrorex.utils.SettingsData;

//Adapter used for settings menu of metrorex app
public class SettingsExpandableListAdapter extends BaseExpandableListAdapter {
	static final String TAG = "SETTINGS_ADAPTER";
	Activity activity;
	List<SettingsData> settingsData;
	/**
	 * Private preferences file named Constants.APP_NAME; getChildView reads Constants.TIME_TYPE
	 * from it on every draw.
	 */
	SharedPreferences settings;

	/**
	 * The order of settingsData.add calls fixes group positions 0 to 3, and both view methods
	 * switch on those positions. Reordering them mismatches the titles and the highlighting.
	 */
	public SettingsExpandableListAdapter(Activity activity) {
		super();
		this.activity = activity;
		settings = activity.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
		settingsData = new ArrayList<SettingsData>();
		SettingsData data;
		data = new SettingsData();

		/* Time show menu */
		SettingsData settData = new SettingsData();
		// These two children have no titles; getChildView sets their text from LanguagePack by
		// child position.
		data.child.add(settData);
		settData = new SettingsData();
		data.child.add(settData);
		settingsData.add(data);

		/* Languages available menu */
		data = new SettingsData();
		data.title = "Languages";
		/* Sort the array list for items to be in alphabetical order */
		ArrayList<String> sort_tmp = new ArrayList<String>();
		// Copies every value of langIndex by index and sorts it with String natural order. That
		// order is case-sensitive, so uppercase names sort before lowercase ones.
		for (int i = 0; i < LanguagePack.langIndex.size(); i++)
			sort_tmp.add(LanguagePack.langIndex.valueAt(i));
		Collections.sort(sort_tmp);
		for (int i = 0; i < sort_tmp.size(); i++) {
			settData = new SettingsData();
			settData.title = sort_tmp.get(i);
			data.child.add(settData);
		}
		settingsData.add(data);

		/* Info (app and content version) menu */
		data = new SettingsData();
		data.title = "App Info";

		SettingsData appVersion = new SettingsData();
		PackageInfo pInfo;
		try {
			pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			// For example, versionName "1.2" with versionCode 5 yields "1.2 (5)".
			appVersion.title = pInfo.versionName + " (" + pInfo.versionCode
					+ ")";
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, only the stack trace is printed; appVersion keeps its
			// default title but is still added, so the group keeps three children.
			e.printStackTrace();
		}
		data.child.add(appVersion);
		SettingsData contentVersion = new SettingsData();
		data.child.add(contentVersion);
		SettingsData update = new SettingsData();
		data.child.add(update);
		settingsData.add(data);

		/* Help menu */
		data = new SettingsData();
		// This group has no stored title; getGroupView takes its header from languageHelpMenu.
		SettingsData help = new SettingsData();
		data.child.add(help);
		SettingsData terms = new SettingsData();
		data.child.add(terms);
		SettingsData extra = new SettingsData();
		data.child.add(extra);
		settingsData.add(data);
	}

	@Override
	public SettingsData getChild(int groupPosition, int childPosition) {
		// An out-of-range group or child position throws IndexOutOfBoundsException from the lists.
		return settingsData.get(groupPosition).child.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position is the id, so ids are unique only within one group.
		return childPosition;
	}

	/*
	 * This function is called for every item in the settings menu.
	 * groupPosition and/or childPosition are used to differentiate one(or more)
	 * setting
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view keeps the previous row's image and colours. The steps below reset the
		// text to white, the background to transparent and the icon to zero size, and only
		// highlighted or help rows widen the icon again.
		LayoutInflater inflater = activity.getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_item, null);
		}
		final SettingsData data = getChild(groupPosition, childPosition);

		final TextView item = (TextView) convertView
				.findViewById(R.id.txtInfo1);
		final ImageView imgView = (ImageView) convertView
				.findViewById(R.id.imgPath);

		item.setTextColor(Color.WHITE);
		item.setText(data.title);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		/* Margin right : 8,5% of screen */
		params.rightMargin = (int) (MainActivity.WIDTH * 0.085f);
		imgView.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (MainActivity.WIDTH * 0.1));
		item.setLayoutParams(params);
		convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));

		switch (groupPosition) {
			/* Time show menu */
			case 0:
				// Falls back to 0 when no time type is saved; Constants.PREVIOUS_TIME and
				// SUBSEQUENT_TIME decide which child is marked.
				int time_type = settings.getInt(Constants.TIME_TYPE, 0);
				switch (childPosition) {
					/* Show previous metro time type */
					case 0:
						item.setText(LanguagePack.languageTimePreviousSubway
								.get(LanguagePack.language));
						// The highlight widens the icon to 8.5% of the width, shows the checkmark
						// and sets black text on white with alpha 200.
						if (Constants.PREVIOUS_TIME(time_type)) {
							params = new LinearLayout.LayoutParams(
									(int) (MainActivity.WIDTH * 0.085f),
									LinearLayout.LayoutParams.MATCH_PARENT);
							imgView.setLayoutParams(params);
							imgView.setImageResource(R.drawable.checkmark);
							item.setTextColor(Color.BLACK);
							convertView.setBackgroundColor(Color.argb(200, 255,
									255, 255));
						}
						break;
					/* Show subsequent metro time type */
					case 1:
						item.setText(LanguagePack.languageTimeSubsequentSubway
								.get(LanguagePack.language));
						if (Constants.SUBSEQUENT_TIME(time_type)) {
							params = new LinearLayout.LayoutParams(
									(int) (MainActivity.WIDTH * 0.085f),
									LinearLayout.LayoutParams.MATCH_PARENT);
							imgView.setLayoutParams(params);
							imgView.setImageResource(R.drawable.checkmark);
							item.setTextColor(Color.BLACK);
							convertView.setBackgroundColor(Color.argb(200, 255,
									255, 255));
						}
						break;
					}
				break;
			/* Languages menu */
			case 1:
				/* Mark the app current language with a checkmark */
				if (data.title
						.equals(LanguagePack.langIndex.get(LanguagePack.language))) {
					params = new LinearLayout.LayoutParams(
							(int) (MainActivity.WIDTH * 0.085f),
							LinearLayout.LayoutParams.MATCH_PARENT);
					imgView.setLayoutParams(params);
					imgView.setImageResource(R.drawable.checkmark);
					item.setTextColor(Color.BLACK);
					convertView.setBackgroundColor(Color.argb(200, 255,
							255, 255));
				}
				break;
			/* Info menu */
			case 2:
				switch (childPosition) {
					//app version info
					case 0:
						item.setText(LanguagePack.languageAppVersion
								.get(LanguagePack.language) + " " + data.title);
						break;
					//current content version info
					case 1:
						// The content version is read again through Constants.getContentVersion on
						// every draw, so a newly stored version shows up without rebuilding the
						// tree.
						item.setText(LanguagePack.languageContentVersion
								.get(LanguagePack.language) + " "
								+ Constants.getContentVersion(activity));
						break;
					//check for update option
					case 2:
						item.setText(LanguagePack.languageUpdate
								.get(LanguagePack.language));
						break;
					default:
						break;
				}
				break;
			case 3:
				/* Icon width : 8,5% of screen */
				params = new LinearLayout.LayoutParams(
						(int) (MainActivity.WIDTH * 0.085f),
						LinearLayout.LayoutParams.MATCH_PARENT);
				imgView.setLayoutParams(params);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				/* Vertical margins calculation */
				params.topMargin = (int) (MainActivity.WIDTH * 0.085f / 3);
				params.bottomMargin = params.topMargin;
				item.setLayoutParams(params);
				switch (childPosition) {
					case 0:
						item.setText(LanguagePack.languageTimeInfo
								.get(LanguagePack.language));
						imgView.setImageResource(R.drawable.time_white);
						break;
					case 1:
						item.setText(LanguagePack.languageDirectionInfo
								.get(LanguagePack.language));
						imgView.setImageResource(R.drawable.directions_white);
						break;
					case 2:
						item.setText(LanguagePack.languageLocationInfo
								.get(LanguagePack.language));
						imgView.setImageResource(R.drawable.location_settings_white);
						break;
					default:
						break;
				}
				break;
			}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return settingsData.get(groupPosition).child.size();
	}

	@Override
	public SettingsData getGroup(int groupPosition) {
		return settingsData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return settingsData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SettingsData data = getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.group_item, null);
		}

		TextView item = (TextView) convertView
				.findViewById(R.id.txtSettingsTitle);
		// Group 1 falls through to default and shows its stored, unlocalised title "Languages".
		switch (groupPosition) {
			case 0:
				item.setText(LanguagePack.languageShowTime
						.get(LanguagePack.language));
				break;
			case 2:
				item.setText(LanguagePack.languageAppInfo
						.get(LanguagePack.language));
				break;
			case 3:
				item.setText(LanguagePack.languageHelpMenu
						.get(LanguagePack.language));
				break;
			case 4:
				item.setText(LanguagePack.languageTermsConditionsMenu
						.get(LanguagePack.language));
				break;
			default:
				item.setText(data.title);
				break;
		}
		// Every header gets the same semi-transparent blue, alpha 150, whatever its state.
		convertView.setBackgroundColor(Color.argb(150, 0, 0, 155));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// True holds because ids come straight from positions and the tree is never changed after
		// the constructor.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child, including the information rows, reports itself as selectable.
		return true;
	}

}
