package com.example.josh.chuangxing.Personal.Fillin.Fillin2;

import android.os.Bundle;

import com.example.josh.chuangxing.Personal.Application.UploadActivity;

/**
 * The first of UploadActivity's document scans, the front of the ID card, which Fillin22Activity
 * moves on to.
 */
public class Fillin23Activity extends UploadActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("TITLE_KEY", "身份证正面");
        getIntent().putExtra("DESC_KEY", "请扫描身份证正面（人像）上传");
        super.onCreate(savedInstanceState);
    }
}
