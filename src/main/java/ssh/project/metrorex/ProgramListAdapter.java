/*
 * Binds ProgramData entries to a timetable list built in blocks of four rows. Each block has a
 * header with the station, line and current clock, two content rows describing trains and their
 * times, and a footer with a scrolling info line. Every row inflates one layout that holds all
 * three sections. getView collapses them and then sizes only the one the position calls for, so
 * recycled rows can switch kind freely. Sizes and text sizes are fractions of MainActivity.WIDTH,
 * and labels come from LanguagePack in the current language. A pair of chained fade animations
 * clears the public createAnimation flag when they finish.
 */
package ssh.project.metrorex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import ssh.project.metrorex.utils.Constants;
import ssh.project.metrorex.utils.LanguagePack;
import ssh.project.metrorex.utils.ProgramData;
import ssh.project.metrorex.utils.Utility;

public class ProgramListAdapter extends ArrayAdapter<ProgramData> {

	public static String TAG = "program adapter";
	Context context;
	int resourceId;
	ProgramData data[] = null;
	Bitmap myImg = null;
	private boolean animationIn = true;
	/**
	 * Set to false on construction and again when the fade-in animation ends.
	 */
	public boolean createAnimation;
	/**
	 * Fraction of the screen width used as the pixel text size for station names, the line name
	 * and times. WIDTH 1080 gives about 72.9 px.
	 */
	float stationTextSize = 0.0675f;

	public ProgramListAdapter(Context context, int resourceId,
			ProgramData[] data) {
		super(context, resourceId, data);
		this.resourceId = resourceId;
		this.context = context;
		createAnimation = false;
		this.data = data;

	}

	/**
	 * View lookups happen only when a row is first inflated. They are kept in a LocationHolder
	 * stored as the row's tag and reused whenever the row is recycled. holder.position records the
	 * position the row was created for, not the one it is currently bound to.
	 */
	@Override
	public View getView(final int position, View row, ViewGroup parent) {

		LocationHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(resourceId, parent, false);

			holder = new LocationHolder();
			holder.headerLayout = (LinearLayout) row
					.findViewById(R.id.header_layout);
			holder.footerLayout = (LinearLayout) row
					.findViewById(R.id.footer_layout);
			holder.contentLayout = (LinearLayout) row
					.findViewById(R.id.content_layout);

			holder.position = position;

			holder.station_layout = (LinearLayout) row
					.findViewById(R.id.station_layout);

			holder.station = (TextView) row.findViewById(R.id.station);
			holder.current_time = (TextView) row
					.findViewById(R.id.current_time);
			holder.station_dest_layout = (LinearLayout) row
					.findViewById(R.id.station_dest_layout);
			holder.direction = (TextView) row.findViewById(R.id.direction);
			holder.atHour = (TextView) row.findViewById(R.id.atHour);
			holder.peron = (TextView) row.findViewById(R.id.peron);
			holder.station_dest = (TextView) row
					.findViewById(R.id.station_dest);
			holder.time = (TextView) row.findViewById(R.id.time);
			holder.verticalLine = (ImageView) row
					.findViewById(R.id.verticalLine);
			holder.verticalLineHeader = (ImageView) row
					.findViewById(R.id.verticalLineHeader);
			holder.verticalLineTime = (ImageView) row
					.findViewById(R.id.verticalLineTime);
			holder.info = (TextView) row.findViewById(R.id.info);
			if (position % 4 == 0 || (position + 1) % 4 == 0) {

			}
			else{
				Log.d(TAG, "creatig position " + position) ;
			}

			row.setTag(holder);
			
		} else {
			holder = (LocationHolder) row.getTag();
		}
		// Each of the four rows in a block reads its own entry, so a header takes its colours and
		// names from the ProgramData at its own index.
		final ProgramData pData = data[position];

