package com.garbelix.sdk.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbelix.sdk.R;

/**
 * The store the game was distributed through, opened at the game's page: in the store's app when
 * one is installed, else at its web page.
 */
public class GPCDistributorAppStore {
    private final String name;
    private final String bundleId;
    private final String webUrl;

    public GPCDistributorAppStore(String name, String bundleId, String webUrl) {
        this.name = name;
        this.bundleId = bundleId;
        this.webUrl = webUrl;
    }

    public void openStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bundleId));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks first; OK opens the store. Cancel, back or a touch outside answers onCancel.
     */
    public void openStoreWithConfirmation(final Context context, final AppRatingConfirmationListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.gpc_app_rating_confirmation, name))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    openStore(context);
                    listener.onOK();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }

    public interface AppRatingConfirmationListener {
        void onOK();

        void onCancel();
    }
}
