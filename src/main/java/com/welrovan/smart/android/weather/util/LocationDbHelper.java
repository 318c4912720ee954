/*
 * Searches a bundled city database and ranks the matches for a typed query. On first use,
 * openDatabase unpacks the database from a zipped asset into the app's database directory and then
 * opens it read-only. searchCity matches the constraint against the name and cnt columns and
 * builds City objects with their coordinates. It then reorders the list with CityComparator, which
 * ranks by where the query appears in the name. A static map from English country names to
 * three-letter codes is filled once when the class loads.
 */
package com.welrovan.smart.android.weather.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.welrovan.smart.android.weather.util.DatabaseUtils.City;
import com.welrovan.smart.android.weather.util.DatabaseUtils.Coord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocationDbHelper {

    private static final String DB_NAME = "locations.db";
    private static final String DB_ZIP_NAME = "locations.db.zip";
    /**
     * Lookups must match a key exactly, including case, accents and punctuation. Two keys can
     * share a code, since Gambia and Gambia, The both map to GMB, so the map can't be reversed
     * into unique names.
     */
    public static HashMap<String, String> countries = new HashMap<>();

    static {
        countries.put("Afghanistan", "AFG");
        countries.put("Albania", "ALB");
        countries.put("Algeria", "DZA");
        countries.put("Andorra", "AND");
        countries.put("Angola", "AGO");
        countries.put("Argentina", "ARG");
        countries.put("Armenia", "ARM");
        countries.put("Aruba", "ABW");
        countries.put("Australia", "AUS");
        countries.put("Austria", "AUT");
        countries.put("Azerbaijan", "AZE");
        countries.put("Bahamas", "BHS");
        countries.put("Bahrain", "BHR");
        countries.put("Bangladesh", "BGD");
        countries.put("Barbados", "BRB");
        countries.put("Belarus", "BLR");
        countries.put("Belgium", "BEL");
        countries.put("Belize", "BLZ");
        countries.put("Benin", "BEN");
        countries.put("Bermuda", "BMU");
        countries.put("Bhutan", "BTN");
        countries.put("Bolivia", "BOL");
        countries.put("Bosnia and Herzegovina", "BIH");
        countries.put("Botswana", "BWA");
        countries.put("Bouvet Island", "BVT");
        countries.put("Brazil", "BRA");
        countries.put("Brunei", "BRN");
        countries.put("Bulgaria", "BGR");
        countries.put("Burkina Faso", "BFA");
        countries.put("Burundi", "BDI");
        countries.put("Cabo Verde", "CPV");
        countries.put("Cambodia", "KHM");
        countries.put("Cameroon", "CMR");
        countries.put("Canada", "CAN");
        countries.put("Cayman Islands", "CYM");
        countries.put("Central African Republic", "CAF");
        countries.put("Chad", "TCD");
        countries.put("Chile", "CHL");
        countries.put("China", "CHN");
        countries.put("Christmas Island", "CXR");
        countries.put("Colombia", "COL");
        countries.put("Comoros", "COM");
        countries.put("Cook Islands", "COK");
        countries.put("Costa Rica", "CRI");
        countries.put("C\u00f4te d'Ivoire", "CIV");
        countries.put("Croatia", "HRV");
        countries.put("Cuba", "CUB");
        countries.put("Cura\u00e7ao", "CUW");
        countries.put("Cyprus", "CYP");
        countries.put("Czechia", "CZE");
        countries.put("Denmark", "DNK");
        countries.put("Djibouti", "DJI");
        countries.put("Dominica", "DMA");
        countries.put("Ecuador", "ECU");
        countries.put("Egypt", "EGY");
        countries.put("El Salvador", "SLV");
        countries.put("Equatorial Guinea", "GNQ");
        countries.put("Eritrea", "ERI");
        countries.put("Estonia", "EST");
        countries.put("Eswatini", "SWZ");
        countries.put("Ethiopia", "ETH");
        countries.put("Faroe Islands", "FRO");
        countries.put("Fiji", "FJI");
        countries.put("Finland", "FIN");
        countries.put("France", "FRA");
        countries.put("Gabon", "GAB");
        countries.put("Gambia", "GMB");
        countries.put("Gambia, The", "GMB");
        countries.put("Georgia", "GEO");
        countries.put("Germany", "DEU");
        countries.put("Ghana", "GHA");
        countries.put("Gibraltar", "GIB");
        countries.put("Greece", "GRC");
        countries.put("Greenland", "GRL");
        countries.put("Grenada", "GRD");
        countries.put("Guadeloupe", "GLP");
        countries.put("Guam", "GUM");
        countries.put("Guatemala", "GTM");
        countries.put("Guernsey", "GGY");
        countries.put("Guinea", "GIN");
        countries.put("Guinea-Bissau", "GNB");
        countries.put("Guyana", "GUY");
        countries.put("Haiti", "HTI");
        countries.put("Holy See", "VAT");
        countries.put("Honduras", "HND");
        countries.put("Hong Kong", "HKG");
        countries.put("Hungary", "HUN");
        countries.put("Iceland", "ISL");
        countries.put("India", "IND");
        countries.put("Indonesia", "IDN");
        countries.put("Iran", "IRN");
        countries.put("Iraq", "IRQ");
        countries.put("Ireland", "IRL");
        countries.put("Isle of Man", "IMN");
        countries.put("Israel", "ISR");
        countries.put("Italy", "ITA");
        countries.put("Jamaica", "JAM");
        countries.put("Japan", "JPN");
        countries.put("Jersey", "JEY");
        countries.put("Jordan", "JOR");
        countries.put("Kazakhstan", "KAZ");
        countries.put("Kenya", "KEN");
        countries.put("Kiribati", "KIR");
        countries.put("Korea (Democratic People's Republic of)", "PRK");
        countries.put("Korea, South", "KOR");
        countries.put("Kuwait", "KWT");
        countries.put("Kyrgyzstan", "KGZ");
        countries.put("Latvia", "LVA");
        countries.put("Lebanon", "LBN");
        countries.put("Lesotho", "LSO");
        countries.put("Liberia", "LBR");
        countries.put("Libya", "LBY");
        countries.put("Liechtenstein", "LIE");
        countries.put("Lithuania", "LTU");
        countries.put("Luxembourg", "LUX");
        countries.put("Macao", "MAC");
        countries.put("Macedonia", "MKD");
        countries.put("Madagascar", "MDG");
        countries.put("Malawi", "MWI");
        countries.put("Malaysia", "MYS");
        countries.put("Maldives", "MDV");
        countries.put("Mali", "MLI");
        countries.put("Malta", "MLT");
        countries.put("Marshall Islands", "MHL");
        countries.put("Martinique", "MTQ");
        countries.put("Mauritania", "MRT");
        countries.put("Mauritius", "MUS");
        countries.put("Mayotte", "MYT");
        countries.put("Mexico", "MEX");
        countries.put("Micronesia", "FSM");
        countries.put("Moldova", "MDA");
        countries.put("Monaco", "MCO");
        countries.put("Mongolia", "MNG");
        countries.put("Montenegro", "MNE");
        countries.put("Montserrat", "MSR");
        countries.put("Morocco", "MAR");
        countries.put("Mozambique", "MOZ");
        countries.put("Myanmar", "MMR");
        countries.put("Namibia", "NAM");
        countries.put("Nauru", "NRU");
        countries.put("Nepal", "NPL");
        countries.put("Netherlands", "NLD");
        countries.put("New Caledonia", "NCL");
        countries.put("New Zealand", "NZL");
        countries.put("Nicaragua", "NIC");
        countries.put("Niger", "NER");
        countries.put("Nigeria", "NGA");
        countries.put("Niue", "NIU");
        countries.put("Norfolk Island", "NFK");
        countries.put("Northern Mariana Islands", "MNP");
        countries.put("Norway", "NOR");
        countries.put("Oman", "OMN");
        countries.put("Pakistan", "PAK");
        countries.put("Palau", "PLW");
        countries.put("Palestine, State of", "PSE");
        countries.put("Panama", "PAN");
        countries.put("Papua New Guinea", "PNG");
        countries.put("Paraguay", "PRY");
        countries.put("Peru", "PER");
        countries.put("Philippines", "PHL");
        countries.put("Pitcairn", "PCN");
        countries.put("Poland", "POL");
        countries.put("Portugal", "PRT");
        countries.put("Puerto Rico", "PRI");
        countries.put("Qatar", "QAT");
        countries.put("R\u00e9union", "REU");
        countries.put("Romania", "ROU");
        countries.put("Russian Federation", "RUS");
        countries.put("Rwanda", "RWA");
        countries.put("Saint Kitts and Nevis", "KNA");
        countries.put("Saint Lucia", "LCA");
        countries.put("Samoa", "WSM");
        countries.put("San Marino", "SMR");
        countries.put("Sao Tome and Principe", "STP");
        countries.put("Saudi Arabia", "SAU");
        countries.put("Senegal", "SEN");
        countries.put("Serbia", "SRB");
        countries.put("Seychelles", "SYC");
        countries.put("Sierra Leone", "SLE");
        countries.put("Singapore", "SGP");
        countries.put("Sint Maarten (Dutch part)", "SXM");
        countries.put("Slovakia", "SVK");
        countries.put("Slovenia", "SVN");
        countries.put("Solomon Islands", "SLB");
        countries.put("Somalia", "SOM");
        countries.put("South Africa", "ZAF");
        countries.put("South Sudan", "SSD");
        countries.put("Spain", "ESP");
        countries.put("Sri Lanka", "LKA");
        countries.put("Sudan", "SDN");
        countries.put("Suriname", "SUR");
        countries.put("Svalbard and Jan Mayen", "SJM");
        countries.put("Sweden", "SWE");
        countries.put("Switzerland", "CHE");
        countries.put("Syrian Arab Republic", "SYR");
        countries.put("Taiwan", "TWN");
        countries.put("Tajikistan", "TJK");
        countries.put("Tanzania", "TZA");
        countries.put("Thailand", "THA");
        countries.put("Timor-Leste", "TLS");
        countries.put("Togo", "TGO");
        countries.put("Tokelau", "TKL");
        countries.put("Tonga", "TON");
        countries.put("Trinidad and Tobago", "TTO");
        countries.put("Tunisia", "TUN");
        countries.put("Turkey", "TUR");
        countries.put("Turkmenistan", "TKM");
        countries.put("Turks and Caicos Islands", "TCA");
        countries.put("Tuvalu", "TUV");
        countries.put("Uganda", "UGA");
        countries.put("Ukraine", "UKR");
        countries.put("United Arab Emirates", "ARE");
        countries.put("United Kingdom", "GBR");
        countries.put("United States", "USA");
        countries.put("Uruguay", "URY");
        countries.put("Uzbekistan", "UZB");
        countries.put("Vanuatu", "VUT");
        countries.put("Venezuela", "VEN");
        countries.put("Vietnam", "VNM");
        countries.put("Wallis and Futuna", "WLF");
        countries.put("Western Sahara", "ESH");
        countries.put("Yemen", "YEM");
        countries.put("Zambia", "ZMB");
        countries.put("Zimbabwe", "ZWE");
    }

    /**
     * Returns an empty list when nothing matches. The constraint is wrapped in % so it matches
     * anywhere in name or cnt. An empty constraint becomes %% and matches every row whose name or
     * cnt is non-null.
     */
    public static List<City> searchCity(Context context, String constraint) {
        List<City> cities = new ArrayList<>();
        // The first call also unpacks the zip asset, so it performs file I/O on the calling thread
        // before querying.
        SQLiteDatabase db = openDatabase(context, DB_NAME, DB_ZIP_NAME);
        String likeString = "%";
        likeString += constraint;
        likeString += "%";
        String query = "SELECT * FROM cities" +
                " WHERE name LIKE ? OR cnt LIKE ?" +
                " ORDER BY" +
                " CASE" +
                " WHEN name LIKE ? THEN 1" +
                " WHEN cnt LIKE ? THEN 2" +
                " ELSE 3" +
                " END";
        // The same pattern fills all four placeholders, two for the WHERE filter and two for the
        // CASE ranking. Name matches rank 1 and country-only matches rank 2. ELSE 3 can't occur,
        // because WHERE already requires one of the two.
        final String[] args = {likeString, likeString, likeString, likeString};
        Cursor cursor = db.rawQuery(query, args);
        // The count check makes an empty result skip the loop entirely, leaving the list empty.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    // Columns are read by position, so SELECT * must return them in the order id,
                    // cnt, name, lat, lon.
                    int id = cursor.getInt(0);
                    String cnt = cursor.getString(1);
                    String name = cursor.getString(2);
                    double lat = cursor.getDouble(3);
                    double lon = cursor.getDouble(4);
                    City item = new City();
                    item.setName(name);
                    item.setId(id);
                    Coord coord = new Coord();
                    coord.setLat(lat);
                    coord.setLon(lon);
                    item.setCoord(coord);
                    item.setCountry(cnt);
                    cities.add(item);
                } catch (Exception ignore) {
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed before its database. Each search opens and closes its own handle,
        // so no connection outlives the call.
        cursor.close();
        db.close();
        if (cities.size() > 1)
            Collections.sort(cities, new CityComparator(constraint));
        return cities;
    }

    /**
     * Returns a read-only handle that the caller must close. If the file is absent, it is first
     * unpacked from the zip asset. A copy failure surfaces as a RuntimeException wrapping the
     * IOException. An existing file is reused as it is, with no check against the asset.
     */
    public static SQLiteDatabase openDatabase(Context context, String dbName, String zipName) {
        // getDatabasePath resolves dbName inside the app's private database directory; it doesn't
        // create the file.
        File dbFile = context.getDatabasePath(dbName);
        if (!dbFile.exists()) {
            try {
                copyDatabase(context, dbFile, zipName);
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
        // Opened read-only, so this helper never writes to the file.
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Advances to the first entry and returns the same stream, positioned at that entry's data, or
     * null when the archive has no entries. Only the first entry is ever read; any later entries
     * are ignored.
     */
    public static ZipInputStream getFileFromZip(InputStream zipFile) throws IOException {
        ZipInputStream zis = new ZipInputStream(zipFile);
        ZipEntry ze = zis.getNextEntry();
        return ze != null ? zis : null;
    }

    /**
     * Unpacks the first entry of the named asset zip into databaseFile's directory, creating that
     * directory first when missing.
     */
    private static void copyDatabase(Context context, File databaseFile, String zipFile) throws IOException {
        File destPath = new File(databaseFile.getParentFile().getAbsolutePath());
        if (!destPath.exists())
            destPath.mkdirs();
        // Written to a temporary file that is renamed only once complete, so a failed or
        // interrupted copy never leaves a partial database under the final name.
        File tmpFile = new File(databaseFile.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(zipFile);
             OutputStream out = new FileOutputStream(tmpFile)) {
            ZipInputStream zipInputStream = getFileFromZip(in);
            // Copies in 1024-byte chunks until read no longer returns a positive count, which
            // marks the end of the entry.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = zipInputStream.read(buffer)) > 0)
                out.write(buffer, 0, read);
            out.flush();
            zipInputStream.close();
        }
        // Runs after try-with-resources has closed the output stream, so the renamed file holds
        // every written byte.
        tmpFile.renameTo(databaseFile);
    }

    /**
     * Orders cities by where the query first appears in the name, ignoring case as LIKE does,
     * then by name length, then alphabetically. A city that matched only by country sorts after
     * the name matches.
     */
    static class CityComparator implements Comparator<City> {

        private final String query;

        CityComparator(String query) {
            this.query = query;
        }

        @Override
        public int compare(City o1, City o2) {
            // Each name is scored by the index of the lowercased query in the lowercased name. A
            // name without it scores Integer.MAX_VALUE, so it sorts after every name match. With
            // query par, Paris scores 0, Sparta 1 and Lyon MAX_VALUE, giving Paris, Sparta, Lyon.
            // An empty query scores 0 everywhere, so only length and name decide.
            String city1 = o1.getName();
            String city2 = o2.getName();
            Integer firstIndexOf1 = city1.toLowerCase().indexOf(query.toLowerCase());
            Integer firstIndexOf2 = city2.toLowerCase().indexOf(query.toLowerCase());
            if (firstIndexOf1 < 0) firstIndexOf1 = Integer.MAX_VALUE;
            if (firstIndexOf2 < 0) firstIndexOf2 = Integer.MAX_VALUE;
            // Integer.compare is used from KitKat on, and boxed compareTo before it. Both give the
            // same sign without subtracting, so MAX_VALUE scores can't overflow.
            int c = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Integer.compare(firstIndexOf1, firstIndexOf2) : firstIndexOf1.compareTo(firstIndexOf2);
            if (c == 0) {
                Integer length1 = city1.length();
                Integer length2 = city2.length();
                // Ties on position fall to length: with query par, Paris (5) comes before
                // Parramatta (10). An equal length then falls to String.compareTo, which is
                // case-sensitive, unlike the scoring above.
                c = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Integer.compare(length1, length2) : length1.compareTo(length2);
                if (c == 0)
                    return city1.compareTo(city2);
            }
            return c;
        }
    }
}
