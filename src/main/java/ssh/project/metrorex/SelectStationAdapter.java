/*
 * Builds each row of the station-selection list: the station name, walking time in minutes,
 * distance in metres and four line badges. getView reuses a row's StationHolder through the view
 * tag. It first paints all four badges in faded colours from the first four entries of
 * mainAct.metroLinesAdapter.metroLines. selectLines then repaints at full opacity the badges of
 * lines serving the station or any station in its same_station list. All sizes are fractions of
 * MainActivity.WIDTH, and the context passed in must be a MainActivity.
 */
package ssh.project.metrorex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ssh.project.metrorex.info.MetroLine;
import ssh.project.metrorex.info.MetroLines;
import ssh.project.metrorex.info.Station;
import ssh.project.metrorex.utils.LanguagePack;

public class SelectStationAdapter extends ArrayAdapter<Station> {
	public static String TAG = "program adapter";
	Context context;
	public boolean createAnimation;
	int resourceId;
	float stationTextSize = 0.0675f;
	MainActivity mainAct;
	Station[] data = null;
	Bitmap myImg = null;
	List<Station> stations;
	private boolean animationIn = true;

	/**
	 * The array goes to the ArrayAdapter and sets the row count, and getView reads data[position];
	 * dataList is only kept in stations. The cast to MainActivity throws ClassCastException for
	 * any other context.
	 */
	public SelectStationAdapter(Context context, int resource,
			List<Station> dataList, Station[] data) {
		super(context, resource, data);
		this.resourceId = resource;
		this.context = context;
		this.createAnimation = false;
		this.data = data;
		this.stations = dataList;
		mainAct = (MainActivity) context;
	}

	/**
	 * Turns "#RRGGBB" into "#AARRGGBB" by dropping the first character of color and prefixing
	 * alpha. For example, alpha "40" and "#FF0000" give "#40FF0000", which Color.parseColor reads
	 * with an alpha of 0x40, 64 of 255.
	 */
	private String addAlpha(String alpha, String color) {
		return "#" + alpha + color.substring(1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final StationHolder holder;

		// We create a custom holder which we use to store information+update it
		// easier
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(resourceId, null);
			holder = new StationHolder();
			holder.lines_layout = (LinearLayout) row
					.findViewById(R.id.lines_layout);
			holder.txtStation = (TextView) row
					.findViewById(R.id.txtStationTitle);
			holder.txtM1 = (TextView) row.findViewById(R.id.txtM1);
			holder.txtM2 = (TextView) row.findViewById(R.id.txtM2);
			holder.txtM3 = (TextView) row.findViewById(R.id.txtM3);
			holder.txtM4 = (TextView) row.findViewById(R.id.txtM4);

			holder.txtStation_distance = (TextView) row
					.findViewById(R.id.txtDistance);
			holder.txtStation_time = (TextView) row
					.findViewById(R.id.txtStationTime);
			holder.imgOrientation = (ImageView) row
					.findViewById(R.id.imgOrientation);
			holder.position = position;
			row.setTag(holder);
		} else {
			// Recycled rows reuse the cached views, so every field below is reset on each call
			// rather than only at inflation.
			holder = (StationHolder) row.getTag();
		}

		// All four badges are faded first, because a recycled row may still show the full colours
		// of its previous station. This needs metroLines to hold at least four entries.
		MetroLines mLines = mainAct.metroLinesAdapter.metroLines.get(0);
		String alpha = "40";
		holder.txtM1.setText(mLines.name);
		holder.txtM1.setTextColor(Color.parseColor(addAlpha(alpha,
				mLines.text_color)));
		holder.txtM1.setBackgroundColor(Color.parseColor(addAlpha(alpha,
				mLines.line_color)));
		mLines = mainAct.metroLinesAdapter.metroLines.get(1);
		holder.txtM2.setText(mLines.name);
		holder.txtM2.setTextColor(Color.parseColor(addAlpha(alpha,
				mLines.text_color)));
		holder.txtM2.setBackgroundColor(Color.parseColor(addAlpha(alpha,
				mLines.line_color)));
		mLines = mainAct.metroLinesAdapter.metroLines.get(2);
		holder.txtM3.setText(mLines.name);
		holder.txtM3.setTextColor(Color.parseColor(addAlpha(alpha,
				mLines.text_color)));
		holder.txtM3.setBackgroundColor(Color.parseColor(addAlpha(alpha,
				mLines.line_color)));
		mLines = mainAct.metroLinesAdapter.metroLines.get(3);
		holder.txtM4.setText(mLines.name);
		holder.txtM4.setTextColor(Color.parseColor(addAlpha(alpha,
				mLines.text_color)));
		holder.txtM4.setBackgroundColor(Color.parseColor(addAlpha(alpha,
				mLines.line_color)));

		// Four badges and the distance each get 0.925/5 of the width. With WIDTH 1080 this is 199
		// px wide and 81 px tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (MainActivity.WIDTH * 0.925 / 5), (int) (MainActivity.WIDTH * 0.075));
		holder.txtM1.setLayoutParams(params);
		holder.txtM2.setLayoutParams(params);
		holder.txtM3.setLayoutParams(params);
		holder.txtM4.setLayoutParams(params);
		holder.txtStation_distance.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(
				(int) (MainActivity.WIDTH * 0.075), (int) (MainActivity.WIDTH * 0.075));
		holder.imgOrientation.setLayoutParams(params);

		// The title takes the remaining 4/5 of the 0.925 share, and its text size is 6% of the
		// width in raw pixels.
		params = new LinearLayout.LayoutParams(
				(int) (MainActivity.WIDTH * 4 * 0.925 / 5), (int) (MainActivity.WIDTH * 0.15));
		holder.txtStation.setLayoutParams(params);
		holder.txtStation.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (MainActivity.WIDTH * 0.06));

