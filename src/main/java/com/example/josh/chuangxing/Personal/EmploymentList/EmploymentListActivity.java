/*
 * Shows the signed-in user's employment records in a list and lets the user add, edit and resubmit
 * them. Records are loaded from the Parse class "Employments", filtered by the user's object id,
 * into the employments list that the adapter shares. Adding or editing sends the whole list as
 * Gson JSON to EmploymentDetailActivity under request code 1. The list that screen returns
 * replaces the local one. Submitting writes the local list back to Parse in place of the stored
 * rows, then offers a way back to MainActivity.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmploymentListActivity extends AppCompatActivity {
    RecyclerView listRecyclerView;
    /**
     * Backing list for the adapter. The detail screen's result replaces it as a whole rather than
     * merging into it, so the adapter's reference has to be updated each time it is swapped.
     */
    ArrayList<Employment> employments = new ArrayList<Employment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employment_list);

        listRecyclerView = findViewById(R.id.employment_list_recycler_view);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built around the still-empty list so the screen can draw at once. Row
        // clicks are routed to showEmploymentDetail.
        listRecyclerView.setAdapter(new EmploymentListAdapter(new EmploymentListAdapter.EmploymentListRecyclerViewClickListener() {
            @Override
            public void employmentClicked(Employment clickedEmployment) {
                showEmploymentDetail(clickedEmployment);
            }
        }, employments));

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Employments");
        // Only rows whose userId field matches the current user's object id are fetched.
        // submitClicked uses the same filter before deleting.
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parseEmployments, ParseException e) {
                // On a query error nothing happens: the list stays as it was and no message is
                // shown.
                if (e == null) {
                    for (ParseObject parseEmployment: parseEmployments){
                        // The eight string fields go into the constructor in this order: start,
                        // end, company, position, description, then the three English fields.
                        Employment employment = new Employment(
                                parseEmployment.getString("startTime"),
                                parseEmployment.getString("endTime"),
                                parseEmployment.getString("companyName"),
                                parseEmployment.getString("position"),
                                parseEmployment.getString("description"),
                                parseEmployment.getString("englishCompanyName"),
                                parseEmployment.getString("englishPosition"),
                                parseEmployment.getString("englishDescription")
                        );
                        employments.add(employment);
                    }
                    EmploymentListAdapter employmentListAdapter = (EmploymentListAdapter)listRecyclerView.getAdapter();
                    // Points the adapter at the current field, which keeps the two in step even if
                    // onActivityResult replaced the list before this callback ran.
                    employmentListAdapter.employments = employments;
                    employmentListAdapter.reloadData();
                }
            }
        });


    }

    private void showEmploymentDetail(Employment clickedEmployment) {
        // The position is the first index that matches by equals. For the third row it is 2, which
        // is sent as the string "2".
        int position = employments.indexOf(clickedEmployment);
        Intent intent = new Intent(this, EmploymentDetailActivity.class);
        intent.putExtra("POSITION_KEY", String.valueOf(position));
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson writes the list as Employment
        // objects and reads it back that way rather than as plain maps.
        Type employmentListType = new TypeToken<ArrayList<Employment>>() {}.getType();
        intent.putExtra("EMPLOYMENTS_KEY", gson.toJson(this.employments, employmentListType));
        // Request code 1 is the only code onActivityResult handles, so both the edit path and the
        // add path must keep using it.
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the same detail screen as an edit does, but without POSITION_KEY. The full list is
     * still passed.
     */
    public void addNewEmployment(View view){
        Intent intent = new Intent(this, EmploymentDetailActivity.class);
        Gson gson = new Gson();
        Type employmentListType = new TypeToken<ArrayList<Employment>>() {}.getType();
        intent.putExtra("EMPLOYMENTS_KEY", gson.toJson(this.employments, employmentListType));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out, leaves the current list
        // unchanged.
        if (requestCode == 1){
            if (resultCode == RESULT_OK){
                String employmentsData = data.getStringExtra("RESULT_EMPLOYMENTS_KEY");
                Gson gson = new Gson();
                Type employmentListType = new TypeToken<ArrayList<Employment>>(){}.getType();
                // The returned JSON replaces the local list outright, so the returned list is the
                // complete new state and nothing is merged.
                this.employments = gson.fromJson(employmentsData, employmentListType);
                Log.d("BackCheck2", String.valueOf(this.employments.size()));
                EmploymentListAdapter adapter = (EmploymentListAdapter) this.listRecyclerView.getAdapter();
                adapter.employments = this.employments;
                Log.d("supdud", ""+employments.size());
                adapter.reloadData();
            }
        }
    }

    /**
     * Submit first deletes every stored record for this user, then saves the local list as new
     * records. New records are created only after the delete succeeds. If the query or the delete
     * fails, nothing is saved. Any failure shows an error and keeps the user on this list.
     */
    public void submitClicked(View view) {
        // The delete targets whatever the server holds at this moment, not what onCreate loaded,
        // so rows saved since then are removed too.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Employments");
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parseEmployments, ParseException e) {
                if (e == null) {
                    ParseObject.deleteAllInBackground(parseEmployments, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                ArrayList<ParseObject> newParseObjects = new ArrayList<ParseObject>();
                                // Reads the employments field when the delete finishes. An empty
                                // list creates no records and leaves the user with none stored.
                                for (Employment employment : employments) {
                                    ParseObject parseEmployment = new ParseObject("Employments");
                                    parseEmployment.put("startTime", employment.getStartTime());
                                    parseEmployment.put("endTime", employment.getEndTime());
                                    parseEmployment.put("companyName", employment.getCompanyName());
                                    parseEmployment.put("description", employment.getDescription());
                                    parseEmployment.put("position", employment.getPosition());
                                    parseEmployment.put("englishDescription", employment.getEnglishDescription());
                                    parseEmployment.put("englishCompanyName", employment.getEnglishCompanyName());
                                    parseEmployment.put("englishPosition", employment.getEnglishPosition());
                                    // userId ties each new row back to the user, so the queries in
                                    // onCreate and submitClicked find it again.
                                    parseEmployment.put("userId", ParseUser.getCurrentUser().getObjectId());
                                    newParseObjects.add(parseEmployment);
                                }
                                Log.d("ITEMTOADD", ""+newParseObjects.size());
                                // The flag is saved on the user without waiting for or checking
                                // the result, and this runs alongside the record save below.
                                ParseUser.getCurrentUser().put("fillin1Finished", true);
//        getting parseuser to save his data
                                ParseUser.getCurrentUser().saveInBackground();


                                ParseObject.saveAllInBackground(newParseObjects, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            getOneButtonAlert("发生未知错误，请稍后再试");
                                            return;
                                        }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EmploymentListActivity.this);
                                        // Dismissing the success dialog without pressing its
                                        // button leaves the user on this screen.
                                        builder.setCancelable(true);
                                        builder.setMessage("提交成功！");
                                        builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                // FLAG_ACTIVITY_CLEAR_TOP removes the activities
                                                // above an existing MainActivity in the task, so the
                                                // user returns to it instead of stacking another
                                                // copy on top.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        });


                                        builder.create().show();
                                    }
                                });

                            } else {
                                getOneButtonAlert("发生未知错误，请稍后再试");
                            }

                        }
                    });
                }

                else {
                    Log.d("score", "Error: " + e.getMessage());
                    getOneButtonAlert("发生未知错误，请稍后再试");
                }
            }
        });


    }
    /**
     * Shows a cancelable message dialog whose single neutral button only closes it. Every error on
     * this screen is reported through it.
     */
    private void getOneButtonAlert(String messageString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageString);
        builder.setCancelable(true);
        builder.setNeutralButton(
                "好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        builder.create().show();

    }

}
