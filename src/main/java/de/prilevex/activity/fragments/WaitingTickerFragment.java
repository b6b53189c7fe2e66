/*
 * Shows waiting times, in days, for a practice's examination types. newInstance packs the id, name
 * and phone number into arguments, and onCreate reads them back and puts the name in the action
 * bar title. onCreateView inflates the layout and binds the view fields, and onViewCreated starts
 * onRefresh, which queues a WaitingTickerRequest on the app-wide Volley queue. On success the
 * ModalityResult is stored and updateUi fills or hides the thirteen text views, then progress
 * gives way to content. Both callbacks first check isReady, because the answer can arrive after
 * the fragment has left its activity.
 */
package de.prilevex.activity.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.service.model.Examination;
import de.prilevex.service.model.Modality;
import de.prilevex.service.model.ModalityResult;
import de.prilevex.service.model.ModalityType;
import de.prilevex.service.request.WaitingTickerRequest;

/**
 * The {@code WaitingTickerFragment} class displays a waiting ticker
 * for a selected practice. It also handles options selections.
 */
public class WaitingTickerFragment extends Fragment {
    /**
     * Bound by ButterKnife.inject in onCreateView; these are null before then.
     */
    @InjectView(android.R.id.progress) View mProgress;
    @InjectView(android.R.id.content) View mContent;
    @InjectView(R.id.textView01) TextView mTextView01;
    @InjectView(R.id.textView02) TextView mTextView02;
    @InjectView(R.id.textView03) TextView mTextView03;
    @InjectView(R.id.textView04) TextView mTextView04;
    @InjectView(R.id.textView05) TextView mTextView05;
    @InjectView(R.id.textView06) TextView mTextView06;
    @InjectView(R.id.textView07) TextView mTextView07;
    @InjectView(R.id.textView08) TextView mTextView08;
    @InjectView(R.id.textView09) TextView mTextView09;
    @InjectView(R.id.textView10) TextView mTextView10;
    @InjectView(R.id.textView11) TextView mTextView11;
    @InjectView(R.id.textView12) TextView mTextView12;
    @InjectView(R.id.textView13) TextView mTextView13;

    /**
     * Read from the "id" argument, 0 when there are no arguments, and sent with every
     * waiting-ticker request.
     */
    private long mPracticeId;
    private String mPhoneNumber;
    private String mTitle;
    /**
     * Holds the last successful server answer; updateUi reads it and never runs before it is set.
     */
    private ModalityResult mModalityResult;

