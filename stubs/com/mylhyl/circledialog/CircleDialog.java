// Stand-in for com.mylhyl:circleDialog (served by no registry): the Builder calls that the app
// makes, showing a progress dialog with a text in a support DialogFragment.
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

public class CircleDialog {
    private static final String KEY_WIDTH = "width";
    private static final String KEY_PROGRESS_TEXT = "progress_text";
    private static final String KEY_PROGRESS_STYLE = "progress_style";

    public static class Builder {
        private float width;
        private String progressText;
        private int progressStyle;

        /** Part of the screen width, 0 to 1; 0 leaves the dialog's own width. */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setProgressText(String text) {
            this.progressText = text;
            return this;
        }

        /** As ProgressDialog: 0 a spinner, 1 a horizontal bar. */
        public Builder setProgressStyle(int style) {
            this.progressStyle = style;
            return this;
        }

        public DialogFragment show(FragmentManager manager) {
            Bundle args = new Bundle();
            args.putFloat(KEY_WIDTH, width);
            args.putString(KEY_PROGRESS_TEXT, progressText);
            args.putInt(KEY_PROGRESS_STYLE, progressStyle);
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            fragment.show(manager, "CircleDialog");
            return fragment;
        }
    }

    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(getArguments().getInt(KEY_PROGRESS_STYLE));
            dialog.setIndeterminate(true);
            dialog.setMessage(getArguments().getString(KEY_PROGRESS_TEXT));
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            float width = getArguments().getFloat(KEY_WIDTH);
            if (width > 0) {
                getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
