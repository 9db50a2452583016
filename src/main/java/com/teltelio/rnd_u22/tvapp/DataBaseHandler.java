/*
 * Keeps the slide rows in one SQLite table, which is created on first open and dropped and rebuilt
 * empty when the version changes. Rows are inserted without an id so that SQLite numbers them.
 * They are read back in id order, counted, and deleted either all at once or by image id.
 */
package com.teltelio.rnd_u22.tvapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the downloaded slides: one table of Contact rows (id, name, image bytes, image id).
 */
public class DataBaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade run on existing installs, and onUpgrade drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "imagesManager";
    private static final String TABLE_CONTACTS = "contacts";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_IMGID = "image_id";

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY, it aliases the rowid, so an insert that leaves id out
        // gets one more than the largest id present.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT," + KEY_IMAGE + " BLOB," + KEY_IMGID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_IMAGE, contact.getImage());
        values.put(KEY_IMGID, contact.get_Imgid());
        // No id is put, so SQLite assigns it. For example, after rows 1 and 2 the next row gets 3.
        getWritableDatabase().insert(TABLE_CONTACTS, null, values);
    }

    public List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<>();
        // The loop below reads columns by position, so this order (id, name, image_id, image) must
        // match the argument order it passes to Contact. Ordering by id returns the rows in
        // insertion order for as long as ids only grow.
        Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS,
                new String[] {KEY_ID, KEY_NAME, KEY_IMGID, KEY_IMAGE}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            contactList.add(new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getBlob(3)));
        }
        cursor.close();
        return contactList;
    }

    public int getContactsCount() {
        // queryNumEntries returns a long, and the cast assumes the row count fits in an int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CONTACTS);
    }

    public void DeleteRecord() {
        // A null where clause removes every row; with the table empty, the next insert starts
        // again at id 1.
        getWritableDatabase().delete(TABLE_CONTACTS, null, null);
    }

    public void DeleteRecord(String imageId) {
        // Every row whose image_id equals the argument is removed, so duplicates go together. An
        // id with no match deletes nothing.
        getWritableDatabase().delete(TABLE_CONTACTS, KEY_IMGID + "=?", new String[] {imageId});
    }
}
