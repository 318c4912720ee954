/*
 * Wraps one BaseModel and decides, by its concrete type, how it is shown and what opening it does.
 * getName, getDescription and getIcon feed the result lists. launch starts the matching intent,
 * flips a toggle or opens a web search, then records the model's id in the history through
 * DataHandler. Toggle state is read and written through a new TogglesHandler on each call, keyed
 * by the model's settingName.
 */
package com.welrovan.smart.android.search.result;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.search.model.AppModel;
import com.welrovan.smart.android.search.model.BaseModel;
import com.welrovan.smart.android.search.model.ContactsModel;
import com.welrovan.smart.android.search.model.PhoneModel;
import com.welrovan.smart.android.search.model.SearchModel;
import com.welrovan.smart.android.search.model.SettingsModel;
import com.welrovan.smart.android.search.model.TogglesModel;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.search.utils.TogglesHandler;
import com.welrovan.smart.android.theme.BrowserActivity;

/**
 * A model as the result lists show and launch it.
 */
public class Result {
    public final BaseModel model;

    public Result(BaseModel model) {
        this.model = model;
    }

    public String getName() {
        if (model instanceof SearchModel) {
            // The web entries read as "<query> on Web", "<query> on Google"...
            return ((SearchModel) model).query + model.name;
        }
        return model.name;
    }

    /**
     * Second line under the name, or null for none.
     */
    public String getDescription(Context context) {
        if (model instanceof ContactsModel) {
            return ((ContactsModel) model).phone;
        } else if (model instanceof PhoneModel) {
            return context.getString(R.string.search_result_call);
        } else if (model instanceof SettingsModel) {
            return context.getString(R.string.search_result_setting);
        } else if (model instanceof TogglesModel) {
            // The state is read when the description is asked for, so the line shows the switch as
            // it is now, not as it was at load time.
            return context.getString(getToggleState(context) ? R.string.search_result_toggle_on : R.string.search_result_toggle_off);
        }
        // Apps and web searches reach this line and show no second line.
        return null;
    }

    public Drawable getIcon(Context context) {
        if (model instanceof AppModel) {
            PackageManager manager = context.getPackageManager();
            try {
                // Throws when the component can no longer be found; the default activity icon is
                // shown then.
                return manager.getActivityIcon(((AppModel) model).getComponentName());
            } catch (PackageManager.NameNotFoundException e) {
                return manager.getDefaultActivityIcon();
            }
        } else if (model instanceof ContactsModel || model instanceof PhoneModel) {
            return context.getDrawable(android.R.drawable.sym_action_call);
        } else if (model instanceof SettingsModel) {
            return context.getDrawable(android.R.drawable.ic_menu_preferences);
        } else if (model instanceof TogglesModel) {
            return context.getDrawable(android.R.drawable.ic_menu_manage);
        }
        // SearchModel, the one model type not caught above, gets the search icon.
        return context.getDrawable(android.R.drawable.ic_menu_search);
    }

    /**
     * Opens the result and records it in the search history.
     */
    public void launch(Launcher launcher) {
        if (model instanceof AppModel) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(((AppModel) model).getComponentName());
            // NEW_TASK starts the app in its own task rather than the launcher's;
            // RESET_TASK_IF_NEEDED lets an existing task be brought forward as on a normal launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Utilities.startActivitySafely(launcher, intent);
        } else if (model instanceof ContactsModel) {
            ContactsModel contact = (ContactsModel) model;
            // Combines the row id with the lookup key, so the contact can still be found if its id
            // changes.
            Uri uri = ContactsContract.Contacts.getLookupUri(contact.contactId, contact.lookupKey);
            Utilities.startActivitySafely(launcher, new Intent(Intent.ACTION_VIEW, uri));
        } else if (model instanceof PhoneModel) {
            // Uri.encode escapes characters such as '#' so they stay part of the number.
            Uri uri = Uri.parse("tel:" + Uri.encode(((PhoneModel) model).phone));
            Utilities.startActivitySafely(launcher, new Intent(Intent.ACTION_DIAL, uri));
        } else if (model instanceof SettingsModel) {
            Utilities.startActivitySafely(launcher, new Intent(((SettingsModel) model).settingName));
        } else if (model instanceof TogglesModel) {
            // Flips the switch from its current state; e.g. Wi-Fi that is on gets turned off.
            setToggleState(launcher, !getToggleState(launcher));
        } else if (model instanceof SearchModel) {
            SearchModel search = (SearchModel) model;
            if ("cmm:".equals(search.url)) {
                BrowserActivity.openKeyword(launcher, search.query);
            } else {
                Uri uri = Uri.parse(search.url + Uri.encode(search.query));
                Utilities.startActivitySafely(launcher, new Intent(Intent.ACTION_VIEW, uri));
            }
        }
        DataHandler.get(launcher).addToHistory(model.id);
    }

    /**
     * Valid only for a TogglesModel; the cast throws for any other type.
     */
    private boolean getToggleState(Context context) {
        TogglesHandler handler = new TogglesHandler(context);
        switch (((TogglesModel) model).settingName) {
            case "wifi":
                return handler.getWifiState();
            case "bluetooth":
                return handler.getBluetoothState();
            case "rotation":
                return handler.getAutorotationState();
            // Reached for "silent", the one toggle name not matched above; any ringer mode other
            // than normal, vibrate included, counts as on.
            default:
                return handler.getSoundMode() != AudioManager.RINGER_MODE_NORMAL;
        }
    }

    private void setToggleState(Context context, boolean state) {
        TogglesHandler handler = new TogglesHandler(context);
        switch (((TogglesModel) model).settingName) {
            case "wifi":
                handler.setWifiState(state);
                break;
            case "bluetooth":
                handler.setBluetoothState(state);
                break;
            case "rotation":
                handler.setAutorotationState(state);
                break;
            default:
                // Switching silent off always restores normal ringing, so a device that was on
                // vibrate comes back to normal.
                handler.setSoundMode(state ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
                break;
        }
    }
}
