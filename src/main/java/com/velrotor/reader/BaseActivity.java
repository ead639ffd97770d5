package com.velrotor.reader;

import androidx.appcompat.app.AppCompatActivity;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;

public abstract class BaseActivity extends AppCompatActivity {
    public AppResources getAppResources() {
        return ContextHolder.getInstance().getAppResources();
    }
}