		params = new LinearLayout.LayoutParams(
				(int) (MainActivity.WIDTH * 0.26), (int) (MainActivity.WIDTH * 0.15));
		holder.txtStation_time.setLayoutParams(params);

		// We store all the information in the holder that is printed in the
		// screen
		Station pData = data[position];
		holder.txtStation.setText(pData.name);
		// Divides the walking time by 60.0 and rounds up, so 61 gives 2 and 0 gives 0, then
		// appends the localized word for minutes.
		holder.txtStation_time.setText(
				(int)Math.ceil(pData.getFootDistanceTime() / 60.) +" "+
				LanguagePack.languageMinutes.get(LanguagePack.language));
		// The cast truncates the distance toward zero, so 152.9 shows as "152 m".
		holder.txtStation_distance.setText((int) pData.distance + " m");
		selectLines(holder, pData);
		// Stations linked through same_station also light their lines, so a transfer station shows
		// every line it connects to.
		for (Station station : pData.same_station)
			selectLines(holder, station);

		return row;
	}

	/**
	 * Maps MetroLine.id to a badge: ids 0 and 1 both light txtM1 from metroLines index 0, and ids
	 * 2, 3 and 4 light txtM2, txtM3 and txtM4. Any other id leaves the badges faded. Colours are
	 * parsed without addAlpha, so they are fully opaque.
	 */
	private void selectLines(final StationHolder holder, Station pData) {
		MetroLines mLines;
		List<MetroLine> station_lines = mainAct.metroLinesAdapter
				.getMetroLine(pData);
		for (MetroLine station_line: station_lines)
			switch (station_line.id) {
			case 0:
			case 1:
				mLines = mainAct.metroLinesAdapter.metroLines.get(0);
				holder.txtM1.setTextColor(Color.parseColor(mLines.text_color));
				holder.txtM1.setBackgroundColor(Color
						.parseColor(mLines.line_color));
				break;
			case 2:
				mLines = mainAct.metroLinesAdapter.metroLines.get(1);
				holder.txtM2.setTextColor(Color.parseColor(mLines.text_color));
				holder.txtM2.setBackgroundColor(Color
						.parseColor(mLines.line_color));
				break;
			case 3:
				mLines = mainAct.metroLinesAdapter.metroLines.get(2);
				holder.txtM3.setTextColor(Color.parseColor(mLines.text_color));
				holder.txtM3.setBackgroundColor(Color
						.parseColor(mLines.line_color));
				break;
			case 4:
				mLines = mainAct.metroLinesAdapter.metroLines.get(3);
				holder.txtM4.setTextColor(Color.parseColor(mLines.text_color));
				holder.txtM4.setBackgroundColor(Color
						.parseColor(mLines.line_color));
				break;
			}
	}

	/**
	 * Caches the row's views so that findViewById runs only when a row is first inflated.
	 */
	static class StationHolder {
		LinearLayout lines_layout;

		TextView txtStation_time;
		TextView txtStation;
		TextView txtM1;
		TextView txtM2;
		TextView txtM3;
		TextView txtM4;
		TextView txtStation_distance;

		ImageView imgOrientation;
		int position;
	}

}
