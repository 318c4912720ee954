/*
 * Builds a custom toast from an inflated layout and shows at most one toast from this class at a
 * time. A Builder sets the message, the optional icon, the position and the duration through
 * chained calls. Its show() passes the toast to a private CustomToast, which cancels the toast
 * last shown this way before showing the new one. The last toast is kept in a static field, so
 * every builder shares it.
 */
package com.welrovan.smart.android.wizard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.smart.android.R;

public class CustomToast {

    /**
     * Shared by all builders; it holds the most recent toast so the next show can cancel it.
     */
    private static Toast _toast;

    private CustomToast() {
    }

    private void show(Builder builder) {
        // Cancelling first removes the old toast at once instead of letting the new one wait
        // behind it.
        if (_toast != null)
            _toast.cancel();
        _toast = builder.toast;
        _toast.show();
    }

    public static class Builder {
        private final Toast toast;
        private final ImageView icon;
        private final TextView msg;
        private final View view;
        private final View divider;
        /**
         * Exists only to reach the private show; it holds no state of its own.
         */
        private final CustomToast custom = new CustomToast();

        public Builder(final Activity context) {
            toast = new Toast(context);
            // The views are looked up once here, and the setters only change them, so every setter
            // must run before show.
            view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            divider = view.findViewById(R.id.devider_toast);
            msg = view.findViewById(R.id.message_toast);
            icon = view.findViewById(R.id.icon_toast);
        }

        /**
         * Keeps the current gravity and y offset, adds horizontal fill and sets x to 0. For
         * example, TOP at (120, 300) becomes TOP|FILL_HORIZONTAL at (0, 300).
         */
        public Builder setFullWidth() {
            int gravity = toast.getGravity();
            int y = toast.getYOffset();
            toast.setGravity(gravity | Gravity.FILL_HORIZONTAL, 0, y);
            return this;
        }

        public Builder setDuration(int val) {
            toast.setDuration(val);
            return this;
        }

        public Builder setMessage(final int messageId) {
            msg.setText(messageId);
            return this;
        }

        public Builder setMessage(String text) {
            msg.setText(text);
            return this;
        }

        public Builder setIcon(final int drawableResId) {
            icon.setImageResource(drawableResId);
            // Showing an icon also shows the divider next to it.
            icon.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setIcon(final Bitmap bitmap) {
            icon.setImageBitmap(bitmap);
            icon.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setAnchor(final View anchor) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // A location of (0, 0) leaves the gravity unchanged, and only the y offset survives
            // the setFullWidth call below.
            if (location[0] > 0 || location[1] > 0) {
                toast.setGravity(Gravity.TOP, location[0], location[1]);
            }
            setFullWidth();
            return this;
        }

        public Builder center() {
            // Leaves the duration as it is, unlike setTop and setBottom.
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
            return this;
        }

        public Builder setAnchor(final int[] anchor) {
            if (anchor[0] > 0 || anchor[1] > 0) {
                toast.setGravity(Gravity.TOP, anchor[0], anchor[1]);
                // The long duration only applies when the anchor is used.
                setDuration(Toast.LENGTH_LONG);
            }
            setFullWidth();
            return this;
        }

        public Builder setTop() {
            // Places the toast 100 pixels below the top edge and switches to the long duration.
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 100);
            setDuration(Toast.LENGTH_LONG);
            return this;
        }

        public Builder setBottom() {
            // The offset is measured from the bottom edge, so this negative value moves the toast
            // in the opposite direction from a positive one.
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, -100);
            setDuration(Toast.LENGTH_LONG);
            return this;
        }

        public void show() {
            custom.show(this);
        }

    }
}
