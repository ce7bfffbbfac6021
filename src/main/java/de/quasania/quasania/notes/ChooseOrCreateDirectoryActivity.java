/*
 * Lets the user pick a directory for a note of the type given by the required noteType extra.
 * onCreate builds the list: when SyncManager reports isFtsVisible, it loads that type's group
 * names, removes blocked names and their nested children, and makes sure an optional preset path
 * and each of its parent levels are present. Otherwise the list holds one empty name and
 * noDirectories is set. The list is copied into allDirectories and shown through the adapter, with
 * a click listener that gets this activity. Any failure during setup is logged and the activity
 * finishes.
 */
package de.quasania.quasania.notes;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import de.quasania.quasania.R;
import app.log.AppResourceHolder;
import app.core.PreloadDefaults;
import app.sync.AppUtils;
import app.sync.SyncManager;
import base.ActivityHost;
import app.ui.DirectoryAdapter;
import app.sync.SortComparator;
import listeners.ActivityItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ChooseOrCreateDirectoryActivity extends ActivityHost implements PreloadDefaults {
	public static final int REQUEST_CODE = 0;
	/**
	 * Backing list of the adapter; the blocking and preset steps change it in place before it is
	 * bound.
	 */
	public ArrayList directories;
	/**
	 * Separate list filled with the same entries as directories at the end of onCreate.
	 */
	public ArrayList allDirectories;
	public String[] dirsToBlock;
	public DirectoryAdapter adapter;
	public ListView listView;
	/**
	 * Stays null when there is no presetDir extra, or when the preset is still missing after its
	 * parent levels are added; set to "" when the extra is empty.
	 */
	public String presetDir = null;
	public String selectedDir = null;
	public boolean noDirectories = false;
	public int noteType;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_choose_or_create_directory);

			noteType = getIntent().getIntExtra("noteType", -1);

			// -1 is also the default for a missing extra, so a missing type throws here, and the
			// outer catch logs it and finishes.
			if (noteType == -1) {
				throw new IllegalArgumentException();
			}

			listView = (ListView) findViewById(R.id.choose_create_dir_list);

			if (SyncManager.getInstance().isFtsVisible()) {
				directories = SyncManager.getInstance().getGroupNames(noteType);
					try {
						if (getIntent().hasExtra("dirsToBlock")) {
							dirsToBlock = getIntent().getStringArrayExtra("dirsToBlock");
						} else {
							dirsToBlock = new String[0];
						}

						// Names joined by "~@" form nested levels, so blocking "a" removes "a" and
						// "a~@b" but keeps "ab".
						if (dirsToBlock.length > 0 && directories.size() > 0) {
							Iterator iterator = directories.iterator();
							while (iterator.hasNext()) {
								String dir = (String) iterator.next();
								for (String blocked : dirsToBlock) {
									if (dir.equals(blocked)) {
										// Removing through the iterator avoids a
										// ConcurrentModificationException, and break stops a
										// second removal of the same entry.
										iterator.remove();
										break;
									} else if (dir.startsWith(blocked + "~@")) {
										iterator.remove();
										break;
									}
								}
							}
						}
					} catch (Exception e) {
						// A failure here is only logged, and the list keeps whatever state it
						// reached.
						AppResourceHolder.getInstance().logException(e);
					}

				if (getIntent().hasExtra("presetDir")) {
					try {
						if (TextUtils.isEmpty(getIntent().getStringExtra("presetDir"))) {
							presetDir = "";
						} else {
							boolean resort = false;

							if (directories.contains(getIntent().getStringExtra("presetDir"))) {
								presetDir = getIntent().getStringExtra("presetDir");
							} else {
								// For a missing "a~@b~@c", the loop builds "a", then "a~@b", then
								// "a~@b~@c", and appends each one not already listed.
								if (getIntent().getStringExtra("presetDir").contains("~@")) {
									String[] dirParts = getIntent().getStringExtra("presetDir").split("~@");

									String temp = "";
									for (int i = 0; i < dirParts.length; i++) {
										if (i > 0) {
											temp += "~@";
										}
										temp += dirParts[i];

										if (!directories.contains(temp)) {
											directories.add(temp);
											resort = true;
										}
									}

									if (directories.contains(getIntent().getStringExtra("presetDir"))) {
										presetDir = getIntent().getStringExtra("presetDir");
									}

								}
							}

							// Appended levels sit at the end of the list, so sorting is only
							// needed when something was added.
							if (resort) {
								Collections.sort(directories, new SortComparator(13));
							}


						}
					} catch (Exception e) {
						AppResourceHolder.getInstance().logException(e);
					}

				}
			} else {
				directories = new ArrayList();
				directories.add("");
				noDirectories = true;
			}

			allDirectories = new ArrayList();
			allDirectories.addAll(directories);

			adapter = new DirectoryAdapter(this, this, directories);
			listView.setAdapter(adapter);

			// add click listeners to listView
			listView.setOnItemClickListener(new ActivityItemClickListener(4, this));
		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
			finish();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		try {
			AppUtils.getInstance().setActivity(this);
		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
