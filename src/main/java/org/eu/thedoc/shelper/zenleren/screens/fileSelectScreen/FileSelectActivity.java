/*
 * Imports the file named by the launching intent's data URI, showing a progress dialog while the
 * import runs and closing the screen once it ends. onCreate builds the dialog, gets the import use
 * case and its presenter, and starts the import. The presenter is attached in onStart and detached
 * in onStop, so progress and result callbacks reach this screen only while it is visible. Both
 * result paths dismiss the dialog, show a message and finish.
 */
package org.eu.thedoc.shelper.zenleren.screens.fileSelectScreen;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import c8.FileImportPresenter;
import c8.FileImportUseCase;

import k7.BaseActivity;

import org.eu.thedoc.shelper.zenleren.R;

public class FileSelectActivity extends BaseActivity implements FileImportPresenter.FileImportView {

    Dialog progressDialog;
    ProgressBar progressBar;
    private ObjectAnimator progressAnimator;

    private FileImportPresenter presenter;
    private FileImportUseCase importUseCase;

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * An error of exactly "0 transactions" means nothing was read, so it is reported as an empty
     * file; any other text is shown as it is.
     */
    @Override
    public void onImportError(String fileName, String error) {
        progressDialog.dismiss();
        if (!error.equals("0 transactions")) {
            showMessage("Error. " + error);
        } else {
            showMessage("Error. File is empty.");
        }
        finish();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public FrameLayout getSnackbarView() {
        return null;
    }

    @Override
    public void onImportSuccess(String fileName, long rowsCount) {
        progressDialog.dismiss();
        showMessage("Imported " + rowsCount + " values from file: " + fileName);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSetup.initialize();

        importUseCase = getAppComponent().fileImport();
        presenter = importUseCase.presenter();

        // The dialog is built before the import starts so that showProgress always has a dialog to
        // show.
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progressbar);
        progressDialog.setTitle("Working on it ..");

        // A transparent background and full-width, content-height window make the dialog look like
        // a bare progress bar.
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.getWindow().setAttributes(layoutParams);


        progressBar = progressDialog.findViewById(R.id.progressBar);
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        progressAnimator.setDuration(5000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());

        // In indeterminate mode the bar shows ongoing motion instead of a measured amount.
        progressBar.setIndeterminate(true);
        progressDialog.setCancelable(true);

        Intent intent = getIntent();
        Uri intentData = intent.getData();

        // A NullPointerException while starting the import is reported as a missing file and ends
        // the screen.
        try {
            importUseCase.importFile(intentData);
        } catch (NullPointerException e) {
            e.printStackTrace();
            showMessage("File not found");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        progressDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.detach(this);
    }
}
