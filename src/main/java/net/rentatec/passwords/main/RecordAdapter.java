/*
 * Lists the records of one template ordered by title ignoring case, and indexes them by first
 * character for fast scrolling. Each row shows the title and opens RecordActivity in VIEW mode for
 * that record. getSections builds the sorted section array that getPositionForSection and
 * getSectionForPosition then read, so it must run before them.
 */
package net.rentatec.passwords.main;

import android.app.Activity;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.rentatec.common.db.Dao;
import net.rentatec.common.ui.DynamicAdapter;
import net.rentatec.common.ui.Mode;
import net.rentatec.passwords.R;
import net.rentatec.passwords.data.Record;
import net.rentatec.passwords.record.RecordActivity;

public class RecordAdapter extends DynamicAdapter<Record> implements SectionIndexer {

	private Dao<Record, Integer> mDao;
	private String mTemplate;
	private Object[] mSections;

	public RecordAdapter(Activity activity, Dao<Record, Integer> dao, String template) {
		super(activity, R.layout.listitem_record);
		mDao = dao;
		mTemplate = template;
	}

	@Override
	public void initView(View view, final Record item) {
		TextView titleText = (TextView) view.findViewById(R.id.record_title);
		titleText.setText(item.getTitle());
		titleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecordActivity.start(mActivity, Mode.VIEW, item.getId(), null);
			}

		});
	}

	@Override
	protected List<Record> load() {
		try {
			// The query result replaces mItems and is also returned.
			mItems = mDao.queryBuilder().orderByRaw("title collate nocase").where().eq("template", mTemplate).query();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		return mItems;
	}

	@Override
	public Object[] getSections() {
		List<Record> items = getItems();

		Set<Character> sections = new HashSet<>();
		for (int i = 0; i < items.size(); i++) {
			sections.add(getSection(items.get(i)));
		}

		mSections = sections.toArray();
		// Character order puts '#' first, then 'A' to 'Z', then '~'; for example titles '3D',
		// 'amex', 'Bank' and '*x' give [#, A, B, ~].
		Arrays.sort(mSections);

		return mSections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		List<Record> items = getItems();
		char section = (Character) mSections[sectionIndex];

		for (int i = 0; i < items.size(); i++) {
			if (getSection(items.get(i)) == section) return i;
		}

		// Reached only if no item has that section, giving the last position.
		return mItems.size() - 1;
	}

	@Override
	public int getSectionForPosition(int position) {
		List<Record> items = getItems();
		char section = getSection(items.get(position));

		// The binary search works because mSections is sorted.
		return Arrays.binarySearch(mSections, section);
	}

	private char getSection(Record record) {
		// An empty title has no first letter and goes with the symbols.
		char ch = record.getTitle().isEmpty() ? '~' : record.getTitle().charAt(0);
		// Character.isDigit also accepts non-ASCII digits, while accented and other non-ASCII
		// letters fall to '~'.
		if (Character.isDigit(ch)) {
			ch = '#';
		} else if (ch >= 'A' && ch <= 'Z') {
			// upper-case letters are their own section
		} else if (ch >= 'a' && ch <= 'z') {
			ch = Character.toUpperCase(ch);
		} else {
			ch = '~';
		}

		return ch;
	}

}
