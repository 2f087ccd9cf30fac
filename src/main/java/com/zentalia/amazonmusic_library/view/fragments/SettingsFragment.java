/*
 * Shows account settings: an explicit-content block checkbox, the signed-in email, a back button
 * and a logout button. initView finds the views, initData attaches their click handlers, and
 * initListener sets the checkbox from the stored explicit flag and shows the email row only when
 * an email is stored. Tapping the checkbox asks AppSetup.navigator for a confirmation dialog whose
 * callbacks set the box, and logout is also handed to the navigator together with sourceType. An
 * adapter passed in through setAdapter is told to redraw when this fragment detaches.
 */
package com.zentalia.amazonmusic_library.view.fragments;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.callback.PresenterCallback;
import com.zentalia.amazonmusic_library.ui.BaseFragment;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.AppSetup;
import com.zentalia.amazonmusic_library.view.adapter.NodeAdapter;

public class SettingsFragment extends BaseFragment {

    private CheckBox explicitCheckBox;
    private RelativeLayout emailLayout;
    private TextView emailText;
    /**
     * Passed to the navigator's logout; it is 0 unless setSourceType is called first.
     */
    private int sourceType;
    private ImageView backButton;
    private TextView logoutButton;
    /**
     * Optional; onDetach calls notifyDataSetChanged on it only when it is set.
     */
    private NodeAdapter adapter;

    @SuppressLint("HandlerLeak")
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is unboxed only when arg1 is 200, so messages with any other arg1 may carry
            // any obj, including null.
            if (msg.arg1 == 200) {
                int success = (Integer) msg.obj;
                if (success == 1) {
                    CheckBox checkBox = explicitCheckBox;
                }
            }

        }
    };

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setAdapter(NodeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_set;
    }

    @Override
    protected void initView() {
        explicitCheckBox = rootView.findViewById(R.id.prime_explicit_cb);
        emailLayout = rootView.findViewById(R.id.v_item_email_rl);
        emailText = rootView.findViewById(R.id.prime_email_tv);
        backButton = rootView.findViewById(R.id.set_back_btn);
        logoutButton = rootView.findViewById(R.id.set_logout_btn);


    }

    @Override
    protected void initData() {
        explicitCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the box by the time this runs, so a checked box
                // means the user asked to block and an unchecked one means unblock.
                if (explicitCheckBox.isChecked()) {
                    if (AppSetup.navigator != null) {
                        // The two callbacks set the box to opposite states, so whichever one the
                        // navigator invokes decides what the box shows: onStarted keeps it checked
                        // and onFinished unchecks it again.
                        AppSetup.navigator.showConfirmDialog(getActivity(), getResources().getString(R.string.primemusic_primemusic_Block_Explicit_Songs), getResources().getString(R.string.primemusic_primemusic_Songs_with_explicit_language_will_be_blocked_on_this_device_)
                                , getResources().getString(R.string.primemusic_primemusic_Cancel), getResources().getString(R.string.primemusic_primemusic_Block), 1, new PresenterCallback() {
                                    @Override
                                    public void onStarted() {
                                        explicitCheckBox.setChecked(true);
                                    }

                                    @Override
                                    public void onFinished() {
                                        explicitCheckBox.setChecked(false);
                                    }
                                });
                    }
                } else {
                    // Mirrors the block branch with the states swapped: onStarted leaves the box
                    // unchecked and onFinished checks it again; with no navigator, the box simply
                    // keeps its toggled state and no dialog appears.
                    if (AppSetup.navigator != null) {
                        AppSetup.navigator.showConfirmDialog(getActivity(), getResources().getString(R.string.primemusic_primemusic_Unblock_Explicit_Songs), getResources().getString(R.string.primemusic_primemusic_Songs_with_explicit_language_are_blocked_on_this_device__Would_you_like_to_unblock_)
                                , getResources().getString(R.string.primemusic_primemusic_Cancel), getResources().getString(R.string.primemusic_primemusic_Unblock), 0, new PresenterCallback() {
                                    @Override
                                    public void onStarted() {
                                        explicitCheckBox.setChecked(false);
                                    }

                                    @Override
                                    public void onFinished() {
                                        explicitCheckBox.setChecked(true);
                                    }
                                });
                    }

                }
            }
        });

        explicitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pops the back stack while an activity is attached.
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a navigator, a logout tap does nothing.
                if (AppSetup.navigator != null) {
                    AppSetup.navigator.logout(getActivity(), sourceType);
                }

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("MYexplicit", "onDetach 执行了111");
        // Redraws the caller's list on leaving, so its rows are bound again after a setting such
        // as the explicit flag may have changed here.
        if (adapter != null) {
            Log.d("MYexplicit", "onDetach 执行了");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initListener() {
        // Any stored value other than 0 counts as blocking and checks the box.
        if (AmazonUtils.getExplicit(getActivity()) == 0) {
            explicitCheckBox.setChecked(false);
        } else {
            explicitCheckBox.setChecked(true);
        }
        // The email row is shown only for a non-empty stored email; null or "" clears the text and
        // hides the row.
        if (!TextUtils.isEmpty(AmazonUtils.getLoginEmail(getActivity()))) {
            emailText.setText(AmazonUtils.getLoginEmail(getActivity()));
            emailLayout.setVisibility(View.VISIBLE);
        } else {
            emailText.setText("");
            emailLayout.setVisibility(View.GONE);
        }
    }
}
