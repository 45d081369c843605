/*
 * Shows the license step and reports acceptance over the event bus. The accept switch gates the
 * next button. Next posts a FragmentEulaNextClickedEvent and then disables itself until a
 * NextButtonEnableEvent turns it back on. When the arguments ask for a location EULA, every resume
 * rebuilds a one-row list from mLocationEulaChecked. OnLocationEulaCheckedEvent keeps that field
 * current, so the row redraws with the latest choice.
 */
package no.talrimex.mobilkontroll.samsung.wizard.steps;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import no.evromex.fmdm.models.EulaItem;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.events.FragmentEulaNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.NextButtonEnableEvent;
import no.talrimex.mobilkontroll.samsung.events.OnLocationEulaCheckedEvent;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class FragmentEula extends BaseFragment {
	/**
	 * Starts true, so without any OnLocationEulaCheckedEvent a next click reports 1.
	 */
	private boolean mLocationEulaChecked = true;

	ListView lv_eulas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mLogger != null) mLogger.log(getClass(), "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_wizard_eula, container, false);
		// Cleared on each new view so onResume looks the list up again in the fresh view instead
		// of reusing one from a destroyed view.
		lv_eulas = null;

		rootView.findViewById(R.id.b_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Code 1 means the location item was checked and 2 that it was not. Disabling the
				// button blocks a second post until NextButtonEnableEvent re-enables it.
				mBus.post(new FragmentEulaNextClickedEvent(mLocationEulaChecked ? 1 : 2));
				view.setEnabled(false);
			}
		});

		((SwitchCompat) rootView.findViewById(R.id.cb_accepted)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skips the update when the fragment currently has no view.
				if (getView() == null) return;
				getView().findViewById(R.id.b_next).setEnabled(isChecked);
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// getArguments() must be non-null here. A missing key reads false, so no list is built.
		if (getArguments().getBoolean("key_show_location_eula")) {
			// lv_eulas is looked up lazily on the first resume after each view creation and kept, and the adapter is
			// rebuilt with the current mLocationEulaChecked on every resume.
			if (lv_eulas == null) {
				if (getView() == null) return;
				lv_eulas = (ListView) getView().findViewById(R.id.lv_eulas);
				if (mLogger != null) mLogger.log(getClass(), "onResume(): lv_eulas == null");
				if (lv_eulas == null) return;
			}
			List<IItem> data = new ArrayList<IItem>();
			data.add(new EulaItem(getActivity(), getString(R.string.eula_location_header),
					StringHelper.getCorrectProductString(R.string.eula_location_description), getString(R.string.accept_location),
					getArguments().getString("key_show_location_eula_url"), mLocationEulaChecked));
			CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(), data);
			lv_eulas.setAdapter(adapter);
		}
	}

	@Subscribe
	public void onNextButtonEnabled(NextButtonEnableEvent event) {
		if (getView() == null) return;
		getView().findViewById(R.id.b_next).setEnabled(event.isEnable());
	}

	@Subscribe
	public void onLocationEulaChecked(OnLocationEulaCheckedEvent event) {
		mLocationEulaChecked = event.isChecked();
	}
}
