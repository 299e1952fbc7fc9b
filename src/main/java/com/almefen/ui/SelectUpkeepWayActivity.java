/*
 * Offers two choices that both open MaintenanceProjectActivity, plus a back button that closes the
 * screen. The intent is built on every click but started only for hand_iv or smart_iv.
 */
package com.almefen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almefen.R;

/**
 * [维修保养]----页面
 */
public class SelectUpkeepWayActivity extends ParentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_upkeep_way);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.hand_iv).setOnClickListener(this);
        findViewById(R.id.smart_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No extra tells MaintenanceProjectActivity which of the two images was tapped.
        Intent intent = new Intent(this, MaintenanceProjectActivity.class);
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.hand_iv:
                startActivity(intent);
                break;
            case R.id.smart_iv:
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
