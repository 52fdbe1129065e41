/*
 * An unchanging value object for one job: its dates, and its company, position and description in
 * two languages, read only through getters.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

/**
 * One employment record of the applicant, in Chinese and in English. Gson writes and reads it as
 * JSON when the list goes to and comes back from EmploymentDetailActivity.
 */
public class Employment {
    /**
     * All eight fields are strings taken as typed, with no parsing or checks. Gson uses these
     * field names as the JSON keys, so renaming one changes the JSON that passes between the list
     * and detail screens.
     */
    private String startTime;
    private String endTime;
    private String companyName;
    private String position;
    private String description;
    private String englishCompanyName;
    private String englishPosition;
    private String englishDescription;

    /**
     * EmploymentDetailActivity calls this with values[0] to values[7] in FIELD_IDS order, so
     * reordering these parameters swaps fields silently unless FIELD_IDS is reordered to match.
     */
    public Employment(String startTime, String endTime, String companyName, String position, String description,
                      String englishCompanyName, String englishPosition, String englishDescription) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.companyName = companyName;
        this.position = position;
        this.description = description;
        this.englishCompanyName = englishCompanyName;
        this.englishPosition = englishPosition;
        this.englishDescription = englishDescription;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public String getEnglishCompanyName() {
        return englishCompanyName;
    }

    public String getEnglishPosition() {
        return englishPosition;
    }

    public String getEnglishDescription() {
        return englishDescription;
    }
}
