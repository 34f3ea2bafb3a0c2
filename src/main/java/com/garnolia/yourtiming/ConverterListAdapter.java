/*
 * Builds one list row for each entry of AppConstants.converterOrder, each with a title, a status
 * line and a button. Pressing the button starts an Mp3LinkTask for that row's converter number.
 * The task's TaskCallback then disables the button, shows progress, and writes the outcome into
 * the same row's status view. All visible text comes from string resources passed through
 * AesCryptoHelper.decryptedstr. The adapter keeps no state per row, so a row rebuilt by getView
 * starts again from its initial status.
 */
package com.garnolia.yourtiming;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

class ConverterListAdapter extends BaseAdapter {

	private final Context mContext;
	private final Activity mActivity;

	ConverterListAdapter(Context c, Activity a) {
		mContext = c;
		mActivity = a;
	}

	@Override
	public int getCount() {
		// The row count is the array length, so every position from 0 to length minus 1 indexes
		// converterOrder directly.
		return AppConstants.converterOrder.length;
	}

	@Override
	public Object getItem(int position) {
		// The title is a decoded prefix, a space, then the converter number; for example, an entry
		// of 3 gives the prefix followed by " 3".
		return AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.vGXDmvObyxVM)) + " " + AppConstants.converterOrder[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the converter number at that position, not the position itself.
		return AppConstants.converterOrder[position];
	}

	@Override
	public View getView(int position, View cv, ViewGroup vg) {

		// A new row is inflated on every call and the recycled view cv is never reused, so each
		// click listener only reaches views of its own row.
		View root = mActivity.getLayoutInflater().inflate(R.layout.ljrkwnlbi, vg, false);

		LinearLayout itemRoot = root.findViewById(R.id.ixyvcWqJGoByTs);
		itemRoot.setOrientation(LinearLayout.HORIZONTAL);

		// This cast only succeeds if itemRoot carries the list parent's layout params; the row
		// height is then fixed to the normal_height dimension.
		AbsListView.LayoutParams paramsRoot = (AbsListView.LayoutParams) itemRoot.getLayoutParams();
		paramsRoot.height = (int) mContext.getResources().getDimension(R.dimen.normal_height);

		LinearLayout itemTexts = new LinearLayout(mContext);
		itemTexts.setOrientation(LinearLayout.VERTICAL);

		LinearLayout itemButton = new LinearLayout(mContext);

		// Opaque red fading to transparent, drawn as a radial gradient centred at 91% of the width
		// and half the height with radius 40, behind the button.
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0xffff0000, 0x00000000 });
		gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gradientDrawable.setGradientCenter(0.91f, 0.5f);
		gradientDrawable.setGradientRadius(40);
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			itemButton.setBackgroundDrawable(gradientDrawable);
		} else {
			itemButton.setBackground(gradientDrawable);
		}

		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the horizontal row
		// accepts it; weights 1 and 2 share spare width between texts and button.
		TableLayout.LayoutParams paramsTexts = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
		paramsTexts.gravity = Gravity.CENTER_VERTICAL;

		TableLayout.LayoutParams paramsButton = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 2);

		itemTexts.setLayoutParams(paramsTexts);
		itemButton.setLayoutParams(paramsButton);

		final TextView textViewTitle = new TextView(mContext);
		textViewTitle.setText((String) getItem(position));

		final TextView textViewStatus = new TextView(mContext);
		textViewStatus.setText(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.hzOvIvjV)));

		final Button button = new Button(mContext);
		button.setText(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.UEQrpHMnDjBDpmQ)));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				TaskCallback listener = new TaskCallback() {
					@Override
					public void preExecute() {

						// Disabling the button stops a second task for this row while one is still
						// running.
						button.setEnabled(false);
						textViewStatus.setText(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.hzOvIvjV)) + AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.RqHnXCxf)));
					}

					@Override
					public void postExecute(Object obj) {
						boolean result = false;
						// The button is re-enabled only for a Boolean result; for anything else,
						// such as null, result stays false and the button stays disabled.
						if (obj instanceof Boolean) {
							result = (boolean) obj;
							button.setEnabled(true);
						}
						if (result) {
							textViewStatus.setText(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.hzOvIvjV)) + mContext.getString(android.R.string.ok));
						} else {
							textViewStatus.setText(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.hzOvIvjV)) + AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.DrJUHxlTcVMOG)));
						}
					}
				};

				// A new task is built on each click because an AsyncTask instance can execute only
				// once.
				Mp3LinkTask mp3LinkTask = new Mp3LinkTask(mContext, listener);
				// Passes the converter number held at this position, not the position itself.
				mp3LinkTask.execute(AppConstants.converterOrder[position]);
			}
		});

		itemTexts.addView(textViewTitle);
		itemTexts.addView(textViewStatus);
		itemButton.addView(button);

		itemRoot.addView(itemTexts);
		itemRoot.addView(itemButton);

		return root;
	}
}
