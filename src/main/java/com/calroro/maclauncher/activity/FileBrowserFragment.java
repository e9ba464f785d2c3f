/*
 * Runs a small file manager as a fragment laid over the host activity's content. State lives in
 * currentDir (null means the "This PC" page), the sorted files list and the selected set, which
 * FileListAdapter reads on every bind; refresh() rebuilds the list and showHome() resets it. Taps,
 * the address field, the back callback and popup entries funnel into openFolder, goUp or
 * morePopupClickListener, which dispatches by the chosen entry's text. Paste, zip and unzip are
 * handed to worker tasks that receive this fragment. The call order is: show adds it, onAttach
 * sets mcontext, onCreate registers the launcher and back callback, and onCreateView builds the
 * views.
 */
package com.calroro.maclauncher.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.QuickAccessAdapter;
import com.calroro.maclauncher.adapters.ThisPcAdapter;
import com.calroro.maclauncher.adapters.popup.PopupAdapter;
import com.calroro.maclauncher.model.AppAttributes;
import com.calroro.maclauncher.model.FileInfo;
import com.calroro.maclauncher.model.QuickAccessItem;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.DialogUtils;
import com.calroro.maclauncher.util.FileComparator;
import com.calroro.maclauncher.util.LauncherUtils;
import com.calroro.maclauncher.util.SortPrefs;
import com.calroro.maclauncher.workers.PasteFileTask;
import com.calroro.maclauncher.workers.UnzipTask;
import com.calroro.maclauncher.workers.ZipTask;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import callbacks.SuccessCallback;

/**
 * The file browser, shown over its host activity: "This PC" (home) with the storage and the
 * standard folders, a quick-access list, and the listing of a folder with the "more" popup for
 * the file operations. Tap opens, long press selects.
 */
public class FileBrowserFragment extends Fragment {

    /**
     * Used both as the fragment tag and the back-stack entry name: show() looks it up to avoid a
     * second copy, and close() pops that entry.
     */
    public static final String TAG = "FileBrowserFragment";
    /**
     * Standard folders shown in "This PC" and opened by their display name.
     */
    private static final int[] PLACE_NAMES = {R.string.dir_downloads, R.string.dir_documents,
            R.string.dir_pictures, R.string.dir_music, R.string.dir_movies, R.string.dir_dcim};
    /**
     * Index-aligned with PLACE_NAMES: entry i here is the public folder opened for display name i,
     * so both arrays must be reordered together.
     */
    private static final String[] PLACE_DIRS = {Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM};
    /**
     * Requested from onCreateView when not already held; the answer, granted or not, leads to
     * refresh().
     */
    private static final String[] STORAGE_PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The host activity; the workers run their dialogs and toasts on it.
     */
    public Activity mcontext;

    private EditText etAddress;
    private GridView gvThisPc;
    private ListView lvFiles;
    private TextView tvEmpty;
    /**
     * The listed folder; null on "This PC".
     */
    private File currentDir;
    /**
     * Current listing, sorted by refresh(); ListView positions index it, and it is empty on "This
     * PC".
     */
    private final ArrayList<FileInfo> files = new ArrayList<>();
    /**
     * Selected paths, matched by File equality; a non-empty set turns taps into toggles, and the
     * single-item operations need exactly one entry.
     */
    private final LinkedHashSet<File> selected = new LinkedHashSet<>();
    private FileListAdapter filesAdapter;
    /**
     * Kept so isShowDialog(true) does not stack a second explanation and isShowDialog(false) can
     * close it.
     */
    private AlertDialog storageDialog;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * refresh() enables it and showHome() disables it.
     */
    private OnBackPressedCallback backCallback;

