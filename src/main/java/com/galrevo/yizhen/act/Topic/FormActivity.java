/*
 * Shows activity_form under the Transparent theme and closes when tv_know is tapped. If the
 * isFromBigTable extra was true, the tap first starts MainActivity; otherwise it only finishes,
 * and the extra defaults to false when absent.
 */
package com.galrevo.yizhen.act.Topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.myBaseActivity;

public class FormActivity extends myBaseActivity {

    private boolean isFromBigTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, so the layout is inflated with
        // the Transparent style.
        setTheme(R.style.Transparent);

        isFromBigTable = getIntent().getBooleanExtra("isFromBigTable", false);
        setContentView(R.layout.activity_form);
        ((TextView) findViewById(R.id.tv_know)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isFromBigTable) {
							Intent intent = new Intent(FormActivity.this,MainActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }

                }
        );

    }


}
