/*
 * Contact tab screen: a progress view shows while a modules request for the fixed import id runs,
 * then the contact content appears along with the newsletter, opening-hours and waiting-ticker
 * buttons the response enables. The locations, map and imprint buttons open sub-screens in the
 * same tab through PagerFragmentTransaction. The phone, mail, website and newsletter buttons hand
 * off to the dialer, a send intent, the browser or the PDF helper. The home button goes through
 * the activity's back handling, which pops those tab sub-screens.
 */
package de.prilevex.material;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.activity.fragments.ImpressumFragment;
import de.prilevex.activity.fragments.MapFragment;
import de.prilevex.activity.fragments.OpeningTimeFragment;
import de.prilevex.activity.fragments.PracticeListFragment;
import de.prilevex.activity.fragments.WaitingTickerFragment;
import de.prilevex.helper.Environment;
import de.prilevex.helper.IntentHelper;
import de.prilevex.helper.PagerFragmentTransaction;
import de.prilevex.helper.PortableDocumentFormatUtil;
import de.prilevex.service.model.Modules;
import de.prilevex.service.request.ModulesRequest;

public class ContactFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled in by ContactFragment$$ViewInjector when onCreateView calls ButterKnife.inject; the
     * fields are package-private so the injector can assign them.
     */
    @InjectView(android.R.id.progress)
    View mProgress;
    @InjectView(android.R.id.content)
    View mContent;
    private MapFragment mapFragment;
    /**
     * This is the same int sum that PagerFragmentTransaction.add computes for App.TAB_CONTACT; it
     * is used as the root view's id.
     */
    private int mPageId = App.TAB_ID + App.TAB_CONTACT;
    /**
     * Import id sent with the modules request and passed to the opening-hours, waiting-ticker and
     * newsletter screens.
     */
    private long mIdImport = App.RMZ_ID;

    public static ContactFragment newInstance() {
        ContactFragment f = new ContactFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_add);
        if (item != null) {
            // The add action stays hidden while this fragment builds the menu; the null check
            // covers menus without that item.
            item.setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {

        boolean consumed;

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Routes the up arrow through back handling, so the latest tab sub-screen pushed
                // with PagerFragmentTransaction is popped first.
                getActivity().onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(menuItem);
                break;
        }

        return consumed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, so no container supplies the root's layout
        // params. The fields are injected right after, so mProgress and mContent are set before
        // onViewCreated uses them.
        final View view = View.inflate(getActivity(), R.layout.fragment_radiologie_practice, null);
        view.setId(mPageId);
        view.setHorizontalFadingEdgeEnabled(true);
        view.setVerticalFadingEdgeEnabled(true);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Content stays hidden until the modules request finishes, whether it succeeds or fails;
        // the progress view shows in the meantime.
        mContent.setVisibility(View.GONE);
        RequestQueue requestQueue = App.getRequestQueue();

        ModulesRequest request = new ModulesRequest(mIdImport, new Response.Listener<Modules>() {
            @Override
            public void onResponse(Modules response) {

                // An optional button gets its click listener only when the response enables it;
                // buttons the response does not enable get no listener here.
                if (response.hasNewsletter()) {
                    view.findViewById(R.id.button).setOnClickListener(ContactFragment.this);
                    view.findViewById(R.id.button).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.buttonDivider).setVisibility(View.VISIBLE);
                }

                if (response.hasOpeningHours()) {
                    view.findViewById(R.id.btnOpeningHours).setOnClickListener(ContactFragment.this);
                    view.findViewById(R.id.btnOpeningHours).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btnOpeningHoursDivider).setVisibility(View.VISIBLE);
                }


                if (response.hasWaitingTicker()) {
                    view.findViewById(R.id.btnWaitingTicker).setOnClickListener(ContactFragment.this);
                    view.findViewById(R.id.btnWaitingTicker).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btnWaitingTickerDivider).setVisibility(View.VISIBLE);
                }

                mContent.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        /* only react while the fragment is still attached */
                        if ((getActivity() != null)
                                && !getActivity().isFinishing()
                                && (isAdded())) {
                            // Content is still revealed on failure, so the fixed contact buttons
                            // stay usable without the optional ones.
                            Toast.makeText(getActivity().getApplicationContext(), "Module konnten nicht geladen werden.", Toast.LENGTH_SHORT).show();
                            mContent.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                        }

                    }
                });

        requestQueue.add(request);
        // The fixed buttons are wired at once, whatever the result of the request.
        view.findViewById(R.id.btnLocations).setOnClickListener(this);
        view.findViewById(R.id.tvPhoneNumber).setOnClickListener(this);
        view.findViewById(R.id.btnMail).setOnClickListener(this);
        view.findViewById(R.id.btnWebsite).setOnClickListener(this);
        view.findViewById(R.id.btnMap).setOnClickListener(this);
        view.findViewById(R.id.btnImpressum).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Stays null in the sub-screen and newsletter branches, which act directly, so only the
        // phone, mail and website branches start an activity below.
        Intent intent = null;

        final String GROUP_NAME = "MUSTERPRAXIS";

        if (v.getId() == R.id.btnOpeningHours) {
            // Each sub-screen is pushed onto the contact tab's back stack with a readable name as
            // the suffix.
            PagerFragmentTransaction.add(App.TAB_CONTACT, getFragmentManager(), OpeningTimeFragment.newInstance(mIdImport, GROUP_NAME, "0049000000000"), GROUP_NAME);
        } else if (v.getId() == R.id.btnLocations) {
            PagerFragmentTransaction.add(App.TAB_CONTACT, getFragmentManager(), new PracticeListFragment(), "Standorte");
        } else if (v.getId() == R.id.btnWaitingTicker) {
            PagerFragmentTransaction.add(App.TAB_CONTACT, getFragmentManager(), WaitingTickerFragment.newInstance(mIdImport, "0049000000000", GROUP_NAME), GROUP_NAME);
        } else if (v.getId() == R.id.btnMap) {
            PagerFragmentTransaction.add(App.TAB_CONTACT, getFragmentManager(), new MapFragment(), "Karte");
        } else if (v.getId() == R.id.btnImpressum) {
            PagerFragmentTransaction.add(App.TAB_CONTACT, getFragmentManager(), new ImpressumFragment(), GROUP_NAME);
        } else if (v.getId() == R.id.button) {

            PortableDocumentFormatUtil util = new PortableDocumentFormatUtil(getActivity());
            // The newsletter address, with mIdImport put in place of %d, goes through
            // Environment.server before PortableDocumentFormatUtil opens it.
            util.openPdf(Environment.server(String.format("https://api.example/API/getNewsletter/%d", mIdImport)));
        } else if (v.getId() == R.id.tvPhoneNumber) {
            intent = IntentHelper.getPhoneCallIntent("0049000000000");
        } else if (v.getId() == R.id.btnMail) {
            intent = IntentHelper.getShareIntent("Kontaktaufnahme", "");
            // EXTRA_EMAIL must be a String array; the send intent carries a fixed subject and an
            // empty body.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@praxis.example"});
        } else if (v.getId() == R.id.btnWebsite) {
            intent = IntentHelper.getBrowserIntent("http://www.praxis.example");
        }

        if (intent != null)
            getActivity().startActivity(intent);

    }
}
