/*
 * Shows the template names in alphabetical order and highlights the selected one. A tap on a row
 * or a call to setTemplate changes the selection, repaints the rows and passes the new name to the
 * registered callback. The first name starts selected without calling the callback.
 */
package net.rentatec.passwords.main;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.rentatec.common.db.Dao;
import net.rentatec.common.ui.DaoFragment;
import net.rentatec.common.ui.StaticAdapter;
import net.rentatec.common.utils.Callable;
import net.rentatec.passwords.R;
import net.rentatec.passwords.data.Template;

public class TemplatesFragment extends DaoFragment {

	private Dao<Template, Integer> mDao;
	private StaticAdapter<String> mAdapter;
	private ListView mList;
	private String mTemplate;
	private Callable<String, Void> mOnChangeCallback;

	public String getTemplate() {
		return mTemplate;
	}

	/**
	 * Needs onCreateView to have run so mAdapter exists; a name not in the list highlights no row.
	 */
	public void setTemplate(String template) {
		mTemplate = template;
		mAdapter.notifyDataSetChanged();

		if (mOnChangeCallback != null) {
			mOnChangeCallback.call(mTemplate);
		}
	}

	private String[] loadData() {
		List<Template> templates = mDao.queryForAll();
		String[] names = new String[templates.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = templates.get(i).getName();
		}

		// The sort is case-sensitive; with the seeded templates the order is Bank Card, Note,
		// Website.
		Arrays.sort(names);

		return names;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_templates, container, false);
		mDao = createDao(Template.class);

		mList = (ListView) fragment.findViewById(R.id.templates_list);
		final String[] templates = loadData();
		// At least one template must exist or this index fails; with the seeded rows the default
		// is Bank Card.
		mTemplate = templates[0];

		mAdapter = new StaticAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, templates) {

			@Override
			protected void initView(View view, String item) {
				TextView text = (TextView) view;
				Resources resources = TemplatesFragment.this.getResources();

				// Both branches set background, text color and typeface, so a row that loses the
				// selection returns to the plain style.
				text.setPadding(10, 0, 0, 0);
				text.setText(item);

				if (item.equals(mTemplate)) {
					text.setBackgroundColor(resources.getColor(R.color.blue3));
					text.setTextColor(resources.getColor(android.R.color.white));
					text.setTypeface(null, Typeface.BOLD);
				} else {
					text.setBackgroundColor(resources.getColor(android.R.color.white));
					text.setTextColor(resources.getColor(android.R.color.secondary_text_light));
					text.setTypeface(null, Typeface.NORMAL);
				}
			}

		};
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same sorted array handed to the adapter.
				mTemplate = templates[position];
				mAdapter.notifyDataSetChanged();

				if (mOnChangeCallback != null) {
					mOnChangeCallback.call(mTemplate);
				}
			}

		});

		return fragment;
	}

	public void setOnChangeCallback(Callable<String, Void> callback) {
		mOnChangeCallback = callback;
	}

}