		// All three sections are first shrunk to 0x0, because a recycled row may still carry the
		// sizes of a different kind. Exactly one section is then enlarged below.
		LinearLayout.LayoutParams noparams = new LinearLayout.LayoutParams(0, 0);
		holder.headerLayout.setLayoutParams(noparams);
		holder.footerLayout.setLayoutParams(noparams);
		holder.contentLayout.setLayoutParams(noparams);

		// Example: positions 0, 4 and 8 are headers; 3, 7 and 11 are footers; 1, 2, 5 and 6 are
		// content rows.
		if (position % 4 == 0) { // header
			LinearLayout.LayoutParams fullparams = new LinearLayout.LayoutParams(
					MainActivity.WIDTH, (int) (0.122 * MainActivity.WIDTH));
			holder.headerLayout.setLayoutParams(fullparams);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (0.63 * MainActivity.WIDTH),
					(int) (0.122 * MainActivity.WIDTH));
			holder.station_layout.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					(int) (0.005 * MainActivity.WIDTH),
					(int) (0.122 * MainActivity.WIDTH));

			holder.verticalLineHeader.setLayoutParams(params1);
			holder.verticalLineTime.setLayoutParams(params1);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					(int) (0.1825 * MainActivity.WIDTH),
					(int) (0.122 * MainActivity.WIDTH));
			holder.current_time.setLayoutParams(params2);
			holder.peron.setLayoutParams(params2);

			// backgroundColor and textColor must be strings that Color.parseColor accepts, such as
			// #RRGGBB, or it throws IllegalArgumentException. The platform text uses the
			// background colour, so it matches the station banner.
			holder.peron.setTextColor(Color.parseColor(pData.backgroundColor));
			holder.peron.setText(pData.lineName);

			holder.station_layout.setBackgroundColor(Color
					.parseColor(pData.backgroundColor));
			holder.station.setTextColor(Color.parseColor(pData.textColor));
			holder.station.setText(pData.stationName);

			// The clock is read when the row is bound, so it only advances when getView runs again
			// for this row.
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			holder.current_time.setText(Utility.getTime(hour, minute));
			
			holder.station.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.WIDTH * stationTextSize);
			holder.peron.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.WIDTH * stationTextSize);
			holder.current_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.WIDTH * stationTextSize);
		} else if ((position + 1) % 4 == 0) { // footer
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.06*MainActivity.WIDTH));
			holder.footerLayout.setLayoutParams(params);
			// The text view is made as wide as a length-based estimate, length*WIDTH/45 px. It
			// slides from the right screen edge to minus that width, so the whole message crosses
			// the screen before restarting.
			holder.info.setText(LanguagePack.languageInfoStation
					.get(LanguagePack.language));
			// Create animation and apply on info textView

			Animation animation1 = new TranslateAnimation(MainActivity.WIDTH,
					-LanguagePack.languageInfoStation.get(LanguagePack.language).length()
							* MainActivity.WIDTH / 45, 0, 0);
			animation1.setRepeatCount(Animation.INFINITE);
			animation1.setRepeatMode(Animation.RESTART);
			// The duration uses integer division: a 135-character text gives (3 - 1) * 5500 =
			// 11000 ms per pass.
			animation1
					.setDuration((LanguagePack.languageInfoStation.get(
							LanguagePack.language).length() / 45 - 1) * 5500);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LanguagePack.languageInfoStation.get(LanguagePack.language).length()
							* MainActivity.WIDTH / 45, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.info.setLayoutParams(params1);
			
			// setAnimation ties the animation to the view to run when it is next drawn, rather
			// than starting it immediately. The animation is attached again each time a footer is
			// bound.
			holder.info.setAnimation(animation1);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					MainActivity.WIDTH, (int) (0.15 * MainActivity.WIDTH));
			holder.contentLayout.setLayoutParams(params);
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					(int) (0.006 * MainActivity.WIDTH),
					(int) (0.15 * MainActivity.WIDTH));
			holder.verticalLine.setLayoutParams(params1);
			
			// A time_type matching none of the three constants leaves direction and atHour with
			// their previous text. On a recycled row, that text comes from an earlier binding.
			switch (pData.time_type) {
			case Constants.PREVIOUS_SUBWAY: // PREVIOUS
				holder.direction
						.setText(LanguagePack.languagePreviousTrain
								.get(LanguagePack.language));
				holder.atHour.setText(LanguagePack.languageLeftAtHour
						.get(LanguagePack.language));
				break;
			case Constants.NEXT_SUBWAY: // NEXT
				holder.direction
						.setText(LanguagePack.languageNextTrain
								.get(LanguagePack.language));
				holder.atHour.setText(LanguagePack.languageLeavesAtHour
						.get(LanguagePack.language));
				break;
			case Constants.SUBSEQUENT_SUBWAY: // NEXT NEXT
				holder.direction
						.setText(LanguagePack.languageSubsequentTrain
								.get(LanguagePack.language));
				holder.atHour.setText(LanguagePack.languageLeavesAtHour
						.get(LanguagePack.language));
				break;
			}

			holder.station_dest.setText(pData.stationName);
		
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					(int) (0.815 * MainActivity.WIDTH),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.direction.setLayoutParams(params2);
			holder.atHour.setLayoutParams(params2);

			// This box has the same width as direction and atHour, so the three lines stack in one
			// column.
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					(int) (0.815 * MainActivity.WIDTH),
					(int) (0.095 * MainActivity.WIDTH));
			
			// The negative margins pull the destination name up toward the direction line and the
			// next line up toward it. With WIDTH 1080 they are -18 and -5 px.
			params3.topMargin = -(int)(MainActivity.WIDTH * 0.0175);
			params3.bottomMargin = -(int)(MainActivity.WIDTH * 0.005);
			
			holder.station_dest.setLayoutParams(params3);
			
			// The time column is 0.1825 of the width, the same as the header's clock and platform
			// boxes, so those columns line up.
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
					(int) (0.1825 * MainActivity.WIDTH),
					(int) (0.15 * MainActivity.WIDTH));
			holder.time.setLayoutParams(params4);
			holder.time.setText(pData.getTime());

			holder.direction.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (MainActivity.WIDTH * 0.0275));
			holder.atHour.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (MainActivity.WIDTH * 0.0275));
			holder.station_dest.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.WIDTH * stationTextSize);
			holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.WIDTH * stationTextSize);
		}

		return row;
	}

	/**
	 * Fades the view out over 750 ms, then starts createAnimationIn on the same view when that
	 * ends. With fillAfter false, the view returns to its normal opacity once the fade stops.
	 */
	private void createAnimationOut(final View view) {

		Animation animationOut = new AlphaAnimation(1, 0);
		animationOut.setDuration(750);
		animationOut.setFillAfter(false);
		animationOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				createAnimationIn(view);
			}

		});

		view.startAnimation(animationOut);
	}

	/**
	 * Fades the view back in over 550 ms and clears createAnimation when done, marking the
	 * out-and-in sequence as finished.
	 */
	private void createAnimationIn(View view) {

		Animation animationIn = new AlphaAnimation(0, 1);
		animationIn.setDuration(550);
		animationIn.setFillAfter(false);

		animationIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				createAnimation = false;
			}

		});

		view.startAnimation(animationIn);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Refreshes the list like the plain overload, then also records the animationIn flag.
	 */
	public void notifyDataSetChanged(boolean animationIn) {
		super.notifyDataSetChanged();
		this.animationIn = animationIn;
	}

	/**
	 * Caches the child views of one inflated row so that recycled rows skip findViewById.
	 */
	static class LocationHolder {
		int position;
		ImageView imgLine;
		LinearLayout station_dest_layout;
		LinearLayout headerLayout;
		LinearLayout contentLayout;
		LinearLayout footerLayout;
		LinearLayout station_layout;
		TextView station;
		TextView current_time;
		TextView direction;
		TextView station_dest;
		TextView time;
		ImageView verticalLine;
		ImageView verticalLineHeader;
		ImageView verticalLineTime;
		TextView atHour;
		TextView peron;
		TextView info;
	}

}
