/*
 * Drives a RecyclerView of daily log cards. Each position binds one DailyLogItem into a
 * DailyLogViewHolder inflated from the card layout, and each holder gets the adapter so it can
 * reach the adapter's fragments, account and listener. The constructor sets up two headless
 * fragments, one for PDF generation and one certification helper. markCertified and clearMarks
 * change the marked flags in place and return the adapter for chaining.
 */
package com.solnonia.drivertraq.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.drivertraq.codec.CertifyLogFragment;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.form.certifiedlog.PdfGenerationFragment;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.List;

import org.joda.time.DateTime;

public class LogCardAdapter extends RecyclerView.Adapter<DailyLogViewHolder> {

    private List<DailyLogItem> items;
    PdfGenerationFragment pdfFragment;
    CertifyLogFragment certifyHelper;
    Activity activity;
    LogCardListener listener;
    IVtAccount account;
    RecyclerView recyclerView;

    public LogCardAdapter(List<DailyLogItem> dailyLogs, Activity activity, IVtAccount account, LogCardListener listener) {
        this.items = dailyLogs;
        this.activity = activity;
        this.listener = listener;
        this.account = account;
        initFragments();


    }

    /**
     * Marks a daily only if it is certified and has no driver edits under the account's HOS
     * algorithm. Items that fail either test are left as they are, so this never clears an earlier
     * mark. Neither this nor clearMarks calls a notify method.
     */
    public LogCardAdapter markCertified(){
        for(DailyLogItem item : items){
            IDriverDaily daily = item.getDaily();
            if(daily.isCertified()){
                if (!DriverDailyUtils.hasDriverEdits(account.getHosAlg(), daily)) {
                    if(!item.marked){
                        item.setMarked(true);
                    }
                }
            }
        }
        return this;
    }

    public List<DailyLogItem> getItems() {
        return items;
    }

    /**
     * Swaps the backing list by reference without notifying the RecyclerView.
     */
    public LogCardAdapter setItems(List<DailyLogItem> items) {
        this.items = items;
        return this;
    }

    public LogCardAdapter clearMarks(){
        for(DailyLogItem dailyLogItem : items){
            if(dailyLogItem.marked){
                dailyLogItem.setMarked(false);
            }
        }
        return this;
    }

    // Reuses the headless fragments if already attached, otherwise adds new ones.
    private void initFragments() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        pdfFragment = (PdfGenerationFragment ) fragmentManager.findFragmentByTag("pdfGenerateFragment");
        if (pdfFragment == null) {
            pdfFragment = PdfGenerationFragment.newInstance();
            // commit schedules the add rather than running it at once, so the fragment may not be
            // attached yet when the listener is set below.
            fragmentManager.beginTransaction().add(pdfFragment, "pdfGenerateFragment").commit();
        }

        // Set on both new and reused fragments, so finished inspections always reach this
        // adapter's callback.
        pdfFragment.setInspectionListener(new InspectionCallback(this));

        certifyHelper = (CertifyLogFragment) fragmentManager.findFragmentByTag("CertifyLogFragmentHelper");
        if(certifyHelper == null){
            // Only a newly created helper gets a start date: today, converted by the account's HOS
            // algorithm.
            certifyHelper = CertifyLogFragment.newInstance(account.getHosAlg().toLocalDate(DateTime.now()));
            fragmentManager.beginTransaction().add(certifyHelper, "CertifyLogFragmentHelper").commit();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DailyLogViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(DailyLogViewHolder holder, int position) {
        // position must be below items.size(), which getItemCount reports.
        holder.bind(items.get(position));
    }

    @Override
    public DailyLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLogCardHolder(parent, viewType);
    }

    public DailyLogViewHolder createLogCardHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the card view itself.
        View view = inflater.inflate(LayoutIds.drivertraq_driver_logs_card, parent, false);
        return new DailyLogViewHolder(this, view);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
