/*
 * Scans the public DCIM folder in the background for duplicate images, shows each group found as a
 * section in a three-column grid, and deletes whichever images the user has selected.
 * DuplicateImageFindTask reports back through the callback methods here. The section and finish
 * callbacks move their work onto the UI thread with runOnUiThread before touching the adapter or
 * views; the start, execute and progress callbacks only print to standard output. When the scan
 * finishes, auto-select is switched on and the clean button appears, unless no items were added.
 * Deletion runs in DeleteTask after a confirmation dialog, and the activity then closes.
 */
package sydevia.repair.system.DuplicateImage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.ClearCache;
import com.squareup.picasso.Picasso;

import sydevia.repair.system.AdsController.AdsController;
import sydevia.repair.system.DuplicateImage.sectionedrecyclerview.SectionedSpanSizeLookup;
import sydevia.repair.system.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DuplicateImageActivity extends AppCompatActivity implements DuplicateImageFindTask.DuplicateFindCallback {

    int valueToBShown;
    /**
     * Holds the same sections that are passed to the adapter, in arrival order; it is only
     * appended to on the UI thread.
     */
    private List<DuplicateImageFindTask.SectionItem> images = new ArrayList<>();
    private RecyclerView tabGrid;
    private CountSectionAdapter mAdapter;
    private Button btn_clean;
    private TextView txt_image_count;
    private TextView txt_total_size;
    private TextView txt_message;
    /**
     * Empty-state view: it shows the no-data text and hides the clean button. It is called only
     * when a finished scan left the adapter with zero items.
     */
    private void noData(){
        findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_clean).setVisibility(View.GONE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_images);
        AdsController.LoadAdmobBan(this);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(getResources().getString(R.string.duplicate_image_label));
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tabGrid = findViewById(R.id.junk_list);

        mAdapter = new CountSectionAdapter(this);
        tabGrid.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        // Span sizes are looked up per position from the sectioned adapter rather than fixed at
        // one span per item.
        manager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, manager));
        tabGrid.setLayoutManager(manager);
        // The column count given here matches the grid's 3 spans.
        tabGrid.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        tabGrid.setItemAnimator(new DefaultItemAnimator());

        // The scan starts before the text views and button below are looked up. Work that the
        // callbacks post with runOnUiThread from another thread runs only after onCreate returns,
        // and by then these fields are assigned.
        startDuplicateScan();
        ((Switch)findViewById(R.id.enable)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The switch feeds auto-select straight into the adapter. The finish callback
                // later forces it to true, whatever the switch shows.
                mAdapter.setAutoSelect(checked);
            }
        });

        txt_image_count = findViewById(R.id.txt_image_count);
        txt_total_size = findViewById(R.id.txt_total_size);
        txt_message = findViewById(R.id.txt_message);
        btn_clean = findViewById(R.id.btn_clean);
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    valueToBShown = mAdapter.getSelectedCount();
                    // With nothing selected, a short toast is shown instead of the dialog.
                    if (mAdapter.getSelectedCount() > 0) {
                        showAlertDialog(mAdapter.getSelectedCount(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion starts only from the dialog's positive button; cancel
                                // just dismisses it.
                                new DeleteTask().execute();
                            }
                        });
                    } else {
                        Toast.makeText(DuplicateImageActivity.this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception thrown while reading counts or building the dialog is printed
                    // and swallowed, so the click does nothing further.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Refreshes the summary from the adapter's current selection. For example, 4 selected items
     * give the delete label followed by "(4)", and the size text is the selected total formatted
     * by StringUtils.convertFileSize.
     */
    public void updateValues(){
        txt_image_count.setText(String.valueOf(mAdapter.getSelectedCount()));
        txt_total_size.setText(StringUtils.convertFileSize(mAdapter.getSelectedItemsSize()));
        btn_clean.setText(getResources().getString(R.string.delete) + "("
                + mAdapter.getSelectedCount() + ")");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow goes through the double-press rule in onBackPressed, so a single tap
            // only shows the exit toast.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabGrid != null) {
            // Drops the pooled item views and clears Picasso's cache when the activity goes away,
            // so the thumbnails they reference are released.
            tabGrid.getRecycledViewPool().clear();
        }
        ClearCache.clearCache(Picasso.get());
    }


    private void startDuplicateScan() {
        final DuplicateImageFindTask task = new DuplicateImageFindTask(this, this);
        // The thread pool executor lets this scan run alongside other AsyncTasks instead of
        // queueing behind them on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

    @Override
    public void onDuplicateFindStart(String message, int count) {
        System.out.println("MainActivity.onDuplicateFindStart " + message + " " + count);
    }

    @Override
    public void onDuplicateFindExecute(String message, long size) {
        System.out.println("MainActivity.onDuplicateFindExecute " + message + " " + size);
    }

    @Override
    public void onDuplicateFindProgressUpdate(double progress) {
        System.out.println("MainActivity.onDuplicateFindProgressUpdate " + progress);
    }

    @Override
    public void onDuplicateFindFinished(final int fileCount, final long fileSize) {
        System.out.println("MainActivity.onDuplicateFindFinished " + fileCount + " " + StringUtils.convertFileSize(fileSize));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_message.setText(fileCount + " (" + StringUtils.convertFileSize(fileSize) + ") " + getString(R.string.image_scanned));
                // Enabled once the scan has ended, so the auto-selection applies across every
                // section already added.
                mAdapter.setAutoSelect(true);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // A count of zero means no duplicate sections were delivered, so the empty state
                // replaces the grid's clean button.
                if (mAdapter.getItemCount() == 0) {
                    noData();
                } else {
                    findViewById(R.id.btn_clean).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDuplicateSectionFind(final DuplicateImageFindTask.SectionItem sectionItem) {
        System.out.println("MainActivity.onDuplicateSectionFind " + sectionItem.getHeader() + " " + sectionItem.getImages().size());
        // Sorted on the calling thread before posting, using the natural ordering of the image
        // elements, so the section arrives at the adapter already in order.
        Collections.sort(sectionItem.getImages());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list and the adapter are both changed inside this UI-thread runnable,
                // keeping them in step with what the RecyclerView is told.
                images.add(sectionItem);
                mAdapter.addSection(sectionItem);
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; the user must pick delete or
     * cancel. The title puts the count between two string resources.
     */
    public void showAlertDialog(int totalFilesToClean, DialogInterface.OnClickListener onDelete) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.photo_delete) + " " + totalFilesToClean + " " + getString(R.string.delete_photos))
                .setCancelable(false)
                .setMessage(getString(R.string.delete_msg))
                .setPositiveButton(getString(R.string.photo_delete), onDelete)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows a blocking, indeterminate and non-cancellable progress dialog, runs the adapter's
     * deleteAll off the main thread, then refreshes the grid and closes the activity.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = ProgressDialog.show(DuplicateImageActivity.this, "", getString(R.string.duplicate_deleting), true, false);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The adapter's data changes on this background thread; the RecyclerView is only
            // notified afterwards, in onPostExecute on the UI thread.
            mAdapter.deleteAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mAdapter.notifyDataSetChanged();
            progressBar.dismiss();
            // finish is delayed by 450 ms after the progress dialog is dismissed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 450);
        }
    }

    private Toast toast;

    /**
     * Starts at 0, so the first back press always falls in the toast branch.
     */
    private long lastBackPressTime = 0;

    // Leaving requires a second back press within 4 seconds of the first.
    @Override
    public void onBackPressed() {
        // Example: a first press at time t stores t. A second press at t+3000 fails this test (t >
        // t+3000-4000), so the activity exits. A press at t+5000 passes it, shows the toast again
        // and restarts the window.
        if (this.lastBackPressTime < System.currentTimeMillis() - 4000) {
            this.toast = Toast.makeText(this, getString(R.string.alert_exit), Toast.LENGTH_SHORT);
            this.toast.show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            if (this.toast != null) {
                // Hides the pending exit toast so it does not linger after the activity closes.
                this.toast.cancel();
            }
            super.onBackPressed();
        }
    }
}