    /**
     * Opens the file browser over the activity, after the PIN when "lock file manager" is on.
     */
    public static void open(final FragmentActivity activity) {
        // With the lock off the browser opens at once; otherwise a PIN dialog must be passed
        // first.
        if (!AppPrefs.getLockFileManager(activity)) {
            show(activity);
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.custom_alert_dialog_layout, null);
        final EditText etPin = view.findViewById(R.id.et_userName);
        etPin.setHint(R.string.enter_pin);
        etPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // At most four characters can be typed.
        etPin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.enter_pin)
                .setIcon(R.drawable.lock)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LauncherUtils.hideSoftKeyboard(activity, etPin);
                        // The entry must equal the stored PIN exactly; a mismatch only shows a
                        // toast, and the dialog closes either way, so the user has to open it
                        // again.
                        if (AppPrefs.getAppPin(activity).equals(etPin.getText().toString())) {
                            show(activity);
                        } else {
                            Toast.makeText(activity, R.string.wrong_pin, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void show(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // If the browser is already showing, for example after a double tap, nothing is added.
        if (fm.findFragmentByTag(TAG) != null) return;
        // Added on top of android.R.id.content with a back-stack entry, so system back removes it
        // once backCallback is disabled.
        fm.beginTransaction()
                .add(android.R.id.content, new FileBrowserFragment(), TAG)
                .addToBackStack(TAG)
                .commit();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity or this cast throws; later code uses mcontext for dialogs,
        // toasts and inflating.
        mcontext = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because result launchers must exist before the fragment starts.
        // The grant map is ignored, and refresh() simply shows whatever is now readable.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        refresh();
                    }
                });
        // Back goes up a folder; on "This PC" it is disabled, so back closes the browser.
        backCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                goUp();
            }
        };
        // Tied to this fragment's lifecycle, so it stops receiving back presses once the fragment
        // is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_browser_layout, container, false);
        etAddress = view.findViewById(R.id.et_address);
        gvThisPc = view.findViewById(R.id.gv_this_pc);
        lvFiles = view.findViewById(R.id.lv_files);
        tvEmpty = view.findViewById(R.id.tv_empty);
        ListView lvQuickAccess = view.findViewById(R.id.lv_quick_access);

        // Entry 0 is internal storage, followed by the PLACE_NAMES folders in order;
        // quickAccessClickListener resolves such entries by their display names.
        ArrayList<AppAttributes> places = new ArrayList<>();
        places.add(new AppAttributes(getString(R.string.internal_storage), false, R.drawable.hard_drive, null, false));
        for (int name : PLACE_NAMES) {
            places.add(new AppAttributes(getString(name), false, R.drawable.filetype_dir, null, false));
        }
        gvThisPc.setAdapter(new ThisPcAdapter(this, places));

        final ArrayList<QuickAccessItem> quickAccess = new ArrayList<>();
        quickAccess.add(new QuickAccessItem(getString(R.string.this_pc), ContextCompat.getDrawable(mcontext, R.drawable.hard_drive)));
        quickAccess.add(new QuickAccessItem(getString(R.string.internal_storage), ContextCompat.getDrawable(mcontext, R.drawable.hard_drive)));
        // Only the first three standard folders (downloads, documents, pictures) appear in quick
        // access.
        for (int i = 0; i < 3; i++) {
            quickAccess.add(new QuickAccessItem(getString(PLACE_NAMES[i]), ContextCompat.getDrawable(mcontext, R.drawable.filetype_dir)));
        }
        lvQuickAccess.setAdapter(new QuickAccessAdapter(mcontext, quickAccess));
        lvQuickAccess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Dispatch goes by display name, so the names built above must match the strings
                // quickAccessClickListener compares against.
                quickAccessClickListener(quickAccess.get(position).name);
            }
        });

        filesAdapter = new FileListAdapter();
        lvFiles.setAdapter(filesAdapter);
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // While something is selected a tap adds to or removes from the selection.
                if (!selected.isEmpty()) toggleSelection(files.get(position).getPath());
                else openFile(files.get(position));
            }
        });
        lvFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                toggleSelection(files.get(position).getPath());
                return true;
            }
        });

        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions arrive with a null event while hardware Enter arrives as a key
                // event, so both paths open the typed address.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    openAddress(etAddress.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On "This PC" the back icon closes the browser; inside a folder it goes up one
                // level, as the back callback does.
                if (currentDir == null) close();
                else goUp();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        view.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(v);
            }
        });

        // Home is drawn before the permission prompt; the prompt's result calls refresh(), which
        // on "This PC" redraws the same page.
        showHome();
        if (!LauncherUtils.hasPermissions(mcontext, STORAGE_PERMISSION)) {
            permissionLauncher.launch(STORAGE_PERMISSION);
        }
        return view;
    }

    /**
     * Opens the "This PC" or quick-access entry with that display name.
     */
    public void quickAccessClickListener(String name) {
        // Matching compares against the localized strings; a name that matches nothing does
        // nothing.
        if (name.equals(getString(R.string.this_pc))) {
            showHome();
        } else if (name.equals(getString(R.string.internal_storage))) {
            openFolder(Environment.getExternalStorageDirectory());
        } else {
            for (int i = 0; i < PLACE_NAMES.length; i++) {
                if (name.equals(getString(PLACE_NAMES[i]))) {
                    // Index i of PLACE_NAMES picks index i of PLACE_DIRS; openFolder shows a toast
                    // when that folder does not exist.
                    openFolder(Environment.getExternalStoragePublicDirectory(PLACE_DIRS[i]));
                    return;
                }
            }
        }
    }

    /**
     * Reads the current folder again (or shows "This PC"). The selection keeps the items that are
     * still there.
     */
    public void refresh() {
        // Does nothing before onCreateView has run or once the fragment is no longer added, since
        // the views and resources are then unusable; the permission callback may arrive in either
        // state.
        if (!isAdded() || etAddress == null) return;
        if (currentDir == null) {
            showHome();
            return;
        }
        // listFiles() returns null when the folder cannot be read; the failure is reported and an
        // empty listing is shown instead.
        File[] children = currentDir.listFiles();
        if (children == null) {
            operationFailed();
            children = new File[0];
        }
        files.clear();
        HashSet<File> present = new HashSet<>();
        for (File child : children) {
            FileInfo info = new FileInfo(child.getAbsolutePath());
            // Folders get size 0 here; a folder's size is summed only for the properties dialog.
            info.setSize(child.isDirectory() ? 0 : child.length());
            info.setLastModified(new Date(child.lastModified()));
            files.add(info);
            present.add(info.getPath());
        }
        // Sorted once the list is complete, so adapter positions follow FileComparator's order.
        Collections.sort(files, new FileComparator(mcontext));
        // Drops selected paths that no longer exist: if a and b were selected and b was moved
        // away, only a stays selected.
        selected.retainAll(present);

        etAddress.setText(currentDir.getAbsolutePath());
        gvThisPc.setVisibility(View.GONE);
        lvFiles.setVisibility(View.VISIBLE);
        // The empty text shows only inside a folder, and also after a read failure, since the
        // listing is then empty.
        tvEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        filesAdapter.notifyDataSetChanged();
        backCallback.setEnabled(true);
    }

    /**
     * With true, explains that the storage could not be used and offers the app's settings, where
     * the storage permission is granted; false closes that explanation.
     */
    public void isShowDialog(boolean show) {
        // Closing works even when the fragment is not added; opening needs an attached fragment
        // and is skipped if the dialog is already showing.
        if (!show) {
            if (storageDialog != null && storageDialog.isShowing()) storageDialog.dismiss();
            return;
        }
        if (!isAdded() || (storageDialog != null && storageDialog.isShowing())) return;
        storageDialog = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.storage_access)
                .setMessage(R.string.storage_access_msg)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mcontext.getPackageName(), null));
                        try {
                            // Opens this app's details screen, where the user can grant storage
                            // access.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mcontext, R.string.mobile_doesnt_allow, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Runs the "more" popup entry at position, from more_popup_all_options in a folder or
     * more_popup_hidden_options on "This PC" (the same choice PopupAdapter makes). Index 4 of the
     * folder options is "select all", or "unselect all" when selectedAll.
     */
    public void morePopupClickListener(int position, boolean selectedAll) {
        // The array is chosen by the address text, the same choice PopupAdapter makes, so a
        // position means the same entry here as in the popup.
        String[] options = getResources().getStringArray(isHomeAddress()
                ? R.array.more_popup_hidden_options : R.array.more_popup_all_options);
        // Out-of-range positions are ignored, such as -1 from fileOperationsPopupClickListener's
        // indexOf.
        if (position < 0 || position >= options.length) return;
        String option = options[position];
        // Entries are matched by their text rather than position, so one chain serves both arrays;
        // refresh and sort also run on "This PC".
        if (option.equals(getString(R.string.refresh))) {
            refresh();
        } else if (option.equals(getString(R.string.sort_by))) {
            showSortDialog();
        } else if (currentDir == null) {
            // The other entries act inside a folder.
            return;
        } else if (option.equals(getString(R.string.new_folder))) {
            askName(R.string.new_folder, getString(R.string.new_folder), new NameListener() {
                @Override
                public void onName(String name) {
                    createFolder(name);
                }
            });
        } else if (option.equals(getString(R.string.paste))) {
            paste();
        } else if (option.equals(getString(R.string.select_all))) {
            // Works as a toggle: with 5 files all selected, selectedAll is true and the set is
            // only cleared; otherwise every listed path is added.
            selected.clear();
            if (!selectedAll) {
                for (FileInfo info : files) selected.add(info.getPath());
            }
            filesAdapter.notifyDataSetChanged();
        } else if (option.equals(getString(R.string.copy))) {
            // Mode 0 is copy and 1 (below) is cut; paste later reads the mode back.
            putOnClipboard(0);
        } else if (option.equals(getString(R.string.cut))) {
            putOnClipboard(1);
        } else if (option.equals(getString(R.string.delete))) {
            deleteSelected();
        } else if (option.equals(getString(R.string.compress))) {
            zipSelected();
        } else if (option.equals(getString(R.string.extract))) {
            unzipSelected();
        } else if (option.equals(getString(R.string.properties))) {
            showSelectedProperties();
        }
    }

    /**
     * Runs the file-operations popup entry at position (file_operation_popup_options, PopupAdapter
     * "file_operations_popup") on the selection: rename here, the others as the folder's "more"
     * popup entry of the same name.
     */
    public void fileOperationsPopupClickListener(int position) {
        String[] options = getResources().getStringArray(R.array.file_operation_popup_options);
        if (position < 0 || position >= options.length) return;
        // Rename is handled here; any other entry is mapped by its text to its index in the folder
        // options and run with selectedAll false.
        if (options[position].equals(getString(R.string.rename))) {
            renameSelected();
        } else {
            morePopupClickListener(Arrays.asList(getResources().getStringArray(R.array.more_popup_all_options))
                    .indexOf(options[position]), false);
        }
    }

    private boolean isHomeAddress() {
        // Reports true before the views exist; inside a folder the field holds an absolute path,
        // so the comparison fails.
        return etAddress == null || etAddress.getText().toString().equals(getString(R.string.home));
    }

    private void showHome() {
        // Resets currentDir, selection and listing together, so nothing from the last folder
        // remains on "This PC".
        currentDir = null;
        selected.clear();
        files.clear();
        etAddress.setText(R.string.home);
        gvThisPc.setVisibility(View.VISIBLE);
        lvFiles.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        filesAdapter.notifyDataSetChanged();
        backCallback.setEnabled(false);
    }

    /**
     * Lists dir; false (and the folder stays) when it is missing or cannot be read.
     */
    private boolean openFolder(File dir) {
        // Covers both missing paths and plain files typed into the address field.
        if (!dir.isDirectory()) {
            Toast.makeText(mcontext, R.string.folder_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Checked before currentDir changes, so an unreadable folder never becomes the current
        // one.
        if (dir.listFiles() == null) {
            operationFailed();
            return false;
        }
        currentDir = dir;
        // Opening any folder, even the current one again, starts with no selection.
        selected.clear();
        refresh();
        return true;
    }

    private void openAddress(String address) {
        LauncherUtils.hideSoftKeyboard(mcontext, etAddress);
        // An empty address or the home label returns to "This PC".
        if (address.isEmpty() || address.equals(getString(R.string.home))) {
            showHome();
        } else if (!openFolder(new File(address))) {
            // The field goes back to the place that is shown.
            if (currentDir == null) etAddress.setText(R.string.home);
            else etAddress.setText(currentDir.getAbsolutePath());
        }
    }

    /**
     * The parent folder, or "This PC" from the storage root or when the parent cannot be read.
     */
    private void goUp() {
        if (currentDir == null) return;
        File parent = currentDir.getParentFile();
        // From the Download folder, up leads to the storage root. From the storage root itself, or
        // when the parent cannot be listed, "This PC" is shown instead.
        if (parent == null || currentDir.equals(Environment.getExternalStorageDirectory())
                || parent.listFiles() == null) {
            showHome();
        } else {
            openFolder(parent);
        }
    }

    private void close() {
        // Pops this fragment's back-stack entry by TAG, inclusive; skipped when the fragment is
        // not attached.
        if (isAdded()) getParentFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void openFile(FileInfo info) {
        File file = info.getPath();
        // Folders open in the browser, pictures in ImageViewerActivity, and anything else through
        // ACTION_VIEW.
        if (file.isDirectory()) {
            openFolder(file);
        } else if (LauncherUtils.isPicture(file)) {
            startActivity(new Intent(mcontext, ImageViewerActivity.class)
                    .putExtra("image_path", file.getAbsolutePath()));
        } else {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
            try {
                // The authority must match the app's declared FileProvider; getUriForFile throws
                // IllegalArgumentException for a file outside its configured paths, which ends in
                // the toast below.
                Uri uri = FileProvider.getUriForFile(mcontext, mcontext.getPackageName() + ".fileprovider", file);
                // The read grant lets the receiving app open the content URI.
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, type != null ? type : "*/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } catch (ActivityNotFoundException | IllegalArgumentException e) {
                Toast.makeText(mcontext, R.string.cannot_open_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void toggleSelection(File file) {
        // remove() returns false when the path was not selected, in which case it is added, so one
        // call flips the state.
        if (!selected.remove(file)) selected.add(file);
        filesAdapter.notifyDataSetChanged();
    }

    /**
     * The one selected item, or null (with a hint) when not exactly one is selected.
     */
    private File singleSelection() {
        if (selected.size() != 1) {
            Toast.makeText(mcontext, R.string.select_one_item, Toast.LENGTH_SHORT).show();
            return null;
        }
        return selected.iterator().next();
    }

    /**
     * A file operation that failed: on Android 10+ storage access is the usual cause, so it is
     * explained; otherwise a toast says it failed.
     */
    private void operationFailed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isShowDialog(true);
        } else {
            Toast.makeText(mcontext, R.string.generic_operation_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The "more" popup under the anchor (PopupAdapter "more_popup"); its entries call
     * morePopupClickListener.
     */
    private void showMorePopup(View anchor) {
        // True only when the folder is not empty and every item is selected; it decides the select
        // or unselect label and comes back into morePopupClickListener.
        boolean selectedAll = !files.isEmpty() && selected.size() == files.size();
        float density = getResources().getDisplayMetrics().density;
        RecyclerView list = new RecyclerView(mcontext);
        list.setLayoutManager(new LinearLayoutManager(mcontext));
        // 200 dp wide, converted to pixels (550 at density 2.75); focusable, so it takes touches
        // and back presses.
        PopupWindow popup = new PopupWindow(list, Math.round(200 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so that touching outside can dismiss the window on older Android
        // versions.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        list.setAdapter(new PopupAdapter(mcontext, this, "more_popup", popup, etAddress, selectedAll));
        popup.showAsDropDown(anchor);
    }

    private void showSortDialog() {
        final SortPrefs prefs = new SortPrefs(mcontext);
        // The order of SortPrefs.SortField: NAME, MTIME, SIZE.
        final int[] choice = {prefs.getSortField().ordinal()};
        String[] fields = {getString(R.string.sort_name), getString(R.string.sort_date), getString(R.string.sort_size)};
        new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
                .setTitle(R.string.sort_by)
                .setSingleChoiceItems(fields, choice[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only remembers the tick; nothing is saved until a button is pressed.
                        choice[0] = which;
                    }
                })
                .setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ascending saves direction 1 and descending -1. Every button also saves
                        // the ticked field and redraws, while dismissing the dialog saves nothing.
                        prefs.setSortField(SortPrefs.SortField.values()[choice[0]]);
                        prefs.setSortDir(1);
                        refresh();
                    }
                })
                .setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.setSortField(SortPrefs.SortField.values()[choice[0]]);
                        prefs.setSortDir(-1);
                        refresh();
                    }
                })
                .setNeutralButton(prefs.isShowDirsOnTop() ? R.string.folders_mixed : R.string.folders_first,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.setSortField(SortPrefs.SortField.values()[choice[0]]);
                                // Flips folders-first, with the button label naming the state it
                                // switches to, and keeps the current direction.
                                prefs.setShowDirsOnTop(!prefs.isShowDirsOnTop());
                                refresh();
                            }
                        })
                .show();
    }

    private interface NameListener {
        void onName(String name);
    }

    /**
     * Asks for a file name, offering defaultName; a name with a slash or only dots is refused.
     */
    private void askName(int title, String defaultName, final NameListener listener) {
        View view = mcontext.getLayoutInflater().inflate(R.layout.custom_alert_dialog_layout, null);
        final EditText etName = view.findViewById(R.id.et_userName);
        etName.setText(defaultName);
        // The default name is pre-selected so typing replaces it.
        etName.selectAll();
        new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LauncherUtils.hideSoftKeyboard(mcontext, etName);
                        String name = etName.getText().toString().trim();
                        // The name is trimmed first, then refused when empty, containing a slash
                        // or made only of dots: " a " becomes "a", while ".", ".." and "x/y" are
                        // refused.
                        if (name.isEmpty() || name.contains("/") || name.replace(".", "").isEmpty()) {
                            Toast.makeText(mcontext, R.string.invalid_name, Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onName(name);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void createFolder(String name) {
        File dir = new File(currentDir, name);
        // An existing file or folder of that name is reported rather than reused.
        if (dir.exists()) {
            Toast.makeText(mcontext, getString(R.string.already_exists, name), Toast.LENGTH_SHORT).show();
        } else if (dir.mkdir()) {
            LauncherUtils.scanFolder(mcontext, dir);
            refresh();
        } else {
            operationFailed();
        }
    }

    /**
     * Renames the one selected item in its folder, under a name asked for.
     */
    private void renameSelected() {
        final File file = singleSelection();
        if (file == null) return;
        askName(R.string.rename, file.getName(), new NameListener() {
            @Override
            public void onName(String name) {
                // The new name stays in the same parent folder, and an existing target is refused,
                // so the rename does not replace another item.
                File target = new File(file.getParentFile(), name);
                if (target.exists()) {
                    Toast.makeText(mcontext, getString(R.string.already_exists, name), Toast.LENGTH_SHORT).show();
                } else if (file.renameTo(target)) {
                    LauncherUtils.scanFiles(mcontext, target);
                    refresh();
                } else {
                    operationFailed();
                }
            }
        });
    }

    /**
     * Puts the one selected item on the clipboard: mode 0 copies it on paste, 1 moves it.
     */
    private void putOnClipboard(int mode) {
        File file = singleSelection();
        if (file == null) return;
        // The file and mode are kept by LauncherUtils, where paste() reads them back.
        LauncherUtils.setPasteSrcFile(file, mode);
        // Selection is cleared, so the next tap opens an item instead of toggling it.
        selected.clear();
        filesAdapter.notifyDataSetChanged();
        Toast.makeText(mcontext, getString(R.string.ready_to_paste, file.getName()), Toast.LENGTH_SHORT).show();
    }

    private void paste() {
        // Nothing has been copied or cut yet, or the clipboard was cleared after a delete.
        if (LauncherUtils.getFileToPaste() == null) {
            Toast.makeText(mcontext, R.string.nothing_to_paste, Toast.LENGTH_SHORT).show();
            return;
        }
        // The mode is read now so the success toast says moved or copied to match the operation
        // that was started.
        final int mode = LauncherUtils.getPasteSrcMode();
        // PasteFileTask gets this fragment and runs into currentDir, the folder shown when paste
        // was chosen; the callback only shows the toast.
        new PasteFileTask(this, mode, new SuccessCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(mcontext, mode == 1 ? R.string.file_moved : R.string.file_copied, Toast.LENGTH_SHORT).show();
            }
        }).execute(currentDir);
    }

    private void deleteSelected() {
        if (selected.isEmpty()) {
            Toast.makeText(mcontext, R.string.select_items, Toast.LENGTH_SHORT).show();
            return;
        }
        // A copy is taken now, so the deletion uses the items counted in the confirmation even if
        // the selection changes meanwhile.
        final ArrayList<File> toDelete = new ArrayList<>(selected);
        new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.delete_confirm, toDelete.size()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One failure does not stop the loop: the remaining items are still
                        // deleted and one failure is reported at the end.
                        boolean deleted = true;
                        for (File file : toDelete) {
                            if (!LauncherUtils.deleteFile(mcontext, file)) deleted = false;
                        }
                        File clip = LauncherUtils.getFileToPaste();
                        // If the clipboard file was among the deleted items it is cleared, so a
                        // later paste reports nothing to paste.
                        if (clip != null && !clip.exists()) LauncherUtils.setPasteSrcFile(null, 0);
                        // Redraws before reporting, so a partly finished deletion shows up in the
                        // listing.
                        refresh();
                        if (!deleted) operationFailed();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Zips the selected items into the current folder, under a name asked for (".zip" added).
     */
    private void zipSelected() {
        if (selected.isEmpty()) {
            Toast.makeText(mcontext, R.string.select_items, Toast.LENGTH_SHORT).show();
            return;
        }
        // Paths are captured before the name dialog opens.
        final ArrayList<String> paths = new ArrayList<>();
        for (File file : selected) paths.add(file.getAbsolutePath());
        // Default name: one file "notes.txt" gives "notes.zip", one folder keeps its full name,
        // and several items take the current folder's name, as in "Download.zip". Requiring dot >
        // 0 keeps a leading-dot name like ".cfg" whole.
        String base = selected.size() == 1 ? selected.iterator().next().getName() : currentDir.getName();
        int dot = base.lastIndexOf('.');
        if (selected.size() == 1 && dot > 0 && !selected.iterator().next().isDirectory()) base = base.substring(0, dot);
        // Captured for the listener together with paths.
        final File destDir = currentDir;
        askName(R.string.compress, base + ".zip", new NameListener() {
            @Override
            public void onName(String name) {
                // Compared case-insensitively: "backup.ZIP" is kept as typed, while "backup"
                // becomes "backup.zip".
                if (!name.toLowerCase(Locale.US).endsWith(".zip")) name = name + ".zip";
                // An existing name is refused before ZipTask starts, so no archive is written over
                // a file.
                if (new File(destDir, name).exists()) {
                    Toast.makeText(mcontext, getString(R.string.already_exists, name), Toast.LENGTH_SHORT).show();
                    return;
                }
                selected.clear();
                filesAdapter.notifyDataSetChanged();
                // ZipTask gets the fragment, the source paths and the archive name, and writes
                // into destDir.
                new ZipTask(FileBrowserFragment.this, paths.toArray(new String[0]), name).execute(destDir);
            }
        });
    }

    /**
     * Extracts the one selected zip file into the current folder.
     */
    private void unzipSelected() {
        File file = singleSelection();
        if (file == null) return;
        // Only a regular file whose name ends in .zip, in any letter case, is accepted.
        if (!file.isFile() || !file.getName().toLowerCase(Locale.US).endsWith(".zip")) {
            Toast.makeText(mcontext, R.string.select_zip_file, Toast.LENGTH_SHORT).show();
            return;
        }
        selected.clear();
        filesAdapter.notifyDataSetChanged();
        // Extracts into the folder currently listed.
        new UnzipTask(this, file).execute(currentDir);
    }

    /**
     * Properties of the one selected item, or of the current folder when nothing is selected.
     */
    private void showSelectedProperties() {
        // With nothing selected the current folder is used, which the caller guarantees is
        // non-null; with two or more selected, singleSelection returns null with its hint.
        File file = selected.isEmpty() ? currentDir : singleSelection();
        if (file == null) return;
        FileInfo info = new FileInfo(file.getAbsolutePath());
        // Folder sizes are summed recursively here, on the calling thread.
        info.setSize(sizeOf(file));
        info.setLastModified(new Date(file.lastModified()));
        DialogUtils.showProperties(info, mcontext);
    }

    /**
     * Bytes of a file, or of everything in a folder.
     */
    private static long sizeOf(File file) {
        // Anything that is not a directory reports its own length.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // Unreadable folders add 0, so the total can be smaller than what they really hold.
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    /**
     * Rows of the listing: icon, name, size (files only) and date; selected rows are tinted.
     */
    private class FileListAdapter extends BaseAdapter {

        /**
         * Short date and time in the device's locale, built once per adapter.
         */
        private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever refresh() re-sorts.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every field, including the background, is set again below
            // so nothing from an earlier row remains.
            if (convertView == null) {
                convertView = mcontext.getLayoutInflater().inflate(R.layout.file_list_item, parent, false);
            }
            FileInfo info = files.get(position);
            // Asked of the filesystem on every bind.
            boolean isDir = info.getPath().isDirectory();
            ((ImageView) convertView.findViewById(R.id.iv_icon))
                    .setImageResource(isDir ? R.drawable.filetype_dir : R.drawable.filetype_file);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getName());
            // Files show their short size and then the date, for example "2.4 MB" followed by the
            // date; folders show only the date.
            String date = dateFormat.format(info.getLastModified());
            ((TextView) convertView.findViewById(R.id.tv_details)).setText(isDir ? date
                    : Formatter.formatShortFileSize(mcontext, info.getSize()) + "  " + date);
            // Selected rows use list_selector_color; every other row is set transparent, so a
            // recycled row loses an old tint.
            convertView.setBackgroundColor(selected.contains(info.getPath())
                    ? ContextCompat.getColor(mcontext, R.color.list_selector_color) : Color.TRANSPARENT);
            return convertView;
        }
    }
}
