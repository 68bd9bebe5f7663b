/*
 * Checks DBAdapter's message table. Two rows are inserted, then the test expects them listed
 * newest first, each with a datetime stamped at insert, and expects deleteById to remove exactly
 * one row.
 */
package com.zenvovik.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBAdapterTest {

    @Test
    public void listsNewestFirstWithDatetimeAndDeletesById() {
        // Taken before any insert, so the stored datetime must fall between this value and the
        // time of the check.
        long before = System.currentTimeMillis();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.insertMessage("balance", "t1", "m1", "", "", "", 0);
        db.insertMessage("share_offer", "t2", "m2", "http://l", "hires", "teaser", 1);

        Cursor c = db.getMessages();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // "t2" was inserted second, so finding it at the first row shows that getMessages orders
        // newest first.
        assertEquals("t2", c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_TITLE)));
        assertEquals("hires", c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_BUTTON1)));
        assertEquals(1, c.getInt(c.getColumnIndex(DataBaseConstant.MESSAGE_ADD_PARAMS)));
        long datetime = c.getLong(c.getColumnIndex(DataBaseConstant.MESSAGE_DATETIME));
        assertTrue(datetime >= before && datetime <= System.currentTimeMillis());
        int id = c.getInt(c.getColumnIndex(DataBaseConstant.MESSAGE_ID));
        c.close();

        assertEquals(1, db.deleteMessage(id));
        // The row is already gone, so a second delete with the same id is expected to report 0
        // rows.
        assertEquals(0, db.deleteMessage(id));
        c = db.getMessages();
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("t1", c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_TITLE)));
        c.close();
        db.close();
    }
}
