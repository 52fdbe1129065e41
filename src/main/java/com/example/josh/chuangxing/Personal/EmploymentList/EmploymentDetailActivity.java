/*
 * Lets the user enter or edit one employment in eight text fields, then hands back the updated
 * list. onCreate decodes the incoming JSON list and, if a position string is present, fills the
 * fields from that entry. saveClicked reads the fields in FIELD_IDS order and builds an
 * Employment. It either appends it or replaces the entry at position, then re-encodes the whole
 * list as JSON and finishes with RESULT_OK.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Adds an employment to the list that EmploymentListActivity sends as JSON, or, when POSITION_KEY
 * is given, edits the one at that index, and returns the whole list under RESULT_EMPLOYMENTS_KEY.
 */
public class EmploymentDetailActivity extends AppCompatActivity {
    /**
     * In the order of Employment's constructor.
     */
    static final int[] FIELD_IDS = {R.id.employment_detail_start_time, R.id.employment_detail_end_time,
            R.id.employment_detail_company_name, R.id.employment_detail_position, R.id.employment_detail_description,
            R.id.employment_detail_english_company_name, R.id.employment_detail_english_position,
            R.id.employment_detail_english_description};

    /**
     * One EditText per id in FIELD_IDS, at the same index; onCreate fills the array before any
     * click can reach saveClicked.
     */
    EditText[] fields = new EditText[FIELD_IDS.length];
    ArrayList<Employment> employments;
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds Employment
     * objects rather than untyped maps.
     */
    Type employmentListType = new TypeToken<ArrayList<Employment>>() {}.getType();
    /**
     * -1 when a new employment is added.
     */
    int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employment_detail);
        for (int i = 0; i < FIELD_IDS.length; i++) {
            fields[i] = findViewById(FIELD_IDS[i]);
        }

        Intent intent = getIntent();
        // The caller's list is rebuilt from JSON, so edits here change only this copy until the
        // result goes back.
        employments = new Gson().fromJson(intent.getStringExtra("EMPLOYMENTS_KEY"), employmentListType);
        String positionString = intent.getStringExtra("POSITION_KEY");
        if (positionString != null) {
            // The index arrives as a string, e.g. "1" selects the second entry; a non-numeric
            // string makes parseInt throw.
            position = Integer.parseInt(positionString);
            Employment employment = employments.get(position);
            // Kept in FIELD_IDS order so each value lands in its own field.
            String[] values = {employment.getStartTime(), employment.getEndTime(), employment.getCompanyName(),
                    employment.getPosition(), employment.getDescription(), employment.getEnglishCompanyName(),
                    employment.getEnglishPosition(), employment.getEnglishDescription()};
            for (int i = 0; i < values.length; i++) {
                fields[i].setText(values[i]);
            }
        }
    }

    public void saveClicked(View view) {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Empty fields give empty strings, so every saved Employment has all eight values set.
            values[i] = fields[i].getText().toString();
        }
        Employment employment = new Employment(values[0], values[1], values[2], values[3], values[4], values[5],
                values[6], values[7]);
        // The add case puts the entry at the end, e.g. a two-item list becomes three with it at
        // index 2.
        if (position == -1) {
            employments.add(employment);
        } else {
            employments.set(position, employment);
        }

        Intent result = new Intent();
        // The whole list is returned, not just the one entry, so the caller replaces its list with
        // this one.
        result.putExtra("RESULT_EMPLOYMENTS_KEY", new Gson().toJson(employments, employmentListType));
        setResult(RESULT_OK, result);
        finish();
    }
}
