package com.selviro.elephantnose.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selviro.elephantnose.R;
import com.selviro.lib.util.MultiLanguageUtils;

/**
 * Hosts the register and login screens (nav_register_login). The launching intent may carry
 * "xbz_return_to_claw", which LoginFragment reads after a successful login.
 */
public class RegisterLoginActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguageUtils.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login);
    }
}
