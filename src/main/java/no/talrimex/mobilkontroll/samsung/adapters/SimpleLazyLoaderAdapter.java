/*
 * Shows app-store rows from maps of row values. Each row is inflated from one fixed layout or
 * reused. A row is then shown in one of three ways. A placeholder row is blank. An app already
 * present is greyed and inactive. Any other app uses the layout's own colours and stays
 * selectable. The default text colours are saved from a freshly inflated row, so that recycled
 * rows can get them back. Icons with a URL are handed to the ImageLoader for lazy display.
 */
package no.talrimex.mobilkontroll.samsung.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.R;

public class SimpleLazyLoaderAdapter extends SimpleAdapter {

	private Context mContext;
	public ImageLoader imageLoader;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater mInflater = null;
	private ColorStateList mNameTextColors;
	private ColorStateList mDescriptionTextColors;

	public SimpleLazyLoaderAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context);

		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep visibility, colours and the grey filter from their previous row;
		// they are reset below for each row.
		View vi = convertView;
		if (convertView == null)
			vi = mInflater.inflate(R.layout.list_item_appstore, null);

		TelenorTextView tv_appstoreAppName = (TelenorTextView) vi
				.findViewById(R.id.tv_appstoreAppName);
		TelenorTextView tv_appstoreAppDescription = (TelenorTextView) vi
				.findViewById(R.id.tv_appstoreAppDescription);
		ImageView iv_appstoreAppIcon = (ImageView) vi
				.findViewById(R.id.iv_appstoreAppIcon);
		// Only a freshly inflated row still has the layout's own colours. A recycled row may have
		// been greyed, so its colours can't be saved.
		if (convertView == null) {
			mNameTextColors = tv_appstoreAppName.getTextColors();
			mDescriptionTextColors = tv_appstoreAppDescription.getTextColors();
		}

		// Keys read are "isdummy", "icon", "name", "description" and "isPresent". A missing
		// Boolean key counts as false.
		Map<String, Object> data = (Map<String, Object>) getItem(position);
		Boolean isDummy = (Boolean) data.get("isdummy");
		// A placeholder row hides its content and is disabled. Being clickable, it takes touches
		// without acting on them.
		if(isDummy!=null && isDummy){
			tv_appstoreAppName.setVisibility(View.INVISIBLE);
			tv_appstoreAppDescription.setVisibility(View.INVISIBLE);
			iv_appstoreAppIcon.setVisibility(View.INVISIBLE);
			vi.setEnabled(false);
			vi.setFocusable(false);
			vi.setClickable(true);
		}else{
			tv_appstoreAppName.setVisibility(View.VISIBLE);
			tv_appstoreAppDescription.setVisibility(View.VISIBLE);
			iv_appstoreAppIcon.setVisibility(View.VISIBLE);
			String iconUrl = (String) data.get("icon");
			String appName = (String) data.get("name");
			String appDesctription = (String) data.get("description");
			Boolean isPresent = (Boolean) data.get("isPresent");

			tv_appstoreAppName.setText(appName);
			tv_appstoreAppDescription.setText(appDesctription);
			
			// A null or empty URL uses the bundled icon.
			if (TextUtils.isEmpty(iconUrl)) {
				iv_appstoreAppIcon.setImageResource(R.drawable.market_icon_cropped);
			} else {
				imageLoader.DisplayImage(iconUrl, iv_appstoreAppIcon);
			}

			// A present app is shown greyed and disabled.
			if (isPresent != null && isPresent) {
				vi.setEnabled(false);
				vi.setFocusable(false);
				vi.setClickable(true);

				tv_appstoreAppName.setTextColor(mContext.getResources().getColor(R.color.text_disabled));
				tv_appstoreAppDescription.setTextColor(mContext.getResources().getColor(R.color.text_disabled));
				//grayscale image
				ColorMatrix matrix = new ColorMatrix();
				// Saturation 0 drops all colour, giving greyscale.
				matrix.setSaturation(0);

				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
						matrix);
				iv_appstoreAppIcon.setColorFilter(filter);

			} else {
				// Enabled but not clickable, so the list can still get the row's item clicks.
				vi.setEnabled(true);
				vi.setFocusable(false);
				vi.setClickable(false);

				// Restores the colours and unfiltered icon that a recycled greyed row may still
				// carry.
				tv_appstoreAppName.setTextColor(mNameTextColors);
				tv_appstoreAppDescription.setTextColor(mDescriptionTextColors);
				iv_appstoreAppIcon.clearColorFilter();
			}
		}


		
		return vi;
	}
}
