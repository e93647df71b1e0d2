/*
 * Backs up the app's book database to external storage and imports books from a chosen .db file
 * found there, driven by a chain of dialogs. Export goes exportDB, inputDatabaseName,
 * exportDatabase, and the file copy runs on the thread that handled the click. Import goes
 * importDB, showImportDialog, then run on a worker thread scans storage and posts to handler. The
 * list dialog that handler shows calls verifyDatabase, which checks the file's layout and starts a
 * second worker for importDatabase that reports through importHandler. The workers and the
 * handlers share the file lists and the error and success fields, which each handler reads after
 * the message sent behind those writes.
 */
package com.dortelor.mybookslibrary;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DatabaseImportExport implements Runnable{
	private Context context;
	/**
	 * Shown while run scans storage; handler dismisses it.
	 */
	private ProgressDialog pd;//working progress dialog
	/**
	 * Shown while importDatabase runs; importHandler dismisses it.
	 */
	private ProgressDialog importDialog;//importing progress dialog
	//error and success codes
	private int errorCode, successCode;
	//error and success messages
	private String errorMessage, successMessage;
	/**
	 * Labels for the import list, index-aligned with fileList; filled by run before handler shows
	 * them.
	 */
	private String[] path = null;
	/**
	 * Every .db file found by getfile, in scan order; the list dialog looks up the chosen item
	 * here by index.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();
	/**
	 * Paths of the same files; run uses its size to size path.
	 */
	private ArrayList<String> filePaths = new ArrayList<String>();
	//handles the result of the database search
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //dismiss working msg
        	if(pd!=null)pd.dismiss();
        	//check number of databases found
        	if(msg.getData().getInt("size")>0){
	        	// A size above zero means run found at least one .db file; the item labels come
	        	// from path.
	        	Builder b = new Builder(context);
	            b.setTitle(context.getResources().getString(R.string.Choose_Import_File));
	            //show list of databases found
	            b.setItems(path, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int which) {
                        // which indexes fileList because path was built from it in the same order,
                        // so the chosen label and file match.
                        verifyDatabase(fileList.get(which).getAbsoluteFile());
                        //flag db back up
        				SharedPreferences backupPrefs = context.getSharedPreferences("BACK_UP", 0);
        				SharedPreferences.Editor backupEditor = backupPrefs.edit();
        				// The BACK_UP import flag is cleared right after verifyDatabase returns,
        				// which is before the import worker has ended.
        				backupEditor.putBoolean("import", false);
        				backupEditor.commit();
	                }
	            });
	            b.create().show();
        	}else{
        		// With no .db file found, the user is told so and the same BACK_UP flag is still
        		// cleared.
        		alert(context.getResources().getString(R.string.No_database_found_imported));
        		//flag db back up
				SharedPreferences backupPrefs = context.getSharedPreferences("BACK_UP", 0);
				SharedPreferences.Editor backupEditor = backupPrefs.edit();
				backupEditor.putBoolean("import", false);
				backupEditor.commit();
        	}
        }
    };
    
    //handles the end of the import
    Handler importHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
                // Runs after the import worker ends or fails; error codes 1 to 4 all show
                // errorMessage, and successCode 1 shows successMessage.
                if(importDialog!=null)importDialog.dismiss();
                if (errorCode==1) {//corrupt database
    				alert(errorMessage);
    			}else if (errorCode==2) {//invalid database
    				alert(errorMessage);
    			}else if (errorCode==3) {
    				alert(errorMessage);
    			}else if (errorCode==4) {
    				alert(errorMessage);
    			}
                if (successCode==1) {//imported successfully
    				alert(successMessage);
    			}
                //flag db import
				SharedPreferences backupPrefs = context.getSharedPreferences("DATABASE", 0);
				SharedPreferences.Editor backupEditor = backupPrefs.edit();
				backupEditor.putBoolean("import", true);
				backupEditor.commit();
        }
    };

	/**
	 * Both handlers are bound to the Looper of the thread that builds this object, so it must be
	 * constructed on a Looper thread, normally the main thread, for their dialogs to show there.
	 */
	public DatabaseImportExport(Context context) {
		this.context = context;
	}
	
	/**
	 * Backup the database to the external storage.
	 */
	public void exportDB(){
		// Confirmation step; only OK leads on to naming the backup file.
		Builder builder = new Builder(context);
		builder.setMessage(context.getResources().getString(R.string.Export_database_internal));
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	 		     public void onClick(DialogInterface dialog, int whichButton) {
	 		    	 inputDatabaseName();
	 		     }
		 });
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	 		     public void onClick(DialogInterface dialog, int whichButton) {

	 		     }
		 });
		AlertDialog helpDialog = builder.create();
		helpDialog.show();
	}
	
	private void inputDatabaseName() {
		LayoutInflater factory = LayoutInflater.from(context);
		// The layout must contain an EditText with id file_name; its text becomes the backup name.
		final View textEntryView = factory.inflate(R.layout.alert_dialog_database_name, null);
		Builder builder = new Builder(context);
		builder.setTitle(context.getResources().getString(R.string.Enter_file_name));
		builder.setView(textEntryView).setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText db_name = (EditText) textEntryView.findViewById(R.id.file_name);
						String database_name=db_name.getText().toString();
						// Example: entering books writes books.db at the external storage root;
						// the export flag is cleared afterwards whether or not the copy succeeded.
						exportDatabase(database_name);
						//flag db back up
	    				SharedPreferences backupPrefs = context.getSharedPreferences("BACK_UP", 0);
	    				SharedPreferences.Editor backupEditor = backupPrefs.edit();
	    				backupEditor.putBoolean("export", false);
	    				backupEditor.commit();
					}
				})
				.setNeutralButton(R.string.alert_dialog_default,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The neutral button uses the fixed name mybookslibrary, giving
								// mybookslibrary.db.
								exportDatabase("mybookslibrary");
								//flag db back up
			    				SharedPreferences backupPrefs = context.getSharedPreferences("BACK_UP", 0);
			    				SharedPreferences.Editor backupEditor = backupPrefs.edit();
			    				backupEditor.putBoolean("export", false);
			    				backupEditor.commit();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
							
					}
				});
		AlertDialog helpDialog = builder.create();
		helpDialog.show();
	}
	
	private void exportDatabase(String name) {
		// The source is the app's own freebookslibrary.db, and the copy goes straight into the
		// external storage root, not a subfolder.
		File sd = Environment.getExternalStorageDirectory();
		File currentDB = context.getDatabasePath("freebookslibrary.db");
		String backupDB = sd.getAbsolutePath()+"/"+name+".db";
		FileInputStream in;
		try {
			in = new FileInputStream(currentDB);
			FileChannel src = in.getChannel();
			// FileOutputStream replaces any file of the same name, so exporting twice under one
			// name keeps only the latest copy.
			FileChannel dst = new FileOutputStream(backupDB).getChannel();
			// Requests all src.size() bytes, written from position 0 of the destination.
			dst.transferFrom(src, 0, src.size());
			in.close();
			src.close();
			dst.close();
			// The copy runs on the clicking thread, so this alert shows only after it has
			// finished.
			alert(context.getResources().getString(R.string.Database_exported_internal));
		} catch (IOException e) {
			e.printStackTrace();
			alert(context.getResources().getString(R.string.Failed_export_database_internal));
		}
	}
	
	/**
	 * Import database.
	 * 
	 */
	public void importDB(){
		Builder builder = new Builder(context);
		builder.setMessage(context.getResources().getString(R.string.Import_database));
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showImportDialog();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog h = builder.create();
		h.show();
	}
	
	private void showImportDialog(){
		// Indeterminate and not cancelable, so it stays until handler dismisses it.
		pd = ProgressDialog.show(context, context.getResources().getString(R.string.Working), context.getResources().getString(R.string.Please_wait)+"...", true, false);
        // run executes on this new thread and hands its result back through handler.
        new Thread(this).start();
	}
	
	public void run() {
		// Recursively collects every .db file under external storage into fileList and filePaths.
		getfile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
		int listSize=filePaths.size();
		path = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			SQLiteDatabase db=null;
			int ver=-1;
			try{
				// Each file is opened read-only just to read its user version for the label.
				db = SQLiteDatabase.openDatabase(fileList.get(i).getPath(), null, SQLiteDatabase.OPEN_READONLY);
			    ver = db.getVersion();
			    db.close();
			}catch (Exception e) {
				//unreadable file, keep version -1
			}
			// i+1 is added before the string join, so the first file, books.db at version 2, gets
			// "1) books.db (ver=2)"; a file that cannot be opened shows ver=-1.
			path[i]=i+1+") "+fileList.get(i).getName()+" (ver="+ver+")";
		}
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        // The count travels in the message so handler can choose between the list and the
        // none-found alert.
        b.putInt("size", listSize);
        msg.setData(b);
        handler.sendMessage(msg);
	}
	
	/**
	 * Get all database files in the external storage.
	 */
    private ArrayList<File> getfile(File dir) {
    	// listFiles gives null for a directory it cannot read, which is then skipped; the walk is
    	// depth-first.
    	File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                	getfile(listFile[i]);
                } else {
                    // The suffix match is case-sensitive, so a file named BOOKS.DB is not
                    // collected.
                    if (listFile[i].getName().endsWith(".db")) {
                        fileList.add(listFile[i]);
                        filePaths.add(listFile[i].getPath());
                    }
                }
            }
        }
		return fileList;
    }
    
    private void verifyDatabase(final File db){
    	// The structure check runs on the calling thread before any progress dialog; on failure
    	// checkDbIsValid has already set errorMessage.
    	if (checkDbIsValid(db)) {
			importDialog = new ProgressDialog(context);
			importDialog.setTitle(context.getResources().getString(R.string.Importing)+" "
					+ context.getResources().getString(R.string.Database));
			importDialog
					.setMessage(context.getResources().getString(R.string.Importing)+"...");
			importDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			importDialog.show();
			Thread td = new Thread(new Runnable() {
				public void run() {
					try {
						importDatabase(db);
						// The end-of-import message is sent after importDatabase returns, or with
						// the error when it throws.
						importHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from importDatabase, such as a failed open, is reported as
						// errorCode 2 with the e3 message.
						errorCode=2;
						errorMessage=context.getResources().getString(R.string.e3);
						importHandler.sendEmptyMessage(0);
					}
				}
			});
			td.start();
		}
    	else{
    		alert(errorMessage);
    	}
    }
    
    /**
     * Returns true only when every table of a version 1 or 2 file has the expected columns; on
     * false, errorCode and errorMessage say why, and on true they are left as they were.
     */
    private boolean checkDbIsValid(File db){
    	boolean validity=false;
		SQLiteDatabase db1=null;
		Cursor[] c=null;
		try{
			// A file SQLite cannot read throws an SQLiteException here or in the queries below,
			// which maps to errorCode 2 and e2.
			db1 = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			int checkVersion = db1.getVersion();
			int size=0;
			String[] columnNames=null;
			String[] tableName=null;
			// Versions 1 and 2 (DatabaseHelper's) share one layout: 6 tables of 17 columns each.
			if(checkVersion==1||checkVersion==2){
				size=17;
				columnNames = new String[] { "ID", "TITLE", "AUTHORS",
	    				"LANGUAGE", "YEAR", "ISBN", "EDITION",
	    				"CATEGORY", "GENRE", "PUBLISHER", "PUBLISHDATE",
	    				"PRICE", "CURRENCY", "PAGES",
	    		    	"DATE", "TIME", "GOOGLEID"
	    		    	};
				c=new Cursor[6];
				tableName=new String[]{"TABLE_LIBRARY", "TABLE_READ", "TABLE_UNREAD", 
	    				"TABLE_PURCHASED", "TABLE_DIGITAL", "TABLE_BUY"};
			}
			//other versions leave the cursors null and end up in the generic error
			for(int i=0;i<c.length;i++){
				// select * returns the table's real columns so their count and names can be
				// compared; a missing table makes rawQuery throw an SQLiteException.
				c[i]=db1.rawQuery("select * from "+tableName[i]+" order by ID", null);
			}
			//check if selected db structure is correct
			if(checkVersion==1||checkVersion==2){
				for(int j=0;j<c.length;j++){
					int colCount=c[j].getColumnCount();
					// A version 1 or 2 table must have exactly 17 columns. The names are then compared
					// in order, ignoring case.
					if(colCount<size||colCount>size){
						// Example: a table with 18 columns fails here with errorCode 1 even if its
						// first 17 names match.
						errorCode=1;
						errorMessage=context.getResources().getString(R.string.Database_is_corrupt);
						return validity;
					}
					for(int k=0;k<size;k++){
						// A column named title matches TITLE, but a column out of order fails.
						if(!c[j].getColumnName(k).equalsIgnoreCase(columnNames[k])){
							errorCode=1;
							errorMessage=context.getResources().getString(R.string.Database_is_corrupt);
							return validity;
						}
					}
				}
			}
			db1.close();
			for(int i=0;i<c.length;i++)c[i].close();
			validity=true;
		}catch(IllegalArgumentException e){
			// IllegalArgumentException maps to errorCode 3 and the e1 message.
			e.printStackTrace();
			errorCode=3;
			errorMessage=context.getResources().getString(R.string.e1);
			validity=false;
		}catch(SQLiteException e){
			e.printStackTrace();
			errorCode=2;
			errorMessage=context.getResources().getString(R.string.e2);
			validity=false;
		}catch (Exception e) {
			e.printStackTrace();
			errorCode=2;
			errorMessage=context.getResources().getString(R.string.e3);
			validity=false;
		}finally{
			// Also on an early return or an exception.
			if(db1!=null&&db1.isOpen())db1.close();
			for(int i=0;c!=null&&i<c.length;i++)if(c[i]!=null)c[i].close();
		}
		return validity;
    }
    
    /**
     * Runs on the import worker thread. tableName is only set for versions 1 and 2, and the loop below is
     * guarded by the same version check.
     */
    private void importDatabase(File db){
		SQLiteDatabase db1;
		db1 = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		int checkVersion = db1.getVersion();
		String[] tableName=null;
		if(checkVersion==1||checkVersion==2){
			tableName=new String[]{"TABLE_LIBRARY", "TABLE_READ", "TABLE_UNREAD", 
    				"TABLE_PURCHASED", "TABLE_DIGITAL", "TABLE_BUY"};
		}
		db1.close();
			
		// Books are written through DatabaseHelper, while rows are read from the chosen file.
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		int ver=d.getVersion();
		d.close();
		if(ver==1||ver==2){
			for(int i=0;i<tableName.length;i++){
				// getAllRows opens its own connection to the file for each table; that connection
				// is closed through the cursor once the table is done.
				Cursor c=getAllRows(db,tableName[i]);
				if (c.moveToFirst()) {
					do{
						// Indexes 1 to 16 follow getAllRows' projection order; index 0, the file's
						// ID, is not passed to addBook.
						String booksTitle=c.getString(1);
						String authors=c.getString(2);
						String language=c.getString(3);
						String year=c.getString(4);
						String isbn=c.getString(5);
						String edition=c.getString(6);
						String category=c.getString(7);
						String genre=c.getString(8);
						String publisher=c.getString(9);
						String publishDate=c.getString(10);
						String price=c.getString(11);
						String currency=c.getString(12);
						String pages=c.getString(13);
						String date=c.getString(14);
						String time=c.getString(15);
						String googleID=c.getString(16);
					
						//add the book only if it is not already in the table
						Cursor existing=helper.getBook(booksTitle,tableName[i]);
						if(!existing.moveToFirst()){
							helper.addBook(booksTitle, authors, language, year, isbn, edition, category, genre, publisher,
										publishDate, price, currency, pages, date, time, googleID, tableName[i]);
						}
						existing.close();
					}while(c.moveToNext());
				}
				// The cursor is closed first, then the database it came from, which getAllRows
				// left open.
				c.close();
				((SQLiteCursor) c).getDatabase().close();
			}
		}
		helper.close();
		// Reached only when every table was read without an exception; a throw skips this and
		// verifyDatabase reports the error instead.
		successCode=1;
		successMessage=context.getResources().getString(R.string.Database_imported_successfully);
    }
    
    /**
     * Returns null unless the file's version is 1 or 2. Rows are ordered by TITLE, ignoring case.
     */
    private Cursor getAllRows(File db,String db_table) {
		Cursor cursor = null;
		// Opened read-write though only queried; the connection stays open with the returned
		// cursor for importDatabase to close.
		SQLiteDatabase db1 = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		int checkVersion = db1.getVersion();
		if(checkVersion==1||checkVersion==2){
			cursor=db1.query(db_table, new String[] { "ID", "TITLE", "AUTHORS",
				"LANGUAGE", "YEAR", "ISBN", "EDITION",
				"CATEGORY", "GENRE", "PUBLISHER", "PUBLISHDATE",
				"PRICE", "CURRENCY", "PAGES",
		    	"DATE", "TIME", "GOOGLEID"
		    	},
		    	null, null, null, null, "TITLE COLLATE NOCASE ASC");
		}
		return cursor;
	}
    
    /**
     * Show a message in a dialog.
     */
    private void alert(String msg){
		// A null listener on OK just dismisses the dialog; every caller runs on the main thread,
		// from dialog clicks or the handlers.
		Builder b = new Builder(context);
		b.setMessage(msg);
		b.setPositiveButton(R.string.alert_dialog_ok, null);
		b.create().show();
	}
}
