/*
 * Main screen: a left drawer lists templates and the body lists the records of the selected one.
 * Choosing a template in the drawer reloads the records list and closes the drawer, and every
 * resume reloads it for the current template. The options menu adds a record of that template or
 * opens SyncActivity. As an AutoLockActivity it redirects to InitActivity when no password is
 * held.
 */
package net.rentatec.passwords.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import net.rentatec.common.ui.Mode;
import net.rentatec.common.utils.Callable;
import net.rentatec.passwords.AutoLockActivity;
import net.rentatec.passwords.R;
import net.rentatec.passwords.ciphers.PrngFixes;
import net.rentatec.passwords.record.RecordActivity;
import net.rentatec.passwords.sync.SyncActivity;

public class MainActivity extends AutoLockActivity {

	private DrawerLayout mDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	private TemplatesFragment mTemplatesFragment;
	private RecordsFragment mRecordsFragment;

	/**
	 * Back is swallowed, so this screen is never left through the back key.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setSupportActionBar((Toolbar) findViewById(R.id.action_bar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		PrngFixes.apply();

		mDrawer = (DrawerLayout) findViewById(R.id.main_drawer);
		// Redrawing the options menu on each open and close makes the menu be built again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, 0, 0) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}

		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawer.setDrawerListener(mDrawerToggle);
		// The drawer starts open, so the template list is shown first.
		mDrawer.openDrawer(Gravity.LEFT);

		FragmentManager manager = getSupportFragmentManager();
		mTemplatesFragment = (TemplatesFragment) manager.findFragmentById(R.id.main_templates);
		mRecordsFragment = (RecordsFragment) manager.findFragmentById(R.id.main_records);

		// Registered before the intent's template is applied, so that selection also refreshes the
		// records and closes the drawer.
		mTemplatesFragment.setOnChangeCallback(new Callable<String, Void>() {

			@Override
			public Void call(String template) {
				mRecordsFragment.show(template);
				mDrawer.closeDrawer(Gravity.LEFT);

				return null;
			}

		});

		String template = getIntent().getStringExtra("template");
		if (template != null) {
			mTemplatesFragment.setTemplate(template);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen, so records added or deleted
		// elsewhere are reloaded.
		mRecordsFragment.show(mTemplatesFragment.getTemplate());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// The drawer toggle handles the home icon tap first; only other items reach the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			handled = true;
		} else {
			switch (item.getItemId()) {
				case R.id.menu_add : {
					// ADD mode passes id 0 and the current template.
					RecordActivity.start(this, Mode.ADD, 0, mTemplatesFragment.getTemplate());
					break;
				}
				case R.id.menu_settings : {
					Intent intent = new Intent(this, SyncActivity.class);
					startActivity(intent);
					break;
				}
				default :
					handled = super.onOptionsItemSelected(item);
					break;
			}
		}

		return handled;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after state restore keeps the drawer indicator matching the drawer's open state.
		mDrawerToggle.syncState();
	}

}
