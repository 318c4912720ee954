/*
 * Reads a theme package's lockscreen XML into lookup tables and serves them with caller-supplied
 * fallbacks. The tables map logical names to the package's drawable resource names and colors, and
 * the XML also names two fonts. loadAndGetLockPack is the entry point: on a cache miss it builds a
 * LockPack, whose constructor resolves the package's Resources and then calls load to fill the
 * tables. The static cache keeps only the last requested package, since a miss clears it first.
 * Every lookup swallows errors and returns null or the given default.
 */
package com.welrovan.smart.android.diy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.gallery3d.common.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LockPack{

    private Resources mResources;
    private String packageName;
    public static final String LOCKSCREEN = "lockscreen";
    /**
     * Holds at most one entry, because loadAndGetLockPack clears it before adding a new package.
     * Switching between packs therefore parses the XML again each time.
     */
    private static Map<String, LockPack> lockPacks = new HashMap<>();
    private final Map<String, String> mBitmapsMap = new HashMap<>();
    private final Map<String, String> mDrawableMaps = new HashMap<>();
    private final Map<String, Integer> mColorsMap = new HashMap<>();
    private Typeface mDateTypeface;
    private Typeface mTimeTypeface;
	/**
	 * When the package is not installed, mResources falls back to the caller's own resources and
	 * the tables stay empty, so every lookup returns its default. If load throws partway, the
	 * tables also stay empty, because load copies into them only at its end.
	 */
	private LockPack(Context context, String packageName) {
		mBitmapsMap.clear();
		this.packageName = packageName;
		try {
			mResources  = getResources(context , packageName);
		} catch (PackageManager.NameNotFoundException e) {
			mResources = context.getResources();
			return;
		}
		try {
			mDrawableMaps.clear();
			mBitmapsMap.clear();
			mColorsMap.clear();
			load(context, this, packageName);
		} catch (Exception e) {

		}
	}

	private static LockPack getLockPack(String packageName) {
	    return lockPacks.get(packageName);
    }

    public static LockPack loadAndGetLockPack(Context context, String packageName) {
		// An empty name returns null without touching the cache.
		if("".equals(packageName)) return null;
		if(!lockPacks.containsKey(packageName)) {
			lockPacks.clear();
			loadLockPack(context, packageName);
		}
		return getLockPack(packageName);
	}

    private static void loadLockPack(Context context, String packageName) {
        if("".equals(packageName)) {
            lockPacks.put("", null);
            return;
        }

        LockPack lockPack = new LockPack(context, packageName);
        lockPacks.put(packageName, lockPack);
    }
    
   private Resources getResources(Context c , String packageName) throws PackageManager.NameNotFoundException {

        return c.getPackageManager().getResourcesForApplication(packageName);
    }
    public Bitmap loadBitmap(String name) {
		try {
			// Returns null when the name has no bitmap tag in the XML, when the mapped resource
			// name does not exist in the pack, or when decoding fails.
			if (mBitmapsMap.containsKey(name))
				return getBitmap(mBitmapsMap.get(name));
		} catch (Exception e) {
		}
		return null;
	}

    /**
     * Falls back to defaultResID, a resource of the caller's own package, whenever the pack has no
     * usable drawable for dName.
     */
    public void setImageDrawable(ImageView imageview, String dName, int defaultResID) {
            Drawable drawable = loadDrawable(dName);
            if (drawable != null)
                imageview.setImageDrawable(drawable);
            else
                imageview.setImageResource(defaultResID);
    }
    
    public int getColor(String colorName, int defColor) {
    	// Only values that began with "#" were stored. A tag value such as "red" therefore gives
    	// back defColor, while "#FF0000" was stored as 0xFFFF0000.
    	if(mColorsMap.containsKey(colorName)) {
    		try {
    			return  mColorsMap.get(colorName);
    		}catch(Exception e) {
    		}
    	}
    	return defColor;
    }

    private Bitmap getBitmap(String iconName){
    	InputStream i = null;
        try {
            // The name is resolved as a drawable in the pack's own package; an id of 0 means not
            // found and yields null.
            int resourceId = mResources.getIdentifier(iconName, "drawable", packageName);
            if (0 != resourceId) {
	            i = mResources.openRawResource(resourceId);
	            return BitmapFactory.decodeStream(i);
            }
        } catch (Exception e) {
        }finally{
        // Closes the stream on both the success and the failure path.
        Utils.closeSilently(i);
        }
       return null;
    }

    private Drawable getDrawable(String iconName) {
        try{
            int resourceId = mResources.getIdentifier(iconName,"drawable", packageName);
            if (0 != resourceId) {
                return mResources.getDrawable(resourceId);
            }
        } catch (Exception e){
        }
        return null;
    }

    public Drawable loadDrawable(String name) {
            			if (mDrawableMaps.containsKey(name))
			return getDrawable(mDrawableMaps.get(name));
        return null;
    }

    /**
     * Fills the maps of lockPack from the package's lockscreen XML. A bad tag is skipped without
     * stopping the parse; a repeated name keeps the last value.
     */
    public static void load(Context c, LockPack lockPack, String packageName) throws Exception   {
		XmlPullParser parser;
		Map<String, String> bitmapPackResources = new HashMap<String, String>();
		Map<String, Integer> colorPackResources = new HashMap<>();
		Map<String, String> drawablePackResources = new HashMap<String, String>();
		String font = null;
		String date_font = null;
		parser = ThemeProvider.getXml(c, packageName, LOCKSCREEN);
		// A null parser, meaning no lockscreen XML, skips the loop and leaves every table and both
		// fonts unset.
		while (parser != null 
		&& parser.next() != XmlPullParser.END_DOCUMENT) {
			// Only start tags carry data; text, end tags and other events are skipped.
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = null;
			try {
				name = parser.getName();
				switch (name) {
				case "time":
					font = parser.getAttributeValue(null, "font");
					break;
				case "date":
					date_font = parser.getAttributeValue(null, "font");
					break;
				case "drawable":
					drawablePackResources.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
					break;
				case "bitmap":
					bitmapPackResources.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
					break;
				case "color":
					String name_color = parser.getAttributeValue(null, "name");
					String hexc =  parser.getAttributeValue(null, "value");
					// Values not starting with "#" are dropped; with that prefix parseColor takes
					// "#RRGGBB" or "#AARRGGBB".
					if(hexc.startsWith("#"))
						colorPackResources.put(name_color, Color.parseColor(hexc));
					break;
				}
			} catch (Exception e) {
			}
		}
		if(font != null)
		try {
			lockPack.mTimeTypeface = Typeface.createFromAsset(lockPack.mResources.getAssets(), font);
		} catch (Exception e){}
		
		if (date_font != null) {
		    // When both tags name the same file, for example font="clock.ttf" on each, only one
		    // Typeface is created and both fields share it.
		    if(font != null && date_font.equals(font))
		        lockPack.mDateTypeface = lockPack.mTimeTypeface;
		    else {
		        try {
                    lockPack.mDateTypeface = Typeface.createFromAsset(lockPack.mResources.getAssets(), date_font);
                } catch (Exception e) {
                }
		    }
		}
		// Entries were staged in local maps and are merged only here, so a parser error thrown
		// before this point adds nothing.
		lockPack.mDrawableMaps.putAll(drawablePackResources);
		lockPack.mColorsMap.putAll(colorPackResources);
		lockPack.mBitmapsMap.putAll(bitmapPackResources);
    }

    public Typeface getDateTypeface() {
        return mDateTypeface;
    }

    public Typeface getTimeTypeface() {
        return mTimeTypeface;
    }
}
