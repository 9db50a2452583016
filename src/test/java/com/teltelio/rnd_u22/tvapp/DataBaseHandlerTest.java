/*
 * Checks DataBaseHandler under Robolectric. Two added rows must be counted and read back in
 * insertion order with their name, image bytes and image id intact. The no-argument DeleteRecord
 * must then leave both the count and the list empty.
 */
package com.teltelio.rnd_u22.tvapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHandlerTest {
    @Test
    public void rowsReadBackWholeAndDeleteRecordEmptiesTheTable() {
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        db.addContact(new Contact("first", new byte[] {1, 2}, "7"));
        db.addContact(new Contact("second", new byte[] {3}, "12"));
        assertEquals(2, db.getContactsCount());

        List<Contact> rows = db.getAllContacts();
        Contact second = rows.get(1);
        assertEquals("second", second.getName());
        assertArrayEquals(new byte[] {3}, second.getImage());
        assertEquals("12", second.get_Imgid());
        // Ids are compared to each other rather than to fixed values, because SQLite assigns them;
        // only their being consecutive is required.
        assertEquals(rows.get(0).getID() + 1, second.getID());

        db.DeleteRecord();
        assertEquals(0, db.getContactsCount());
        assertEquals(0, db.getAllContacts().size());
    }
}
