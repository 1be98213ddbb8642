/*
 * Drives the playing-list dialog opened from the toolbar menu. With two tracks playing it expects
 * two rows, and each row's button stops its track and drops its row. The second removal leaves
 * nothing playing, closes the dialog and records a stop of the service. With nothing playing, the
 * dialog shows only the empty-list message.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlayingListTest extends AppTest {

    @Test
    public void listShowsPlayingTracksAndRemovingTheLastClosesIt() throws Exception {
        MainActivity activity = start();
        CustomExoPlayer rain = play(activity, 4);
        CustomExoPlayer fire = play(activity, 1);

        shadowOf(activity).clickMenuItem(R.id.action_list);
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // Rain began first as track 4 and Fire as track 1, yet Fire is row 0, so the rows do not
        // follow the order of play.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fire", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        // This stops Fire; Rain then moves up to row 0, which is why the next click targets the
        // same child again.
        list.getChildAt(0).findViewById(R.id.imageButton).performClick();
        idle(100);
        assertFalse(fire.isPlaying());
        assertTrue(rain.isPlaying());
        assertEquals(1, list.getAdapter().getCount());

        list.getChildAt(0).findViewById(R.id.imageButton).performClick();
        idle(100);
        assertFalse(rain.isPlaying());
        assertFalse(dialog.isShowing());
        // Stopping the last track also shows up as the next stopped-service record, for
        // MainService.
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("MainService"));
    }

    @Test
    public void emptyListSaysSo() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_list);
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No list is built in the empty case; the text sits in the dialog's standard message view.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.list_empty), message.getText().toString());
    }
}
