/*
 * Full-screen gallery that receives a start page and a list of image URIs as arguments, with the
 * list stored as a Gson JSON string. onCreateView builds a GalleryView presenter on the activity's
 * shared views and onViewCreated fills it with the items. onStart binds the presenter and onStop
 * unbinds it. The options menu is rebuilt on each page change and hides delete and edit for
 * network URLs. Deleting asks for confirmation, deletes on the background executor and reports
 * back on the main executor; back navigation first clears an active search.
 */
package org.eu.thedoc.gallery.screens;

import org.eu.thedoc.shelper.zenleren.R;

import logging.Log2;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.base.BaseFragment;
import app.files.ClipboardUtils;
import app.files.FileType;
import app.files.FileUtils;
import changelog.ChangelogDataSource;
import imaging.ImageLoaderProvider;
import intents.IntentLauncher;
import app.lifecycle.PendingChangesGuard;
import ui.navigation.FragmentNavigator;
import resources.IdResources;
import resources.MenuResources;
import resources.StringResources;
import app.toast.ToastHelper;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class GalleryFragment extends BaseFragment implements GalleryPresenter.GalleryCallback {

    private GalleryPresenter presenter;

    /**
     * Argument keys: the URI list goes under "args-uri" as a JSON string and the start page under
     * "args-start-page" as an int.
     */
    private static final String FRAGMENT_ARGS_URL   = "args-uri";
    private static final String FRAGMENT_ARGS_START = "args-start-page";

    /**
     * Reverses the encoding done in newInstance; TypeToken supplies the generic List<String> type
     * that Gson cannot take from a raw class. A null list is encoded as "null" and decodes back to
     * null.
     */
    private List<String> getUriList() {
        String json = getArguments().getString(FRAGMENT_ARGS_URL);
        Type type = new TypeToken<List<String>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * For example, newInstance(2, [a, b, c]) opens on c, because positions are zero-based.
     */
    public static GalleryFragment newInstance(int startPage, List<String> uri) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_ARGS_START, startPage);
        bundle.putString(FRAGMENT_ARGS_URL, new Gson().toJson(uri));
        Log2.debug("uri %s", uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, which means the first page.
     */
    private int getStartPage() {
        return getArguments().getInt(FRAGMENT_ARGS_START);
    }


    /**
     * Each create method builds its helper once and caches it in the base-class field, so later
     * calls reuse the same instance.
     */
    @Override
    protected ToastHelper createToastHelper() {
        if (toastHelper == null)
            toastHelper = new ToastHelper(getContext());
        return toastHelper;
    }

    @Override
    protected IntentLauncher createResultDispatcher() {
        if (resultDispatcher == null) {
            resultDispatcher = IntentLauncher
                    .getInstance()
                    .withActivity(getActivity());
        }
        return resultDispatcher;
    }

    @Override
    protected PendingChangesGuard createNavigationController() {
        if (navigationController == null) {
            navigationController = PendingChangesGuard
                    .getInstance();
        }
        return navigationController;
    }

    /**
     * After the message is shown, ImageLoaderProvider.invalidate is called for this context.
     */
    private void showDeleteSuccess() {
        showInfo(getString(R.string.permission_request_delete_success));
        ImageLoaderProvider.invalidate(getContext());
    }

    /**
     * The file name is wrapped in the galleryFileName string before it is put into the failure
     * message.
     */
    private void showDeleteError(String filename) {
        showInfo(String.format(
                getString(R.string.permission_request_delete_failed),
                getString(StringResources.galleryFileName, filename)
        ));
    }

    /**
     * Runs on the background executor. A URI that FileUtils cannot turn into a DocumentFile counts
     * as a failure, the same as delete() returning false. Both outcomes are posted to the main
     * executor before they touch the UI.
     */
    private void deleteFile(String url, String filename) {
        DocumentFile file = FileUtils.toDocumentFile(getContext(), Uri.parse(url));
        if (file != null && file.delete()) {
            Log2.debug("> deleted file: %s", url);
            mainExecutor.execute(this::showDeleteSuccess);
        } else {
            mainExecutor.execute(() -> showDeleteError(filename));
        }
    }

    /**
     * Positive-button handler that moves the file I/O off the UI thread; dialog and which are
     * there only to match the click listener's signature.
     */
    private void onDeleteConfirmed(String url, String filename, DialogInterface dialog, int which) {
        backgroundExecutor.execute(() -> deleteFile(url, filename));
    }

    /**
     * Any message from the base class also clears the presenter's busy state.
     */
    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        presenter.setBusy(false);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onQueryChanged(String query) {
    }

    /**
     * Back press with an active search clears it and stays on the screen; the next press exits.
     * For example, with query "cat" the first call sets the query to "", which also collapses the
     * search view, and returns false; the second call returns true.
     */
    @Override
    public boolean allowsExit() {
        String query = presenter.getQuery();
        if (!query.isEmpty()) {
            // reset when any query is added
            presenter.setQuery("");
            return false;
        }
        // no query, we can exit
        return true;
    }

    /**
     * Invalidating makes onCreateMenu run again, so delete and edit visibility follow the URL of
     * the newly selected page.
     */
    @Override
    public void onPageSelected(int position) {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(MenuResources.menuGallery, menu);
        MenuItem delete = menu.findItem(IdResources.galleryMenuDelete);
        MenuItem editor = menu.findItem(IdResources.galleryMenuEdit);
        // URLUtil.isNetworkUrl is true for http and https URLs, which hides both items; a content
        // or file URI keeps them visible.
        String currentUrl = presenter.getCurrentUrl();
        // url from the web
        boolean isNetworkFile = currentUrl != null && URLUtil.isNetworkUrl(currentUrl);
        boolean visible = !isNetworkFile;

        // show removing of file only on local storage
        delete.setVisible(visible);

        // show edit only on local storage
        editor.setVisible(visible);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The activity must implement ChangelogDataSource, or this cast throws ClassCastException;
        // the presenter reaches the activity's search view, refresh layout and toolbar state
        // through it.
        presenter = new GalleryView(
                inflater, container, (ChangelogDataSource) getActivity()
        );
        presenter.attachFragmentManager(getChildFragmentManager());
        presenter.setTitle(getString(StringResources.titleGallery));
        // onViewCreated turns navigation off again, so after both calls have run it is disabled.
        presenter.setNavigationEnabled(true);
        return presenter.getView();
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem item) {
        // URL and path are read now, so the delete lambda captures this page's file even if the
        // pager moves before the user confirms.
        int itemId = item.getItemId();
        String currentUrl = presenter.getCurrentUrl();
        String currentFilePath = presenter.getCurrentFilePath();

        if (itemId == IdResources.galleryMenuDelete) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
            builder.setTitle(StringResources.galleryDeleteTitle);
            builder.setCancelable(true);
            builder.setMessage(String.format(getString(StringResources.galleryDeleteMessage), currentFilePath));
            // Confirming hands the captured URL and display path to the delete flow; Cancel passes
            // a null listener and only closes the dialog.
            builder.setPositiveButton(StringResources.galleryDelete, (dialog, which) -> onDeleteConfirmed(currentUrl, currentFilePath, dialog, which));
            builder.setNegativeButton(StringResources.galleryCancel, null);
            builder.show();
        } else if (itemId == IdResources.galleryMenuShare) {
            // A network URL is only copied to the clipboard as text; any other URI is shared
            // through the app's file provider authority with the image MIME type.
            if (URLUtil.isNetworkUrl(currentUrl)) {
                ClipboardUtils.copyText(getContext(), currentUrl);
            } else {
                createResultDispatcher().shareFile(getContext(), FileUtils.getAuthority(getContext()), currentUrl, FileType.IMAGE.mime);
            }

        } else if (itemId == IdResources.galleryMenuEdit) {
            // Edit opens the crop screen for the current URI on top of the gallery, under the tag
            // "crop-image-fragment".
            CropImageFragment fragment = CropImageFragment.newInstance(currentUrl);
            FragmentNavigator.addFragment(getActivity(), fragment, "crop-image-fragment");
        } else {
            // Unknown items go to the base class and its result is returned; handled items return
            // true.
            return super.onMenuItemSelected(item);
        }

        return true;
    }


    /**
     * bind is paired with unbind in onStop, so listeners on the shared activity views do not pile
     * up across start and stop cycles.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.bind();
        attachComponents(Collections.singletonList(presenter));
        presenter.setLoading(true, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setNavigationEnabled(false);
        presenter.setSearchEnabled(false);
        presenter.setItems(getStartPage(), getUriList());
    }
}
