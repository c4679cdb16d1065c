/*
 * Shows the help topics as an expandable list, with groups and children supplied by
 * HelpListViewAdapter.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.HelpListViewAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_help);

        ExpandableListView helpListView = findViewById(R.id.helpListView);
        // The adapter receives this activity as its context.
        HelpListViewAdapter adapter = new HelpListViewAdapter(this);
        helpListView.setAdapter(adapter);

    }

}
