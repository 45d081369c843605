/*
 * Shows the location terms screen and reports the user's choice to the server over the event bus.
 * Intent extras decide whether the location item is listed, its link, and the current status.
 * Status 0 means no choice is on record yet, so a switch in the footer sends the report. Any other
 * status hides the footer, and each change of the listed item is reported at once. Every report
 * carries 1 for accepted or 2 for declined and shows the progress spinner. The switch is enabled
 * again when a report response arrives.
 */
package no.talrimex.mobilkontroll.samsung;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import no.evromex.fmdm.models.EulaItem;
import no.evromex.fmdm.models.request.EulaReport;
import no.evromex.fmdm.models.response.EulaReportResponse;
import no.talrimex.mobilkontroll.samsung.adapters.CustomArrayAdapter;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.events.OnLocationEulaCheckedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class ActivityEula extends BaseActionBarActivity {
    private boolean showLocationEula = false;
    private Integer eulaStatus = 0;
    ListView lv_eulas;
    private boolean mLocationEulaChecked = true;
    private String locationEulaUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eula);

        getSupportActionBar().hide();
        showLocationEula = getIntent().getBooleanExtra("key_show_location_eula", true);
        locationEulaUrl = getIntent().getStringExtra("key_show_location_eula_url");
        eulaStatus = getIntent().getIntExtra("key_eula_status", 0);

        // Trace: status 0 wires the switch, status 1 hides the footer and starts the item checked,
        // and status 2 hides it and starts it unchecked.
        if (eulaStatus == 0)
        {
            SwitchCompat cb = (SwitchCompat) findViewById(R.id.cb_accepted);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Blocks further toggles while the report is in flight; onEulaReportResponse
                    // enables the switch again.
                    buttonView.setEnabled(false);

                    //Make request
                    final EulaReport eulaRequest = new EulaReport();
                    // The switch's own isChecked is ignored and the value comes from the list
                    // item: if the item is unchecked, turning the switch on still reports 2.
                    eulaRequest.setLocationEULAStatus(mLocationEulaChecked ? 1 : 2);
                    mBus.post(eulaRequest);
                    mBus.post(new ShowProgressSpinnerEvent(true));
                }
            });
        } else {
            View rl = findViewById(R.id.rl_footer);
            rl.setVisibility(View.GONE);
        }

        // This runs after the listener is attached, which works because the listener reads the
        // field only when the switch changes.
        mLocationEulaChecked = eulaStatus == 1;


        View ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_eula, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (lv_eulas == null) {
            lv_eulas = (ListView) findViewById(R.id.lv_eulas);
        }

        // The list is rebuilt on every resume so the item shows the current mLocationEulaChecked;
        // the list is empty when showLocationEula is false.
        List<IItem> data = new ArrayList<IItem>();
        if (showLocationEula) {
            data.add(new EulaItem(this, getString(R.string.eula_location_header), StringHelper.getCorrectProductString(R.string.eula_location_description), getString(R.string.accept_location), locationEulaUrl, mLocationEulaChecked));
        }

        CustomArrayAdapter adapter = new CustomArrayAdapter(this, data);
        lv_eulas.setAdapter(adapter);

    }

    @Subscribe
    public void onLocationEulaChecked(final OnLocationEulaCheckedEvent event) {
        mLocationEulaChecked = event.isChecked();

        // With status 0 the change is only stored and is sent when the footer switch is toggled;
        // otherwise it is reported straight away.
        if (eulaStatus != 0) {
            //Make request
            final EulaReport eulaRequest = new EulaReport();
            eulaRequest.setLocationEULAStatus(mLocationEulaChecked ? 1 : 2);
            mBus.post(eulaRequest);
            mBus.post(new ShowProgressSpinnerEvent(true));
        }
    }

    @Subscribe
    public void onEulaReportResponse(EulaReportResponse response) {
        findViewById(R.id.cb_accepted).setEnabled(true);
    }
}
