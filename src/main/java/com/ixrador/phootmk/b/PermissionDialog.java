/*
 * Shows a dialog with a caller-supplied message and two buttons, grant and cancel, whose taps are
 * forwarded to an optional listener. The message is stored at construction and applied in onCreate
 * after the layout is inflated. setListener can be called any time before a tap, since each click
 * reads the listener field only when it fires.
 */
package com.ixrador.phootmk.b;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrador.phootmk.R;

public class PermissionDialog extends Dialog {

    private TextView messageView, grantButton, cancelButton;
    private String message;
    private PermissionDialogListener listener;

    public PermissionDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.permission_message_dialog);
        messageView = findViewById(R.id.permissionmessage);
        grantButton = findViewById(R.id.grantpermissionclick);
        cancelButton = findViewById(R.id.cancel);

        // The text can only be set here, once the views from the inflated layout exist.
        messageView.setText(message);

        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) listener.onGrantClick();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) listener.onCancelClick();
            }
        });

    }

    public interface PermissionDialogListener {
        void onGrantClick();
        void onCancelClick();
    }
}
