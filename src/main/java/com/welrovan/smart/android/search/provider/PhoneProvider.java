package com.welrovan.smart.android.search.provider;

import android.content.pm.PackageManager;

import com.welrovan.smart.android.search.model.BaseModel;
import com.welrovan.smart.android.search.model.PhoneModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Offers to dial a typed phone number, on devices that can make calls.
 */
public class PhoneProvider extends Provider<PhoneModel> {
    /**
     * An optional leading '+', then a digit, '*' or '#', then more of those or brackets, spaces,
     * dots and dashes; "+1 (555) 0100" matches, "555a" does not.
     */
    private static final Pattern PHONE = Pattern.compile("^[+]?[0-9*#][0-9*#() .-]*$");
    private boolean hasTelephony = false;

    @Override
    protected String getScheme() {
        return "phone://";
    }

    @Override
    protected List<PhoneModel> load() {
        hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return new ArrayList<>();
    }

    @Override
    public List<PhoneModel> getResults(String query) {
        ArrayList<PhoneModel> results = new ArrayList<>();
        // hasTelephony stays false until load has run; a one-character query never gets a dial
        // entry.
        if (hasTelephony && query.length() > 1 && PHONE.matcher(query).matches()) {
            results.add(createPhone(query));
        }
        return results;
    }

    @Override
    public BaseModel findById(String id) {
        return createPhone(id.substring(getScheme().length()));
    }

    private PhoneModel createPhone(String phone) {
        PhoneModel model = new PhoneModel();
        model.phone = phone;
        model.name = phone;
        model.id = "phone://" + phone;
        model.relevance = 20;
        return model;
    }
}
