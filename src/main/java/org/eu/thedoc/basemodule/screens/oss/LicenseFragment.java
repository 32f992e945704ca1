/*
 * Screen that lists open-source licences read from an asset file. newInstance puts the file name
 * into the fragment arguments, and onViewCreated reads it back, sets the host's title and hands
 * the name to LicenseView, which does the loading. Each create method builds its helper on the
 * first call and returns that cached helper afterwards.
 */
package org.eu.thedoc.basemodule.screens.oss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import changelog.ChangelogDataSource;
import app.lifecycle.PendingChangesGuard;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;
import app.toast.ToastHelper;
import app.ui.base.BaseFragment;
import intents.IntentLauncher;

public class LicenseFragment extends BaseFragment {
    /**
     * Create the fragment through here, since onViewCreated expects the "args-file-name" argument
     * to be present.
     */
    public static LicenseFragment newInstance(String fileName) {
        Bundle args = new Bundle();
        args.putString("args-file-name", fileName);

        LicenseFragment fragment = new LicenseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IntentLauncher createResultDispatcher() {
        if (resultDispatcher == null) {
            resultDispatcher = IntentLauncher.getInstance()
                    .withActivity(getActivity());
        }
        return resultDispatcher;
    }

    @Override
    protected PendingChangesGuard createNavigationController() {
        if (navigationController == null) {
            navigationController =  PendingChangesGuard.getInstance();
        }
        return navigationController;
    }

    @Override
    protected ToastHelper createToastHelper() {
        if (toastHelper == null) {
            toastHelper = new ToastHelper(getContext());
        }
        return toastHelper;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.licenseFragment, container, false);
    }

    /**
     * The host activity must implement ChangelogDataSource, since the title is set through a cast
     * to it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ChangelogDataSource)getActivity()).setScreenTitle("Licenses");

        Bundle arguments = getArguments();
        String fileName = arguments.getString("args-file-name");

        // A blank name, such as "" or only spaces, shows a message instead of loading.
        if (!fileName.isBlank()) {
            LicenseView licenseView = view.findViewById(ViewIds.licenseView);
            licenseView.loadLicenses(fileName);
        } else {
            onMessage("License file doesn't exist");
        }
    }
}
