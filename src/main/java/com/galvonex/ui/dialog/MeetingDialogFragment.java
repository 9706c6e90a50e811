/*
 * Turns a Builder's settings into a DialogFragment. create() hands the builder to a new fragment
 * and fixes cancelability, and onCreateDialog later reads it to build an AlertDialog. Title, tip
 * and button texts are each held as a String or a string resource id and resolved only when the
 * dialog is built. The right and sure listeners receive the fragment itself.
 */
package com.galvonex.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The meeting's dialog: a title, an optional tip, and either left and right buttons (by default
 * Cancel and OK) or one sure button. Any button closes it; right and sure run their listener.
 */
public class MeetingDialogFragment extends DialogFragment {

    public static final String TAG = "MeetingDialogFragment";

    public enum ProcessType {
        DOUBLE, SINGLE
    }

    /**
     * Set only by Builder.create and read in onCreateDialog.
     */
    private Builder mBuilder;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Builder b = mBuilder;
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext()).setTitle(text(b.title));
        if (b.tip != null) {
            dialog.setMessage(text(b.tip));
        }
        // SINGLE shows only the sure button. DOUBLE, the default, shows left and right, and the
        // sure settings then go unused.
        if (b.processType == ProcessType.SINGLE) {
            dialog.setPositiveButton(text(b.sure), (d, which) -> click(b.onSure));
        } else {
            // With a null listener, AlertDialog still closes the dialog on click.
            dialog.setNegativeButton(text(b.left), null);
            dialog.setPositiveButton(text(b.right), (d, which) -> click(b.onRight));
        }
        return dialog.create();
    }

    private CharSequence text(Object text) {
        // An Integer is a resource id read through the fragment, so the fragment must be attached.
        // Anything else is cast, so a String passes through and null stays null.
        return text instanceof Integer ? getString((Integer) text) : (CharSequence) text;
    }

    private void click(Builder.OnClickListener listener) {
        // With no listener set, the click only closes the dialog.
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public static class Builder {

        public interface OnClickListener {
            void onClick(MeetingDialogFragment dialog);
        }

        private Object title;
        private Object tip;
        /**
         * By default sure and right read OK and left reads Cancel, as framework string ids.
         */
        private Object sure = android.R.string.ok;
        private Object left = android.R.string.cancel;
        private Object right = android.R.string.ok;
        private ProcessType processType = ProcessType.DOUBLE;
        private OnClickListener onSure;
        private OnClickListener onRight;
        /**
         * False by default, so create() leaves the dialog cancelable.
         */
        private boolean disableBack;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setTip(int tip) {
            this.tip = tip;
            return this;
        }

        public Builder setProcessType(ProcessType processType) {
            this.processType = processType;
            return this;
        }

        public Builder setSure(int sure) {
            this.sure = sure;
            return this;
        }

        public Builder setOnSureClickListener(OnClickListener onSure) {
            this.onSure = onSure;
            return this;
        }

        public Builder setLeft(int left) {
            this.left = left;
            return this;
        }

        public Builder setRight(int right) {
            this.right = right;
            return this;
        }

        public Builder setOnRightClickListener(OnClickListener onRight) {
            this.onRight = onRight;
            return this;
        }

        /**
         * Back (and a touch outside) no longer closes the dialog.
         */
        public Builder setDisableBack(boolean disableBack) {
            this.disableBack = disableBack;
            return this;
        }

        public MeetingDialogFragment create() {
            MeetingDialogFragment fragment = new MeetingDialogFragment();
            fragment.mBuilder = this;
            // The fragment holds this builder itself, so later builder changes still reach
            // onCreateDialog, but cancelability is fixed here.
            fragment.setCancelable(!disableBack);
            return fragment;
        }
    }
}
