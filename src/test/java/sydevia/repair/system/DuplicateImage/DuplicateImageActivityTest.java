/*
 * Robolectric tests that drive DuplicateImageActivity through its views. Each test writes small
 * files into DCIM, starts the activity and pumps the main looper until the scan's progress bar
 * hides. The tests check the summary text, the grid's sections and spans, the auto-select switch,
 * the delete prompt, what stays on disk, and leaving by pressing back twice.
 */
package sydevia.repair.system.DuplicateImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sydevia.repair.system.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DuplicateImageActivityTest {
    private File dcim;
    private DuplicateImageActivity activity;

    @Before
    public void startPicasso() {
        // Picasso.get takes its context from PicassoProvider, which a Robolectric run doesn't
        // start by itself, and binding a picture cell needs Picasso.get.
        Robolectric.setupContentProvider(PicassoProvider.class);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    private File picture(String path, String content) throws IOException {
        File file = new File(dcim, path);
        // Creates subfolders such as sub/deep before writing. A file's content fixes both its
        // length and its digest.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private void scan() throws InterruptedException {
        activity = Robolectric.setupActivity(DuplicateImageActivity.class);
        // The scan runs on an AsyncTask worker. The loop sleeps to give the worker time and idles
        // the main looper so posted results run. It stops after 500 rounds, roughly five seconds,
        // and the asserts then report whatever is shown.
        for (int i = 0; i < 500 && activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Two sets of copies, one in a subfolder; c.jpg has the length of a.jpg but other contents.
    private void scanDuplicates() throws Exception {
        picture("a.jpg", "AAAA");
        picture("sub/a2.JPG", "AAAA");
        picture("b.png", "BB");
        picture("b2.png", "BB");
        picture("sub/deep/b3.webp", "BB");
        picture("c.jpg", "CCCC");
        // Same content as a.jpg, but the extension keeps this file out of the scan.
        picture("notes.txt", "AAAA");
        scan();
    }

    @Test
    public void listsTheGroupsAndSelectsTheExtraCopies() throws Exception {
        scanDuplicates();
        // Six pictures total 4+4+2+2+2+4 = 18 bytes; notes.txt is not counted.
        assertEquals("6 (18 B) pictures scanned", text(R.id.txt_message));
        RecyclerView list = activity.findViewById(R.id.junk_list);
        // A pair and a triple give 2 headers plus 5 pictures. c.jpg matches a.jpg's length but not
        // its digest, so it forms no group.
        assertEquals(2 + 5, list.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // Position 0 is a header spanning all 3 columns, and position 1 is the first picture.
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        // Auto-select picks all but the first file of each group: 1 + 2 = 3 files, and 4 + 2 + 2 =
        // 8 bytes.
        assertEquals("3", text(R.id.txt_image_count));
        assertEquals("8 B", text(R.id.txt_total_size));
        assertEquals("Delete(3)", text(R.id.btn_clean));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_clean).getVisibility());
    }

    @Test
    public void switchClearsTheSelectionAndTappingAPictureSelectsIt() throws Exception {
        scanDuplicates();
        ((Switch) activity.findViewById(R.id.enable)).setChecked(false);
        // Unchecking the switch clears the whole selection.
        assertEquals("0", text(R.id.txt_image_count));
        RecyclerView list = activity.findViewById(R.id.junk_list);
        // Idling lets the list lay out, so position 1, the first picture of the first group, has a
        // holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("1", text(R.id.txt_image_count));
    }

    @Test
    public void deleteAsksThenDeletesExactlyTheSelectedFiles() throws Exception {
        scanDuplicates();
        ((Switch) activity.findViewById(R.id.enable)).setChecked(false);
        activity.findViewById(R.id.btn_clean).performClick();
        // With nothing selected, delete shows a toast and opens no dialog.
        assertEquals("Please select photos to delete", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        ((Switch) activity.findViewById(R.id.enable)).setChecked(true);
        activity.findViewById(R.id.btn_clean).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs off the UI thread, and the activity finishing marks its end, so the loop
        // waits for that for up to 500 rounds.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(activity.isFinishing());
        // The first file of each group stays, and so does c.jpg, which has no copy; only the
        // auto-selected copies go.
        assertTrue(new File(dcim, "a.jpg").exists() && new File(dcim, "b.png").exists() && new File(dcim, "c.jpg").exists());
        assertFalse(new File(dcim, "sub/a2.JPG").exists() || new File(dcim, "b2.png").exists()
                || new File(dcim, "sub/deep/b3.webp").exists());
    }

    @Test
    public void noDuplicatesShowsNoDataAndNoDeleteButton() throws Exception {
        // These files share a length with different contents, so both are hashed but never
        // grouped.
        picture("a.jpg", "AAAA");
        picture("c.jpg", "CCCC");
        scan();
        assertEquals("2 (8 B) pictures scanned", text(R.id.txt_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_nodata).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_clean).getVisibility());
    }

    @Test
    public void backTwiceWithinFourSecondsLeaves() throws Exception {
        // An empty DCIM still lets the scan complete before back is pressed.
        scan();
        activity.onBackPressed();
        // The first press only warns; a second press right after it finishes the activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
