/*
 * Lets the user pick an action for each gesture row and toggle gesture feedback and the
 * device-admin lock permission. Row IDs map to stored actions through setAction and getAction. The
 * labels in shortcuts serve both as row summaries and as dialog choices, so index 1, the lock
 * action, is relabelled whenever admin status changes. Picking the lock action without admin opens
 * an admin request; the waiting row is kept in mPendingLayout and finished in onActivityResult.
 * lockActionRow tracks the row holding the lock action, so turning admin off can reset that row to
 * action 0.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LauncherAction;
import com.welrovan.smart.android.wizard.CustomToast;

public class GestureFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Dialog labels indexed by action number. Index 1 swaps between the lock label and the
     * permission-needed label, and setSummary reads from this array, so a relabel shows up in any
     * summary set afterwards.
     */
    private String[] shortcuts;
    /**
     * The device-admin row, hidden while admin is not active and shown again once admin is
     * granted.
     */
    private View deviceAdmin;
    /**
     * Row whose stored action is 1, or null; kept in step by the dialog, the admin result and the
     * admin-off switch.
     */
    private LinearLayout lockActionRow;
    /**
     * Row that asked for the lock action before admin was granted; set only after the admin
     * request starts and read in onActivityResult.
     */
    private LinearLayout mPendingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shortcuts = getResources().getStringArray(R.array.action_gestures);
        deviceAdmin = view.findViewById(R.id.lin_gesture_dm);

        // Without admin, the lock choice is relabelled and the admin switch row is hidden, so that
        // row only appears when there is something to turn off.
        if (!LauncherAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[1] = getActivity().getString(R.string.gesture_action_lock_perm);
            deviceAdmin.setVisibility(View.GONE);
        }

        final View overlay = view.findViewById(R.id.gesture_overlay);

        view.findViewById(R.id.lin_gesture_feedback).setOnClickListener(this);
        view.findViewById(R.id.lin_gesture_dm).setOnClickListener(this);
        Switch tempSwitch = (Switch) view.findViewById(R.id.sw_gesture_feedback);
        // The listener is cleared before setChecked so restoring the saved value neither writes it
        // back nor runs an earlier handler; the overlay is then matched to the value by hand.
        tempSwitch.setOnCheckedChangeListener(null);
        boolean enabled = AppSettings.get().isGestureFeedback();
        tempSwitch.setChecked(enabled);
        // The overlay shows while feedback is off, e.g. a saved false gives VISIBLE.
        overlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
        tempSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.get().setGestureFeedback(isChecked);
            overlay.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });

        tempSwitch = (Switch) view.findViewById(R.id.sw_gesture_dm);
        tempSwitch.setOnCheckedChangeListener(null);
        // Only turning the switch off is handled; turning it on does nothing here, since admin is
        // granted through the dialog path. Changes apply only if deactivation reports success.
        tempSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                if (LauncherAction.setDeviceAdminDeactivated(getActivity())) {
                    deviceAdmin.setVisibility(View.GONE);
                    shortcuts[1] = getActivity().getString(R.string.gesture_action_lock_perm);
                    if (lockActionRow != null) {
                        // lockActionRow is the last row given action 1. It falls back to action 0
                        // because the lock action can no longer run.
                        setAction(lockActionRow.getId(), 0);
                        setSummary(lockActionRow, 0);
                    }
                }
            }
        });

        LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.lin_gesture_items);
        View child;
        // Only LinearLayout children are treated as gesture rows; each gets the label of its
        // stored action and this fragment as its click handler.
        for (int i = 0; i < topLayout.getChildCount(); i++) {
            child = topLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                int action = getAction(child.getId());
                if (action == 1) {
                    lockActionRow = (LinearLayout) child;
                }
                setSummary((LinearLayout) child, action);
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.setting_title_gestures);
    }

    @Override
    public void onClick(View v) {

        // The feedback and admin rows toggle their own switch, which fires the switch listeners
        // above, so a row click and a switch tap share one code path.
        if (v.getId() == R.id.lin_gesture_feedback) {
            Switch tempSwitch = (Switch) v.findViewById(R.id.sw_gesture_feedback);
            tempSwitch.toggle();
            return;
        } else if (v.getId() == R.id.lin_gesture_dm) {
            Switch tempSwitch = (Switch) v.findViewById(R.id.sw_gesture_dm);
            tempSwitch.toggle();
            return;
        } else if (v instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) v;
            showActionDialog(layout, getAction(v.getId()));
        }
    }

    private void showActionDialog(LinearLayout layout, int action) {
        // Clears any row left from an earlier admin request, so a later grant cannot assign the
        // lock action to the wrong row.
        mPendingLayout = null;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_gesture_action)
                .setSingleChoiceItems(shortcuts, action, (dialog, which) -> {
                    // Choosing the lock action without admin saves nothing; it asks for admin
                    // instead, and the row is finished in onActivityResult if admin is granted.
                    if (which == 1 && !LauncherAction.isDeviceAdminEnabled(getActivity())) {
                        showDMAlert(layout);
                    } else {
                        setAction(layout.getId(), which);
                        setSummary(layout, which);
                        // The remembered row follows the lock action, so that admin off resets
                        // the row holding it.
                        if (which == 1) {
                            lockActionRow = layout;
                        } else if (layout == lockActionRow) {
                            lockActionRow = null;
                        }
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private void showDMAlert(final LinearLayout layout) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_dm_alert_title)
                .setMessage(getActivity().getString(R.string.pref_dm_alert_message))
                .setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                    getActivity().getString(R.string.pref_dm_explanation));
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                    new ComponentName(getActivity(), DeviceAdminReceiver.class));
                            // Request code 12 is the value onActivityResult checks for.
                            startActivityForResult(intent, 12);

                            new CustomToast.Builder(getActivity()).setMessage(R.string.toast_device_admin_required).center().show();

                            // Set after the request starts, so if launching throws, neither the
                            // toast nor the pending row is set.
                            mPendingLayout = layout;
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            // Admin status is read again rather than relying on resultCode; if admin is still off,
            // the pending row keeps its old action.
            if (LauncherAction.isDeviceAdminEnabled(getActivity())) {
                shortcuts[1] = getActivity().getString(R.string.gesture_action_lock);
                deviceAdmin.setVisibility(View.VISIBLE);
                if (mPendingLayout != null) {
                    setAction(mPendingLayout.getId(), 1);
                    setSummary(mPendingLayout, 1);
                    lockActionRow = mPendingLayout;
                }
            }
        }
    }

    /**
     * Writes the label for action into the second child of the row's second child, which must be a
     * TextView. A different row layout, or an action outside shortcuts, throws and is only logged.
     */
    public void setSummary(LinearLayout topLayout, int action) {
        try {
            ((TextView) ((LinearLayout) topLayout.getChildAt(1)).getChildAt(1)).setText(shortcuts[action]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores action for the gesture matching the row id; IDs not listed, such as the feedback row,
     * are ignored.
     */
    public static void setAction(int id, int action) {
        if (id == R.id.lin_gesture_double_tap) {
            AppSettings.get().setGestureDoubleTap(action);
        } else if (id == R.id.lin_gesture_up) {
            AppSettings.get().setGestureSwipeUp(action);
        } else if (id == R.id.lin_gesture_up2) {
            AppSettings.get().setGestureSwipeUp2(action);
        } else if (id == R.id.lin_gesture_down) {
            AppSettings.get().setGestureSwipeDown(action);
        } else if (id == R.id.lin_gesture_down2) {
            AppSettings.get().setGestureSwipeDown2(action);
        } else if (id == R.id.lin_gesture_pinch) {
            AppSettings.get().setGesturePinch(action);
        } else if (id == R.id.lin_gesture_unpinch) {
            AppSettings.get().setGestureUnpinch(action);
        }
    }

    /**
     * Reads the stored action for the row id and returns 0 for any other ID, so an unknown row
     * shows and preselects the first label.
     */
    public static int getAction(int id) {
        if (id == R.id.lin_gesture_double_tap) {
            return AppSettings.get().getGestureDoubleTap();
        } else if (id == R.id.lin_gesture_up) {
            return AppSettings.get().getGestureSwipeUp();
        } else if (id == R.id.lin_gesture_up2) {
            return AppSettings.get().getGestureSwipeUp2();
        } else if (id == R.id.lin_gesture_down) {
            return AppSettings.get().getGestureSwipeDown();
        } else if (id == R.id.lin_gesture_down2) {
            return AppSettings.get().getGestureSwipeDown2();
        } else if (id == R.id.lin_gesture_pinch) {
            return AppSettings.get().getGesturePinch();
        } else if (id == R.id.lin_gesture_unpinch) {
            return AppSettings.get().getGestureUnpinch();
        }
        return 0;
    }
}
