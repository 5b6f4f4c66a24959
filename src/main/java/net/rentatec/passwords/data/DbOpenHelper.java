/*
 * Defines the SQLite schema of the 'passwords' database at version 4 and seeds its templates.
 * onCreate runs on a new database: it builds tables for templates, their ordered fields, records,
 * record field values and name/value variables, then inserts three templates. onUpgrade brings
 * databases stored at a version below 4 up to the same template content.
 */
package net.rentatec.passwords.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class DbOpenHelper extends OrmLiteSqliteOpenHelper {

	public DbOpenHelper(Context context) {
		super(context, "passwords", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		db.execSQL("create table template (" + "name text primary key" + ")");
		// A field name is unique within one template only; seq orders the fields, while encryption
		// and type hold Encryption and FieldType constant names.
		db.execSQL("create table template_field (" + "template text," + "name text," + "encryption text not null,"
				+ "seq integer not null," + "type text not null," + "primary key (template, name)" + ")");

		db.execSQL("create table record (" + "id integer primary key autoincrement,"
				+ "template text not null,"
				+ "title text not null" +  ")");
		// This index serves lookups of records by template, as RecordAdapter does.
		db.execSQL("create index ix_record_template on record (template)");

		db.execSQL("create table record_field (" + "record_id text," + "name text not null,"
				+ "encryption text not null," + "salt text," + "value text not null,"
				+ "primary key (record_id, name)" + ")");

		db.execSQL("create table variable (" + "name text primary key, " + "value text" + ")");

		// Seeded templates are Bank Card with three fields, Note with one and Website with three;
		// Card Number, URL and Account are stored as NONE, the rest as AES.
		db.execSQL("insert into template (name) values ('Bank Card')");
		db.execSQL("insert into template (name) values ('Note')");
		db.execSQL("insert into template (name) values ('Website')");
		db.execSQL("insert into template_field (template, name, encryption, seq, type) values ('Bank Card', 'Card Number', 'NONE', 1, 'DIGITS')");
		db.execSQL("insert into template_field (template, name, encryption, seq, type) values ('Bank Card', 'Pin', 'AES', 2, 'DIGITS')");
		db.execSQL("insert into template_field (template, name, encryption, seq, type) values ('Bank Card', 'Password', 'AES', 3, 'PASSWORD')");
		db.execSQL("insert into template_field (template, name, encryption, seq, type) values ('Note', 'Message', 'AES', 1, 'SINGLE_LINE_TEXT')");
		db.execSQL("insert into template_field (template, name, encryption, seq, type) values ('Website', 'URL', 'NONE', 1, 'SINGLE_LINE_TEXT')");
		db.execSQL("insert into template_field (template, name, encryption, seq, type) values ('Website', 'Account', 'NONE', 2, 'SINGLE_LINE_TEXT')");
		db.execSQL("insert into template_field (template, name, encryption, seq, type) values ('Website', 'Password', 'AES', 3, 'PASSWORD')");
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Old databases gain the Note template, and every field named Password, in any template,
		// becomes type PASSWORD.
		if (oldVersion < 4) {
			db.execSQL("insert into template (name) values ('Note')");
			db.execSQL("insert into template_field (template, name, encryption, seq, type) values ('Note', 'Message', 'AES', 1, 'SINGLE_LINE_TEXT')");
			db.execSQL("update template_field set type='PASSWORD' where name='Password'");
		}
	}

}
