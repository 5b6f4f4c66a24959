/*
 * Holds the records list and rebuilds it for a template on demand.
 */
package net.rentatec.passwords.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.rentatec.common.db.Dao;
import net.rentatec.common.ui.DaoFragment;
import net.rentatec.passwords.R;
import net.rentatec.passwords.data.Record;

public class RecordsFragment extends DaoFragment {

	private Dao<Record, Integer> mDao;
	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_records, container, false);
		mDao = createDao(Record.class);

		mList = (ListView) fragment.findViewById(R.id.records_list);

		return fragment;
	}

	/**
	 * A fresh RecordAdapter is set on each call; this may run only after onCreateView has set
	 * mList and mDao.
	 */
	public void show(String template) {
		mList.setAdapter(new RecordAdapter(getActivity(), mDao, template));
	}

}
