package com.dalnoren.daling.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Base of the screens without the toolbar frame. Every open screen sits in CONTEXTLIST from
 * onCreate until onDestroy, so logout and "finish all" can close them.
 */
public class BaseActivity extends AppCompatActivity {

    public static ArrayList<Context> CONTEXTLIST = new ArrayList<Context>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CONTEXTLIST.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CONTEXTLIST.remove(this);
    }
}
