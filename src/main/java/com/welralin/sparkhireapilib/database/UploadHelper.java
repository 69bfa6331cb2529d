/*
 * Keeps a local SQLite record of uploads, one row each, looked up by uploadId or uploadUuid. Each
 * writer (addUpload, the two update methods, deleteUpload) opens the writable database, runs one
 * statement and closes it. Readers build Upload objects from columns 0 to 8 by position, so the
 * column order in onCreate and COLUMNS must match those setters. getAllUploads fills the shared
 * uploads field through getCursorUploads, grouping rows by status text. updateUploadStatus maps
 * its argument onto exactly the three strings that getAllUploads queries.
 */
package com.welralin.sparkhireapilib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welralin.sparkhireapilib.models.upload.Upload;

import java.util.LinkedList;
import java.util.List;

public class UploadHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this number runs onUpgrade, which drops the table and every stored upload before
	 * recreating it.
	 */
	private static final int DATABASE_VERSION = 20;

	//////////////////////////////////////////////////
	// DATABASE INFO
	//////////////////////////////////////////////////
	private static final String DATABASE_NAME = "UploadsDB";
	private static final String TABLE_UPLOADS = "uploads";

	// Uploads Table Columns
	private static final String KEY_ID 							= "id";
	private static final String KEY_UPLOADUUID 					= "uploadUuid";
	private static final String KEY_UPLOADINTERVIEWUUID 		= "uploadInterviewUuid";
	private static final String KEY_UPLOADID 					= "uploadId";
	private static final String KEY_COMPANY 					= "company";
	private static final String KEY_QUESTION 					= "question";
	private static final String KEY_UPLOAD_TYPE 				= "uploadType";
	private static final String KEY_UPLOAD_STATUS 				= "uploadStatus";
	private static final String KEY_UPLOAD_THUMB 				= "uploadThumb";
	private static final String KEY_UPLOAD_CURRENT_CHUNK = "currentChunk";
	private static final String KEY_UPLOAD_NUMBER_OF_CHUNKS = "numberOfChunks";
	private static final String KEY_UPLOAD_FILE_LENGTH = "fileLength";

	/**
	 * Projection for the two single-row lookups; the readers index columns by position, so this
	 * order must match the setter indexes 0 to 8.
	 */
	private static final String[] COLUMNS =
			{
					KEY_ID,
					KEY_UPLOADUUID,
					KEY_UPLOADINTERVIEWUUID,
					KEY_UPLOADID,
					KEY_COMPANY,
					KEY_QUESTION,
					KEY_UPLOAD_TYPE,
					KEY_UPLOAD_STATUS,
					KEY_UPLOAD_THUMB,
					KEY_UPLOAD_CURRENT_CHUNK,
					KEY_UPLOAD_NUMBER_OF_CHUNKS,
					KEY_UPLOAD_FILE_LENGTH
			};

	/**
	 * Replaced with a new list on each getAllUploads call and appended to by getCursorUploads;
	 * lists returned by earlier calls are left unchanged.
	 */
	private List<Upload> uploads;
	//////////////////////////////////////////////////

	public UploadHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The id autoincrements, so later inserts get higher ids, which getAllUploads uses to list
		// completed uploads newest first; all other columns are TEXT.
		String CREATE_UPLOADS_TABLE = "CREATE TABLE "
										+ TABLE_UPLOADS + " ( "
										+ KEY_ID 							+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
										+ KEY_UPLOADUUID 					+ " TEXT, "
										+ KEY_UPLOADINTERVIEWUUID 			+ " TEXT, "
										+ KEY_UPLOADID 						+ " TEXT, "
										+ KEY_COMPANY 						+ " TEXT, "
										+ KEY_QUESTION 						+ " TEXT, "
										+ KEY_UPLOAD_TYPE 					+ " TEXT, "
										+ KEY_UPLOAD_STATUS 				+ " TEXT, "
										+ KEY_UPLOAD_THUMB 					+ " TEXT, "
										+ KEY_UPLOAD_CURRENT_CHUNK 			+ " TEXT, "
										+ KEY_UPLOAD_NUMBER_OF_CHUNKS 		+ " TEXT, "
										+ KEY_UPLOAD_FILE_LENGTH 			+ " TEXT "
										+ ")";
		db.execSQL(CREATE_UPLOADS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Old rows are discarded rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOADS);
		onCreate(db);
	}

	////////////////////////////////////////
	// INSERT NEW UPLOAD TO DATABASE
	public void addUpload(Upload upload)
	{
		SQLiteDatabase db = getWritableDatabase();

		// Only the eight text fields are set; the id comes from AUTOINCREMENT and the chunk and
		// file-length columns stay NULL.
		ContentValues values = new ContentValues();
		values.put(KEY_UPLOADUUID, upload.getUploadUuid());
		values.put(KEY_UPLOADINTERVIEWUUID, upload.getUploadInterviewUuid());
		values.put(KEY_UPLOADID, upload.getUploadId());
		values.put(KEY_COMPANY, upload.getCompany());
		values.put(KEY_QUESTION, upload.getQuestion());
		values.put(KEY_UPLOAD_TYPE, upload.getUploadType());
		values.put(KEY_UPLOAD_STATUS, upload.getUploadStatus());
		values.put(KEY_UPLOAD_THUMB, upload.getUploadThumb());

		// Nothing stops a second row with the same uploadId; checkUploadExists lets a caller test
		// first.
		db.insert(TABLE_UPLOADS, null, values);

		db.close();
	}

	public boolean checkUploadExists(String uploadId)
	{
		// see if our database contains an upload with our uploadId
		SQLiteDatabase db = this.getWritableDatabase();
		// SELECT 1 with a bound parameter only tests for a row; any count above zero, duplicates
		// included, gives true.
		final String existsQuery = "SELECT 1 FROM " + TABLE_UPLOADS + " WHERE " + KEY_UPLOADID + "=?";
		Cursor cursor = db.rawQuery(existsQuery, new String[]{uploadId});
		boolean exists = (cursor.getCount() > 0);
		cursor.close();
		return exists;
	}
	////////////////////////////////////////

	////////////////////////////////////////
	// GET UPLOAD FROM UUID
	public Upload getUploadFromUUID(String uploadUuid)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		// The limit "1" returns at most one row even when several share the uuid, and with no
		// ORDER BY which one is not fixed.
		Cursor cursor = db.query(TABLE_UPLOADS,
			COLUMNS,
			KEY_UPLOADUUID + " = ?",
			new String[] {uploadUuid},
			null,
			null,
			null,
			"1");

		if (cursor != null)
			cursor.moveToFirst();

		Upload upload = new Upload();

		// When nothing matches, moveToFirst fails and getString throws; the catch logs it and the
		// method returns an empty Upload rather than null, so callers must check its fields.
		try
		{
			upload.setId(Integer.parseInt(cursor.getString(0)));
			upload.setUploadUuid(cursor.getString(1));
			upload.setUploadInterviewUuid(cursor.getString(2));
			upload.setUploadId(cursor.getString(3));
			upload.setCompany(cursor.getString(4));
			upload.setQuestion(cursor.getString(5));
			upload.setUploadType(cursor.getString(6));
			upload.setUploadStatus(cursor.getString(7));
			upload.setUploadThumb(cursor.getString(8));
		}
		catch (Exception e)
		{
			Log.d("getUpload(" + uploadUuid + ")", e.toString());
		}

		if (cursor != null)
			cursor.close();

		Log.d("getUpload(" + uploadUuid + ")", upload.toString());

		return upload;
	}
	////////////////////////////////////////

	////////////////////////////////////////
	// GET UPLOAD
	public Upload getUpload(String uploadId)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		// Same as getUploadFromUUID but matched on uploadId; if uploadIds repeat, only one row
		// comes back.
		Cursor cursor = db.query(TABLE_UPLOADS,
				COLUMNS,
				KEY_UPLOADID + " = ?",
				new String[] {uploadId},
				null,
				null,
				null,
				"1");

		if (cursor != null)
			cursor.moveToFirst();

		Upload upload = new Upload();

		// Same fallback as getUploadFromUUID: an empty Upload when no row matches.
		try
		{
			upload.setId(Integer.parseInt(cursor.getString(0)));
			upload.setUploadUuid(cursor.getString(1));
			upload.setUploadInterviewUuid(cursor.getString(2));
			upload.setUploadId(cursor.getString(3));
			upload.setCompany(cursor.getString(4));
			upload.setQuestion(cursor.getString(5));
			upload.setUploadType(cursor.getString(6));
			upload.setUploadStatus(cursor.getString(7));
			upload.setUploadThumb(cursor.getString(8));
		}
		catch (Exception e)
		{
			Log.d("getUpload(" + uploadId + ")", e.toString());
		}

		Log.d("getUpload(" + uploadId + ")", upload.toString());

		return upload;
	}
	////////////////////////////////////////

	////////////////////////////////////////
	// GET ALL UPLOADS (errors first, then uploading, then completed newest first)
	public List<Upload> getAllUploads()
	{
		// Must come before the three passes below, since getCursorUploads appends to this field.
		uploads = new LinkedList<>();

		SQLiteDatabase db = this.getWritableDatabase();

		// Three queries fix the order: 'upload error' rows, then 'uploading', then 'upload
		// complete' by descending id. Rows with any other status are left out. Example: ids 1
		// complete, 2 error, 3 complete, 4 uploading give [2, 4, 3, 1].
		Cursor errorCursor = db.rawQuery("SELECT * FROM "
				+ TABLE_UPLOADS
				+ " WHERE "
				+ KEY_UPLOAD_STATUS
				+ " = 'upload error'", null);

		Cursor uploadingCursor = db.rawQuery("SELECT * FROM "
				+ TABLE_UPLOADS
				+ " WHERE "
				+ KEY_UPLOAD_STATUS
				+ " = 'uploading'", null);

		Cursor completeCursor = db.rawQuery("SELECT * FROM "
				+ TABLE_UPLOADS
				+ " WHERE "
				+ KEY_UPLOAD_STATUS
				+ " = 'upload complete'"
				+ " ORDER BY "
				+ KEY_ID
				+ " DESC", null);

		Upload child = null;
		getCursorUploads(errorCursor, child);
		getCursorUploads(uploadingCursor, child);
		getCursorUploads(completeCursor, child);
		errorCursor.close();
		uploadingCursor.close();
		completeCursor.close();

		Log.d("getAllUploads()", uploads.toString());

		return uploads;
	}

	private void getCursorUploads(Cursor cursor, Upload child)
	{
		// moveToFirst returns false on an empty cursor, so an empty status group adds nothing.
		if (cursor.moveToFirst())
		{
			do
			{
				// A new Upload for each row is needed; reusing one object would fill the list with
				// references to the last row.
				child = new Upload();
				child.setId(Integer.parseInt(cursor.getString(0)));
				child.setUploadUuid(cursor.getString(1));
				child.setUploadInterviewUuid(cursor.getString(2));
				child.setUploadId(cursor.getString(3));
				child.setCompany(cursor.getString(4));
				child.setQuestion(cursor.getString(5));
				child.setUploadType(cursor.getString(6));
				child.setUploadStatus(cursor.getString(7));
				child.setUploadThumb(cursor.getString(8));

				// add to uploads list
				uploads.add(child);
			}
			while (cursor.moveToNext());
		}
	}
	////////////////////////////////////////

	////////////////////////////////////////
	// UPDATE UPLOAD
	public void updateUploadStatus(String uploadId, String status)
	{
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();

		// Case is ignored: "complete" becomes "upload complete", "error" becomes "upload error",
		// and anything else, e.g. "Paused", becomes "uploading". A null status throws
		// NullPointerException.
		if (status.equalsIgnoreCase("complete"))
			values.put(KEY_UPLOAD_STATUS, "upload complete");
		else if (status.equalsIgnoreCase("error"))
			values.put(KEY_UPLOAD_STATUS, "upload error");
		else
			values.put(KEY_UPLOAD_STATUS, "uploading");

		// Updates every row with this uploadId; zero matches changes nothing and raises no error.
		db.update(
				TABLE_UPLOADS,
				values,
				KEY_UPLOADID + " = ?",
				new String[]{uploadId});

		db.close();

		//TODO: you can't count on this being true
		Log.d("updateUpload()", "upload complete");
	}
	////////////////////////////////////////

	////////////////////////////////////////
	// UPDATE UPLOAD
	public void updateUploadThumb(String uploadId, String thumb)
	{
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		// Only the thumb column changes; the other fields of matching rows are kept.
		values.put(KEY_UPLOAD_THUMB, thumb);

		db.update(
				TABLE_UPLOADS,
				values,
				KEY_UPLOADID + " = ?",
				new String[]{uploadId});

		db.close();

		Log.d("updateUpload()", "thumb url added: " + thumb);
	}
	////////////////////////////////////////

	////////////////////////////////////////
	// DELETE UPLOAD
	public void deleteUpload(String uploadId)
	{
		SQLiteDatabase db = getWritableDatabase();

		// Removes every row with this uploadId.
		db.delete(TABLE_UPLOADS,
				KEY_UPLOADID + " = ?",
				new String[] {uploadId});

		db.close();
	}
	////////////////////////////////////////
}
