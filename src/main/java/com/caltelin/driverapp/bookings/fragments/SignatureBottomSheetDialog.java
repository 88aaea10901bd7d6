/*
 * Shows a bottom sheet holding a SignatureView pad with Clear and Save buttons. fragmentCallback
 * comes from the two-argument constructor, or in onCreate from the parent fragment after a
 * recreation. onCreateDialog fixes the sheet at full height, and onCreateView inflates the pad and
 * wires the buttons. saveSignature needs both the callback and the pad, so it works only once the
 * view exists.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltelin.driverapp.common.utils.SignatureView;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet where the passenger signs with a finger. Save hands the drawing as PNG bytes to the
 * caller's SignatureView.FragmentCallback (which uploads it) and closes the sheet; Clear starts
 * over. The sheet does not drag, so strokes downwards draw instead of closing it.
 */
public class SignatureBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Required by saveSignature; filled by the constructor or, when that was lost, in onCreate.
     */
    private SignatureView.FragmentCallback fragmentCallback;
    /**
     * Assigned in onCreateView; the button lambdas read it at tap time, so they always reach the
     * pad of the current view.
     */
    private SignatureView signatureView;

    /**
     * Used by the fragment manager when it recreates the sheet; the signature then goes to the
     * fragment that showed the sheet (see onCreate).
     */
    public SignatureBottomSheetDialog() {
    }

    /**
     * The source names the flow that asks for the signature ("rideFlow"); the sheet works the
     * same for every flow, so it is not kept.
     */
    public SignatureBottomSheetDialog(String source, SignatureView.FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before onCreateDialog builds the dialog, so the style applies to it.
        setStyle(STYLE_NORMAL, R.style.SignatureBottomSheetDialogStyle);
        // A recreated sheet has lost its callback; it was shown with the child fragment manager
        // of the fragment that asked for the signature, so that fragment takes it.
        if (fragmentCallback == null && getParentFragment() instanceof SignatureView.FragmentCallback) {
            fragmentCallback = (SignatureView.FragmentCallback) getParentFragment();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getBehavior().setDraggable(false);
        // Skipping the collapsed state together with STATE_EXPANDED opens the sheet straight at
        // full height, with the whole pad visible.
        dialog.getBehavior().setSkipCollapsed(true);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_signature_bottom_sheet, container, false);
        signatureView = view.findViewById(R.id.signature_view);
        view.findViewById(R.id.btn_clear_signature).setOnClickListener(v -> signatureView.clear());
        view.findViewById(R.id.btn_save_signature).setOnClickListener(v -> saveSignature());
        return view;
    }

    /**
     * An empty pad is not sent; the passenger is asked to sign first.
     */
    void saveSignature() {
        if (signatureView.isEmpty()) {
            Toast.makeText(requireContext(), R.string.signature_sheet_sign_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // Hands over the bytes before dismiss(), so the callback runs while this sheet is still
        // open.
        fragmentCallback.uploadSignature(signatureView.getSignatureBytes());
        dismiss();
    }
}
