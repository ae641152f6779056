/*
 * Edits one magic word or creates a new one, depending on the position passed in the launching
 * intent. A position of -1 means new-item mode: the title reads as new and the delete action is
 * hidden. Any other value is an index into the list kept by the shared MagicwordSettings object.
 * Saving is handed to the MagicwordEditFragment in the container, and the screen closes only when
 * that save returns something other than -1. Deleting copies the list, removes the entry at the
 * position and saves the whole list back.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.kizi.fragments.setting.MagicwordEditFragment;
import jp.co.draratro.agent.kizi.misc.MagicwordSettings;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A screen for editing the magicword.
 */
public class MagicwordEditActivity extends ClientActivity{
	private final Logger mLogger = LoggerFactory.getLogger(MagicwordEditActivity.class);
	private MagicwordSettings controller;
	/**
	 * This is the index of the entry being edited, or -1 when a new one is being created. It is
	 * set once in onCreate and exposed through getSelectedPosition.
	 */
	private int selectedPosition;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public MagicwordSettings getMagicwordSettings() {
		return controller;
	}

	/**
	 * Shows a cancelable dialog whose single OK button only dismisses it.
	 */
	public void showMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MagicwordEditActivity.this);
		builder.setMessage(msg);
		builder.setPositiveButton(AppResource.StringRes.sagent_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.Layout.sagent_magicword_edit_activity);
		// This takes the object from getInstance without calling init. MagicwordSettingActivity
		// calls init in its own onCreate before it starts this screen.
		controller = MagicwordSettings.getInstance();

		Intent intent = getIntent();
		// The key must match the one MagicwordSettingActivity puts into the intent. A missing
		// extra falls back to -1, which selects new-item mode.
		selectedPosition = intent.getIntExtra("jp.co.draratro.agent.convoy.activities.EXTRA_MAGICWORD_SELECTED_POSITION", -1);


		Toolbar toolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
		if (selectedPosition == -1) {
			TextView title = (TextView) toolbar.findViewById(AppResource.Id.title);
			title.setText(this.getResources().getString(AppResource.StringRes.sagent_dlg_magicword_new_title));
		}
		else {
			TextView title = (TextView) toolbar.findViewById(AppResource.Id.title);
			title.setText(this.getResources().getString(AppResource.StringRes.sagent_dlg_magicword_edit_title));
		}
		toolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.inflateMenu(AppResource.MenuRes.sagent_magicword_edit_menu);

		Menu menu = toolbar.getMenu();

		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getItemId() == AppResource.Id.action_delete) {
				Drawable drawable = menu.getItem(i).getIcon();
				// LightingColorFilter multiplies each color channel and then adds to it. Here
				// c*255/255 + 255 clamps to 255, so the icon is painted white while its alpha is
				// kept.
				drawable.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF));

				// In new mode there is nothing to delete, so the item is both disabled and hidden.
				// In edit mode, alpha 255 makes the icon fully opaque.
				if (getSelectedPosition() == -1)
				{
					menu.getItem(i).setEnabled(false);
					menu.getItem(i).setVisible(false);
				}
				else
				{
					menu.getItem(i).setEnabled(true);
					menu.getItem(i).setVisible(true);
					drawable.setAlpha(255);
				}
				// Only the first item with the delete id is styled, and the loop ends there.
				break;
			}
		}

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();

				if (id == AppResource.Id.action_delete) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MagicwordEditActivity.this);
					builder.setMessage(getString(AppResource.StringRes.sagent_dlg_discard_contents));
					builder.setPositiveButton(AppResource.StringRes.sagent_btn_delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The change is made on a copy, so the stored list changes only
							// through saveMagicwordList. remove(int) works by index, so position 2
							// drops the third entry.
							List<MagicwordItem> list = controller.copyMagicwordList();
							list.remove(selectedPosition);
							controller.saveMagicwordList(list);
							finish();
						}
					});
					builder.setNegativeButton(AppResource.StringRes.sagent_dlg_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else if (id == AppResource.Id.action_add) {
					// If saveMagicword returns -1 the screen stays open. Any other result closes
					// it.
					if (getEditFragment().saveMagicword() != -1) {
						finish();
					}
				}
				// This returns true for every item, including ids it does not handle, so each
				// click is treated as consumed.
				return true;
			}
		});

		// The fragment is added only on a fresh start, because the fragment manager restores it
		// after recreation. A second add would put two fragments in the container.
		if (null == savedInstanceState) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			MagicwordEditFragment mFragment = new MagicwordEditFragment();
			transaction.add(AppResource.Id.container, mFragment);
			transaction.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private MagicwordEditFragment getEditFragment() {
		MagicwordEditFragment editFragment = (MagicwordEditFragment) getFragmentManager()
				.findFragmentById(AppResource.Id.container);
		// checkNotNull throws NullPointerException if the container holds no MagicwordEditFragment
		// yet. That can happen because commit runs the add transaction later, not right away.
		Preconditions.checkNotNull(editFragment);
		return editFragment;
	}

}
