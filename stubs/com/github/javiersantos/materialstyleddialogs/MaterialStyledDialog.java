// Stands in for MaterialStyledDialogs' MaterialStyledDialog (com.github.javiersantos:MaterialStyledDialogs),
// which no reachable registry serves. Only the Builder members the app calls; the dialog itself is a
// material-dialogs MaterialDialog (0.9.6.0): the header drawable becomes its icon, the header colour its
// title colour; the animations are not drawn.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            builder.negativeText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        public Builder setHeaderDrawable(Integer drawableRes) {
            builder.iconRes(drawableRes);
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            builder.titleColorRes(colorRes);
            return this;
        }

        /**
         * The style, animation and scroll settings here are ignored, whereas MaterialStyledDialogs
         * lays out, animates and scrolls its header and text by them.
         */
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder withIconAnimation(Boolean animate) {
            return this;
        }

        public Builder withDialogAnimation(Boolean animate) {
            return this;
        }

        public Builder setScrollable(Boolean scrollable, Integer maxLines) {
            return this;
        }

        public MaterialDialog show() {
            return builder.show();
        }
    }
}
