/*
 * Binds a list of Employment objects to RecyclerView rows and forwards taps. The adapter keeps the
 * caller's list reference, so whoever changes that list must call reloadData afterwards for the
 * rows to redraw. onBindViewHolder reads the list by position and attaches a click handler that
 * captures that row's Employment.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.josh.chuangxing.R;

import java.util.ArrayList;

/**
 * Shows each employment as a row with its company name, position and time span, and reports a
 * tapped row's Employment to the listener.
 */
public class EmploymentListAdapter extends RecyclerView.Adapter<EmploymentListAdapter.ViewHolder> {

    public interface EmploymentListRecyclerViewClickListener {
        void employmentClicked(Employment clickedEmployment);
    }

    /**
     * Public so the owner can change it directly; getItemCount reads its size on every layout, so
     * it must stay non-null.
     */
    public ArrayList<Employment> employments;
    private EmploymentListRecyclerViewClickListener listener;

    public EmploymentListAdapter(EmploymentListRecyclerViewClickListener listener, ArrayList<Employment> employments) {
        this.listener = listener;
        this.employments = employments;
    }

    /**
     * Redraws every row, since the adapter is not told which entries changed.
     */
    public void reloadData() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.employment_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Employment employment = employments.get(position);
        holder.companyNameTextView.setText(employment.getCompanyName());
        holder.positionTextView.setText(employment.getPosition());
        // E.g. start 2015 and end 2017 show as "2015 - 2017"; with both times empty the row shows
        // just " - ".
        holder.timeTextView.setText(employment.getStartTime() + " - " + employment.getEndTime());
        // Set again on each bind because recycled holders serve other positions; the captured
        // employment is the one bound now, not looked up by index at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.employmentClicked(employment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return employments.size();
    }

    /**
     * Finds the three text views once per inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameTextView;
        TextView positionTextView;
        TextView timeTextView;

        ViewHolder(View itemView) {
            super(itemView);
            companyNameTextView = itemView.findViewById(R.id.employment_item_company_name);
            positionTextView = itemView.findViewById(R.id.employment_item_position);
            timeTextView = itemView.findViewById(R.id.employment_item_time);
        }
    }
}
