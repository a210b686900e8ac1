/*
 * Gives subclasses a bottom sheet dialog that, once shown, fills the screen height and opens
 * expanded.
 */
package nl.alvinor.socie.module.members;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet that opens expanded at the full height of the screen.
 */
public abstract class AbstractBottomSheetFullScreen extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet view is looked up on show, after the dialog's content exists. If it is not
        // found, nothing is changed.
        dialog.setOnShowListener(d -> {
            View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                // With skipCollapsed the sheet never rests at the peek height: dragging it down
                // from expanded passes over the collapsed state.
                BottomSheetBehavior.from(sheet).setSkipCollapsed(true);
            }
        });
        return dialog;
    }

    public void cancel() {
        dismiss();
    }
}
