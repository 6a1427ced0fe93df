/*
 * Registration screen: the user must tick the protocol checkbox, pick an age on a wheel and tap a
 * gender button. registerViewClick turns the button id into a gender and the wheel index into an
 * age and hands both to the inherited registerServer; goMainActivity then opens the home screen
 * and closes this one. The protocol link opens the terms screen, and loginClick switches to the
 * login screen.
 */
package com.telvelin.ceversionf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.activity.CERegisterActivity;
import com.telvelin.cecommon.activity.TermActivity;
import com.telvelin.cecommon.customview.WheelView;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.UserV2_Register;
import com.telvelin.ceversionf.R;

import java.util.LinkedList;

public class RegisterActivity extends CERegisterActivity {
    static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Age shown at wheel index 0; index i always maps to age i + 18.
     */
    private final int f_ageStart = 18;
    private CheckBox cbAcceptProtocol;
    private WheelView ageWheelView;

    private int age;
    private CoreEnums.Gender gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_register);
        cbAcceptProtocol = (CheckBox) findViewById(R.id.f_cb_register_activity_accept_protocol);
        $(R.id.f_activity_register_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, TermActivity.class);
                startActivity(intent);
            }
        });
        initAgeWheelView();
        CEConfig.reloadFromConfigResource();
    }

    private void initAgeWheelView() {
        ageWheelView = (WheelView) findViewById(R.id.register_wheelview_age_selector);
        int colorAgeWheelViewSelected = getResources().getColor(R.color.colorAgeWheelViewSelected);
        int colorAgeWheelViewUnSelected = getResources().getColor(R.color.colorAgeWheelViewUnSelected);
        ageWheelView.setSelectLabelColor(colorAgeWheelViewSelected);
        ageWheelView.setUnSelectLabelColor(colorAgeWheelViewUnSelected);
        LinkedList<String> ages = new LinkedList<>();
        // Fills the wheel with the 43 labels "18" through "60", in ascending order.
        for (int i = f_ageStart; i <= 60; i++) {
            ages.add(i + "");
        }
        ageWheelView.setSubTitle(getString(R.string.age_metrics));
        ageWheelView.setItems(ages);
        // Preselects index 18 - 16 = 2, which shows the label "20".
        ageWheelView.setSelectedIndex(f_ageStart - 16);
    }

    public void loginClick(View view) {
        Intent loginIntent = new Intent(this, FLoginActivity.class);
        startActivity(loginIntent);
    }

    public void registerViewClick(View view) {
        // Without the checkbox ticked nothing is read from the wheel and no request is sent.
        if (!cbAcceptProtocol.isChecked()) {
            showToast(getResources().getString(R.string.f_toast_accept_protocol));
            return;
        }
        // Any view other than the male button registers as female, so every other button wired to
        // this handler means female.
        if (view.getId() == R.id.activity_register_male) {
            gender = CoreEnums.Gender.Male;
        } else {
            gender = CoreEnums.Gender.Female;
        }
        Log.d(TAG, "registerViewClick gender =" + gender);
        // Converts the index back to an age, for example index 2 gives 2 + 18 = 20; this must stay
        // in step with the labels built in initAgeWheelView.
        age = ageWheelView.getSelectedIndex() + f_ageStart;
        registerServer(gender, age);
    }

    @Override
    protected void goMainActivity(UserV2_Register data) {
        Intent mainActivity = new Intent(this, FHomeActivity.class);
        // Forwards the registered member's ShowBatchHiAlert flag to the home screen under the
        // "ShowBatchAlertSayHi" extra.
        mainActivity.putExtra("ShowBatchAlertSayHi", data.Member.ShowBatchHiAlert);
        // CLEAR_TOP removes any activities above an existing home screen instance, and finish()
        // closes this one, so back does not return to registration.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
        finish();
    }
}
