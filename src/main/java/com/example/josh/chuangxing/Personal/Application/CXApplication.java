/*
 * Holds one application's owner, project, stage, project type and validity flag in package-visible
 * fields, set only through the constructor; nothing here reads or writes the server.
 */
package com.example.josh.chuangxing.Personal.Application;

/**
 * A visa application, as stored in the "Applications" class.
 */
public class CXApplication {
    String userId;
    String projectId;
    String applicationStage;
    String projectType;
    boolean isValid;

    public CXApplication(String userId, String projectId, String applicationStage, String projectType, boolean isValid) {
        this.userId = userId;
        this.projectId = projectId;
        this.applicationStage = applicationStage;
        this.projectType = projectType;
        this.isValid = isValid;
    }
}
