package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.sackit.R;
import com.galsaza.utils.http.RequestCallback;
import com.skin.SkinResource;

/**
 * Names the speaker: sends the name the user enters, shows AliasSuccessActivity and returns
 * result code 2 to its caller.
 */
public class AliasSettingActivity extends Activity {

    /** The speaker the set-up flow hands over; without one, the current device is renamed. */
    public static DeviceWFUPItem deviceWfupItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_rename);
        // deviceWfupItem is static, so it keeps its value across openings of this page until it is
        // set again.
        final DeviceItem device = deviceWfupItem != null ? deviceWfupItem.device : WAApplication.instance.currentDevice;
        final EditText nameInput = (EditText) findViewById(R.id.vedit_name);
        nameInput.setText(device.Name);
        findViewById(R.id.vbtn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // A name that is blank after trimming is ignored, and nothing is sent.
                if (name.length() > 0) {
                    rename(device, name);
                }
            }
        });
    }

    private void rename(final DeviceItem device, final String name) {
        DeviceCommands.requestWithName(device, name, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                // The local name changes only after the speaker accepts it.
                device.Name = name;
                // Forwards this page's extras to the success page.
                startActivity(new Intent(AliasSettingActivity.this, AliasSuccessActivity.class).putExtras(getIntent()));
                // The caller reads its next step from the result's extras; none means no voice assistant.
                setResult(2, new Intent());
                // The result is set before finish, so the caller receives code 2.
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the page stays open with the entered name.
                WAApplication.instance.showMessage(AliasSettingActivity.this, true, SkinResource.getString("adddevice_Fail"));
            }
        });
    }
}
