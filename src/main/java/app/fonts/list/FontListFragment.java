/*
 * Lists fonts from the app's font database, filters them by search text or family chips, and
 * downloads and installs a chosen font file. onCreateView builds the use cases and the view,
 * starts a font list fetch, and feeds the view model's paged fonts and the repository's family
 * names into the list and chips. onStart binds the view's listeners and attaches the view and both
 * use cases; onStop unbinds the view. Progress is shown before each fetch or download and hidden
 * by onFontListUpdated, onFontDownloaded or onMessage. A finished download opens a dialog whose
 * install callback hands the file to the installer.
 */
package app.fonts.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingData;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.ui.base.BaseFragment;
import app.dialog.DialogBuilder;
import app.fonts.FontDownloadDialog;
import app.files.AndroidUtils;
import app.files.StringUtils;
import org.eu.thedoc.fonts.models.FontModel;
import intents.IntentLauncher;
import app.lifecycle.PendingChangesGuard;
import logging.Log2;
import app.toast.ToastHelper;
import changelog.ChangelogDataSource;

import org.eu.thedoc.basemodule.common.ListenerRegistry;
import org.eu.thedoc.fonts.databases.AppDatabase;
import org.eu.thedoc.fonts.utils.FontDownloadUseCase;
import org.eu.thedoc.fonts.utils.FontListDownloadUseCase;
import org.eu.thedoc.fonts.utils.FontFamilyRepository;
import org.eu.thedoc.fonts.utils.FontPreferences;
import org.eu.thedoc.fonts.utils.FontSearchViewModel;

public class FontListFragment
        extends BaseFragment
        implements FontListView.FontListListener, PendingChangesGuard.ExitListener,
        FontListDownloadUseCase.FontListListener, FontDownloadDialog.DownloadListener,
        FontDownloadUseCase.FontFileListener
{
    private FontListView view;
    private FontPreferences utils;
    private FontListDownloadUseCase downloadUseCase;
    private FontDownloadUseCase installer;
    private FontSearchViewModel viewModel;

    public static FontListFragment newInstance()
    {
        return new FontListFragment();
    }

    private void bindPagingData(PagingData<FontModel> stmts)
    {
        view.submitPagingData(getLifecycle(), stmts);
    }

    private void showFilterChips(List<String> chips)
    {
        view.showChips(chips);
    }

    @Override
    public void onMessage(String message)
    {
        // A message also ends the current wait, so the progress indicator is hidden after the base
        // handling.
        super.onMessage(message);
        view.setProgressVisible(false);
    }

    @Override
    public void onFontInstalled()
    {
        this.showInfo(getString(app.resources2.StringIds.fonts_installed));
    }

    @Override
    public void onQueryChanged(String query)
    {
        viewModel.setQuery(query);
    }

    @Override
    public void onFontDownloaded(File downloadedFile)
    {
        view.setProgressVisible(false);
        // The dialog is given the downloaded file's name and path, under the child fragment
        // manager tag FONT-FRAGMENT.
        AndroidUtils.showDialogOnce(getChildFragmentManager(),
                FontDownloadDialog.newInstance(downloadedFile.getName(), downloadedFile.getPath()),
                "FONT-FRAGMENT");
    }

    @Override
    public void onRefresh()
    {
        view.setProgressVisible(true);
        // Passes true, where the first fetch in onCreateView passes false.
        downloadUseCase.fetchFonts(true);
    }

    @Override
    public void onItemClick(FontModel font)
    {
        String family = font.getFamily();
        // A font without a "regular" entry gets an empty path and takes the dialog branch instead
        // of a download. For example, files {"regular": "a.ttf"} downloads "a.ttf", while files
        // with only an "italic" entry show the dialog.
        String path = font.getFiles().containsKey("regular") ? font.getFiles().get("regular") : "";

        if (StringUtils.isEmpty(path))
        {
            // With nothing to download, the whole font model is shown as pretty-printed JSON in a
            // dialog titled with the family.
            String json = new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(font);
            DialogBuilder builder = new DialogBuilder(requireContext());
            builder.setTitle(font.getFamily());
            builder.setMessage(json);
            builder.show();
        }
        else
        {
            onFontSelected(family, path);
        }
    }

    @Override
    public void onItemLongClick(FontModel font)
    {

    }

    @Override
    public boolean allowsExit()
    {
        // While a search is active, an exit request clears the search and is refused; exit goes
        // ahead only when the query is empty, so leaving during a search takes two requests.
        if (!view.getQuery().isEmpty())
        {
            view.setSearchQuery("");
            return false;
        }
        return true;
    }

    @Override
    public void onFontListUpdated(boolean updated)
    {
        view.setProgressVisible(false);
        if (updated)
        {
            // A fetch that changed nothing only hides progress and shows no message.
            showInfo("Updated");
        }
    }

    @Override
    public void install(File fontFile)
    {
        installer.installFontAsync(fontFile);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState)
    {
        installer = new FontDownloadUseCase(requireContext());
        downloadUseCase = new FontListDownloadUseCase(requireContext());
        // The host activity is cast to ChangelogDataSource, which supplies the shared toolbar
        // title, search view, refresh layout and progress indicator.
        view = new FontListViewImpl(inflater, container,
                (ChangelogDataSource) getActivity());
        utils = new FontPreferences(requireContext());
        AppDatabase database = AppDatabase.getInstance(getContext());
        downloadUseCase.fetchFonts(false);
        view.bindFragmentManager(getChildFragmentManager());
        view.setProgressVisible(true);
        viewModel = new FontSearchViewModel();
        // Starts with an empty query; later text arrives through onQueryChanged, which calls
        // setQuery on this same view model.
        viewModel.search(database.getFontDao(), "");
        // The observers are tied to the view's lifecycle, so they stop when the view is destroyed
        // even if the fragment lives on.
        viewModel.pagedFonts.observe(getViewLifecycleOwner(), this::bindPagingData);
        FontFamilyRepository repository = new FontFamilyRepository();
        repository.getFontFamilies(database.getFontDao())
                .observe(getViewLifecycleOwner(), this::showFilterChips);
        view.setToolbarTitle(getString(app.resources2.StringIds.title_fonts));
        view.setRefreshEnabled(true);
        return view.getView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        view.bindListeners();
        // The view and both use cases are attached as listener registries each time the fragment
        // starts.
        attachComponents(Arrays.asList(new ListenerRegistry[]{view, downloadUseCase, installer}));
        this.view.setBusy(true, true);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        view.unbindListeners();
    }

    @Override
    public void onFontSelected(String family, String path)
    {
        // Both menu selections and taps on fonts that have a regular file reach this method.
        Log2.debug(".font %s .path %s", family, path);
        view.setProgressVisible(true);
        installer.downloadFontAsync(family, path);
    }

    @Override
    protected IntentLauncher createResultDispatcher()
    {
        // The first call builds the object and later calls return the stored instance; the two
        // create methods below follow the same pattern.
        if (resultDispatcher == null)
        {
            resultDispatcher = IntentLauncher.getInstance().withActivity(getActivity());
        }
        return resultDispatcher;
    }

    @Override
    protected PendingChangesGuard createNavigationController()
    {
        if (navigationController == null)
        {
            navigationController = PendingChangesGuard.getInstance();
        }
        return navigationController;
    }

    @Override
    protected ToastHelper createToastHelper()
    {
        if (toastHelper == null)
        {
            toastHelper = new ToastHelper(getContext());
        }
        return toastHelper;
    }
}