    /**
     * The keys "id", "phoneNumber" and "name" must match the keys onCreate reads, or those values
     * come back as defaults.
     */
    public static WaitingTickerFragment newInstance(long id, String name, String phoneNumber) {
        WaitingTickerFragment f = new WaitingTickerFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("phoneNumber", phoneNumber);
        args.putString("name", name);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no arguments were set, the id falls back to 0 and the title and phone to null.
        mPracticeId = getArguments() != null ? getArguments().getLong("id") : 0;
        mPhoneNumber = getArguments() != null ? getArguments().getString("phoneNumber") : null;
        mTitle = getArguments() != null ? getArguments().getString("name") : null;

        // Required so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment. The hosting activity must be an AppCompatActivity, or the cast below throws.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home (up) button behaves like the back button; any other item goes to the default
        // handling.
        switch(item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the host's add action while this fragment is shown; the null check covers menus
        // that do not contain that item.
        final MenuItem item = menu.findItem(R.id.menu_add);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied and
        // container goes unused.
        final View fragmentView = View.inflate(getActivity(), R.layout.fragment_waiting_ticker, null);
        fragmentView.setHorizontalFadingEdgeEnabled(true);
        fragmentView.setVerticalFadingEdgeEnabled(true);
        // Binding must come before onViewCreated, since onRefresh immediately uses mContent.
        ButterKnife.inject(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each newly created view fetches fresh data, including after the view is recreated on
        // return from the back stack.
        onRefresh();
    }

    public void onRefresh() {
        // Content stays hidden while the request runs and is shown only by one of the callbacks.
        mContent.setVisibility(View.GONE);
        App.getRequestQueue().add(new WaitingTickerRequest(mPracticeId, new Response.Listener<ModalityResult>() {
            @Override
            public void onResponse(ModalityResult result) {
                // Volley delivers callbacks on the main thread, so views may be touched here;
                // isReady skips the update when the fragment is detached.
                if (isReady()) {
                    mModalityResult = result;
                    updateUi();
                    mContent.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isReady()) {
                    // On failure the server error message is toasted and the content is still
                    // revealed, showing whatever text the layout views already hold.
                    Toast.makeText(getActivity().getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                    mContent.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * Each modality is shown only when it is non-null and its isShow flag is set; otherwise its
     * header view (01, 03, 08 or 10) and value views are hidden. Header views never get text here.
     * Within MRT and nuclear medicine each examination is decided separately, so hiding one
     * examination leaves the header visible. If getModalities returns null, nothing changes.
     */
    private void updateUi() {
        Modality modalities = mModalityResult.getModalities();
        if (modalities != null) {

            // ctg
            ModalityType ctg = modalities.getComputertomographie();
            if (ctg != null && ctg.isShow()) {
                // getQuantityString picks the plural form from the count and formats the same
                // count into it; in English, for example, 1 would use the "one" form and 5 the
                // "other" form.
                String days = getResources().getQuantityString(R.plurals.days, ctg.getDays(), ctg.getDays());
                // With an empty prefix the "%s%s" format yields just the days string.
                mTextView02.setText(String.format("%s%s", "", days));
            } else {
                mTextView01.setVisibility(View.GONE);
                mTextView02.setVisibility(View.GONE);
            }

            // kst
            ModalityType mrt = modalities.getKernspintomographie();
            if (mrt != null && mrt.isShow()) {
                Examination exam;

                // kst - spine
                exam = mrt.getExaminations().getWirbelsaeule();
                if (exam != null && exam.isShow()) {
                    int dayCount = exam.getDays();
                    String days = getResources().getQuantityString(R.plurals.days, dayCount, dayCount);
                    // For a dayCount of 3 the text becomes "Wirbelsäule: " followed by the plural
                    // string formatted for 3.
                    mTextView04.setText(String.format("%s%s", "Wirbelsäule: ", days));
                } else {
                    mTextView04.setVisibility(View.GONE);
                }

                // kst - head
                exam = mrt.getExaminations().getKopf();
                if (exam != null && exam.isShow()) {
                    int dayCount = exam.getDays();
                    String days = getResources().getQuantityString(R.plurals.days, dayCount, dayCount);
                    mTextView05.setText(String.format("%s%s", "Kopf: ", days));
                } else {
                    mTextView05.setVisibility(View.GONE);
                }

                // kst - knee
                exam = mrt.getExaminations().getKnie();
                if (exam != null && exam.isShow()) {
                    int dayCount = exam.getDays();
                    String days = getResources().getQuantityString(R.plurals.days, dayCount, dayCount);
                    mTextView06.setText(String.format("%s%s", "Knie: ", days));
                } else {
                    mTextView06.setVisibility(View.GONE);
                }

                // kst - other
                exam = mrt.getExaminations().getAndere();
                if (exam != null && exam.isShow()) {
                    int dayCount = exam.getDays();
                    String days = getResources().getQuantityString(R.plurals.days, dayCount, dayCount);
                    mTextView07.setText(String.format("%s%s", "Andere: ", days));
                } else {
                    mTextView07.setVisibility(View.GONE);
                }

            } else {
                // A missing or hidden MRT modality removes its header and all four examination
                // rows.
                mTextView03.setVisibility(View.GONE);
                mTextView04.setVisibility(View.GONE);
                mTextView05.setVisibility(View.GONE);
                mTextView06.setVisibility(View.GONE);
                mTextView07.setVisibility(View.GONE);
            }

            // mamo
            ModalityType mamo = modalities.getMammographie();
            if (mamo != null && mamo.isShow()) {
                String days = getResources().getQuantityString(R.plurals.days, mamo.getDays(), mamo.getDays());
                mTextView09.setText(String.format("%s%s", "", days));
            } else {
                mTextView08.setVisibility(View.GONE);
                mTextView09.setVisibility(View.GONE);
            }

            // nukli
            ModalityType nuklearmedizin = modalities.getNuklearmedizin();
            if (nuklearmedizin != null && nuklearmedizin.isShow()) {
                Examination exam;

                // skeletal
                exam = nuklearmedizin.getExaminations().getSkelett();
                if (exam != null && exam.isShow()) {
                    int dayCount = exam.getDays();
                    String days = getResources().getQuantityString(R.plurals.days, dayCount, dayCount);
                    mTextView11.setText(String.format("%s%s", "Skelett: ", days));
                } else {
                    mTextView11.setVisibility(View.GONE);
                }

                // thyroid
                exam = nuklearmedizin.getExaminations().getSchilddruese();
                if (exam != null && exam.isShow()) {
                    int dayCount = exam.getDays();
                    String days = getResources().getQuantityString(R.plurals.days, dayCount, dayCount);
                    mTextView12.setText(String.format("%s%s", "Schilddrüse: ", days));
                } else {
                    mTextView12.setVisibility(View.GONE);
                }

                // other
                exam = nuklearmedizin.getExaminations().getAndere();
                if (exam != null && exam.isShow()) {
                    int dayCount = exam.getDays();
                    String days = getResources().getQuantityString(R.plurals.days, dayCount, dayCount);
                    mTextView13.setText(String.format("%s%s", "Andere: ", days));
                } else {
                    mTextView13.setVisibility(View.GONE);
                }
            } else {
                // As with MRT, a missing or hidden nuclear medicine modality removes the header
                // and its three examination rows.
                mTextView10.setVisibility(View.GONE);
                mTextView11.setVisibility(View.GONE);
                mTextView12.setVisibility(View.GONE);
                mTextView13.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills textViewTicker with prefix plus the plural days string when the modality is shown;
     * otherwise both the header view and the ticker view are hidden, matching the CT and
     * mammography blocks in updateUi.
     */
    private void display(final TextView textView01, final TextView textViewTicker, final ModalityType modalityType, final String prefix) {
        if (modalityType != null && modalityType.isShow()) {
            String days = getResources().getQuantityString(R.plurals.days, modalityType.getDays(), modalityType.getDays());
            textViewTicker.setText(String.format("%s%s", prefix, days));

        } else {
            textView01.setVisibility(View.GONE);
            textViewTicker.setVisibility(View.GONE);
        }
    }

    /**
     * True only while the fragment is added to an activity that is not finishing; otherwise
     * getResources and the bound views cannot be relied on.
     */
    private boolean isReady() {
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }
}
