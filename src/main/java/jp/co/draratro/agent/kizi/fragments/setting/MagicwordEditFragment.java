/*
 * Lets the user enter up to three magic words and pick an app package for one magic word entry,
 * either creating a new entry or editing the one at the activity's selected position. onAttach
 * binds the hosting MagicwordEditActivity. Its settings object supplies the entry list, the
 * spinner's package list, and the labels and icons. onCreateView then fills the boxes and the
 * spinner from the entry being edited. The public saveMagicword validates the three boxes, checks
 * each word with isMagicwordTaken, and either shows one combined dialog or writes the whole
 * updated list back through saveMagicwordList. It relies on onCreateView having run first, since
 * it reads the views and mEditingItem set there.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.kizi.activities.MagicwordEditActivity;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MagicwordEditFragment.java
 */
public class MagicwordEditFragment extends LeakWatchedFragment implements View.OnFocusChangeListener {
    /** for logging */
    private final Logger mLogger = LoggerFactory.getLogger(MagicwordEditFragment.class);
    /** Activity instance for2Bind */
    private MagicwordEditActivity mActivity;

    /** ward1 input box*/
    private EditText     mWordEdit1;
    /** word2 input box*/
    private EditText     mWordEdit2;
    /** word3 input box*/
    private EditText     mWordEdit3;
    /** Applist Spinner*/
    private Spinner      mSpinner;
    
    /**
     * Entry being edited, taken in onCreateView from copyMagicwordList at the activity's selected
     * position. It is null when that position is -1, and saveMagicword then appends a new entry
     * instead of replacing one.
     */
    private MagicwordItem mEditingItem = null;

    public MagicwordEditFragment() {
        super();
    }

    /**
     * Activityとバインドする
     * 
     * @param activity Activityのインスタンス
     */
    private void bindActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Class.cast throws ClassCastException for any other activity type, so this fragment works
        // only inside MagicwordEditActivity.
        mActivity = MagicwordEditActivity.class.cast(activity);
    }

    /**
     * Regist / Edit Magicword
     */
    public int saveMagicword() {
        // Returns 0 when all three boxes are empty and nothing is saved. Returns -1 when any word
        // fails a check; a dialog has then been shown and nothing is saved. Returns 1 after the
        // list has been saved.
        MagicwordItem item = new MagicwordItem();
        
        // The spinner's items are the package name strings from PackageSpinnerAdapter.getItem, so
        // this is the chosen package name.
        String selPackage = mSpinner.getSelectedItem().toString();

        List<String> vErrors = new ArrayList<String>();
        List<String> vMagic = new ArrayList<String>();
        
        if ((mWordEdit1.getText().length()+mWordEdit2.getText().length()+mWordEdit3.getText().length())==0) {
            return 0;
        }        
        // When the first word is non-empty and all three boxes are identical, only one error is
        // reported rather than one per box, and no word is accepted. Otherwise each later box is
        // compared with the earlier ones.
        if ((mWordEdit1.getText().length() > 0) && (mWordEdit1.getText().toString().equals(mWordEdit2.getText().toString())) && (mWordEdit1.getText().toString().equals(mWordEdit3.getText().toString()))) {
            vErrors.add(mActivity.getString(AppResource.StringRes.sagent_error_magicword_ngword,mWordEdit1.getText()));
        } else {
            if (mWordEdit1.getText().length() > 0) {
                vMagic.add(mWordEdit1.getText().toString());
            }
            if (mWordEdit2.getText().length() > 0) {
                if (mWordEdit2.getText().toString().equals(mWordEdit1.getText().toString())){
                    vErrors.add(mActivity.getString(AppResource.StringRes.sagent_error_magicword_ngword,mWordEdit2.getText()));
                } else {
                    vMagic.add(mWordEdit2.getText().toString());
                }
            }
            // Example: boxes "a", "a", "b" accept "a", report an error for box 2 and accept "b".
            // vMagic is then [a, b] with one error, so the method returns -1. Boxes "", "x", "x"
            // accept "x" from box 2 and report box 3 because it equals box 2.
            if (mWordEdit3.getText().length() > 0) {
                if (mWordEdit3.getText().toString().equals(mWordEdit1.getText().toString())){
                    vErrors.add(mActivity.getString(AppResource.StringRes.sagent_error_magicword_ngword,mWordEdit3.getText()));
                } else {
                    if (mWordEdit3.getText().toString().equals(mWordEdit2.getText().toString())){
                        vErrors.add(mActivity.getString(AppResource.StringRes.sagent_error_magicword_ngword,mWordEdit3.getText()));
                    } else {
                        vMagic.add(mWordEdit3.getText().toString());
                    }
                }
            }
        }
        // Taken-word checks use the package the entry had when editing began, or the spinner
        // choice for a new entry. The item saved below always takes the spinner's current choice.
        String sTestPackage = mEditingItem != null ? mEditingItem.getAppPackage() : selPackage;
        // Every accepted word is checked, so several duplicate errors can be collected on top of
        // the same-word errors above.
        for(int c = 0; c < vMagic.size(); c++) {
            if(mActivity.getMagicwordSettings().isMagicwordTaken(vMagic.get(c),sTestPackage)) {
                vErrors.add(mActivity.getString(AppResource.StringRes.sagent_error_magicword_duplicate,vMagic.get(c)));
            }
        }

        if(vErrors.size() > 0) {
            // Errors are joined with newlines, and a final line asking for another word is
            // appended; two errors give a three-line message.
            String sWarnMsg = "";
            for(int h = 0; h < vErrors.size(); h++) {
                if(!sWarnMsg.equals("")){
                    sWarnMsg += "\n";
                }
                sWarnMsg += vErrors.get(h);
            }
            sWarnMsg += "\n" + mActivity.getString(AppResource.StringRes.sagent_error_magicword_set_anotherword);
            
            mActivity.showMessageDialog(sWarnMsg);
            return -1;
        }
        item.setAppPackage(selPackage);
        item.setMagicwords(vMagic);

        // The whole list is rebuilt and saved in one call. A new entry goes at the end; an edited
        // one replaces the element at the activity's selected position, the same index
        // mEditingItem was read from.
        List<MagicwordItem> newList = mActivity.getMagicwordSettings().copyMagicwordList();

        if(mEditingItem == null) {
            newList.add(item);
        } else {
            newList.set(mActivity.getSelectedPosition(), item);
        }

        mActivity.getMagicwordSettings().saveMagicwordList(newList);
        
        return 1;
    }

    /**
     * Called when a fragment is first attached to its context. {@link #onCreate(Bundle)} will be called after this.
     *
     * @param activity A parent {@link Activity} for this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // In API 23 onAttach(Context context) will be called, so ignore this.
            return;
        }
        bindActivity(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // Binds through getActivity() rather than the Context argument, so the cast in
        // bindActivity receives the hosting activity.
        bindActivity(getActivity());
    }

    /**
     * Init view
     * 
     * @param inflater  inflater
     * @param container view container
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        View view = inflater.inflate(AppResource.Layout.sagent_magicword_edit_fragment, container, false);

        mSpinner = (Spinner)   view.findViewById(AppResource.Id.spinner);
        
        mWordEdit1 = (EditText) view.findViewById(AppResource.Id.edit_magicword1);
        // All three boxes share this fragment's focus listener, which shows or hides the soft
        // keyboard.
        mWordEdit1.setOnFocusChangeListener(this);

        mWordEdit2 = (EditText) view.findViewById(AppResource.Id.edit_magicword2);
        mWordEdit2.setOnFocusChangeListener(this);

        mWordEdit3 = (EditText) view.findViewById(AppResource.Id.edit_magicword3);
        mWordEdit3.setOnFocusChangeListener(this);

        // A selected position of -1 means a new entry. Any other value must be a valid index into
        // the settings list, or get throws.
        if(mActivity.getSelectedPosition() != -1) {
            mEditingItem = mActivity.getMagicwordSettings().copyMagicwordList().get(mActivity.getSelectedPosition());
            
            if(mEditingItem.getMagicwords() != null) {
            	// Cases fall through, so three words fill boxes 3, 2 and 1 in that order, and two
            	// words fill boxes 2 and 1. A list of zero or more than three words matches no
            	// case and leaves every box empty.
            	switch(mEditingItem.getMagicwords().size()) {
            	case 3:
            		mWordEdit3.setText(mEditingItem.getMagicwords().get(2));
            	case 2:
            		mWordEdit2.setText(mEditingItem.getMagicwords().get(1));
            	case 1:
            		mWordEdit1.setText(mEditingItem.getMagicwords().get(0));
            	}
            }
        } else {
            mEditingItem = null;
        }
        mLogger.debug("[TEST]アプリリスト抽出処理 BEGIN");

        // The spinner shows the package list returned by excludePackage, given the edited entry's
        // package, or null for a new entry.
        List<String> pList = mActivity.getMagicwordSettings().excludePackage(mEditingItem != null ? mEditingItem.getAppPackage() : null);

        mLogger.debug("[TEST]アプリリスト抽出処理 END 件数:" + pList.size());

        PackageSpinnerAdapter adapt = new PackageSpinnerAdapter(mActivity, pList);
        mSpinner.setAdapter(adapt);

        // Preselects the edited entry's package by its index in that list. If the package is
        // absent, the spinner keeps its default selection and an error is logged.
        if(mEditingItem != null) {
            int selIdx = -1;
            for(int idx = 0; idx < pList.size(); idx++) {
                if(mEditingItem.getAppPackage().equals(pList.get(idx))) {
                    selIdx = idx;
                    break;
                }
            }
            if(selIdx >= 0) {
                mSpinner.setSelection(selIdx);
            } else {
                mLogger.error("selcted package not found: " + mEditingItem.getAppPackage());
            }
        }
        
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * divert FocusChanges to static IME
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            // Gaining focus in any box forces the soft keyboard visible for the whole window;
            // losing focus forces it hidden.
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
    }

    /**
     * Base Adapter for Spinner
     */
    private class PackageSpinnerAdapter extends BaseAdapter {
        /** for context on Spinner.*/
        private Context mContext;
        /** Applist String List*/
        private List<String> mDataList;
        
        /** 
         * Constractor (Applist -> Spinner)
         * @param ctx   Context 
         * @param aData Applist 
         */
        public PackageSpinnerAdapter(Context ctx, List<String> aData){
            super();
            
            mContext = ctx;
            mDataList = aData;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids carry no meaning for this spinner.
            return 0;
        }
        
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A passed-in recycled row is reused as is. A new one is inflated only when none is
            // given, with no parent, so its root layout parameters are not applied.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(AppResource.Layout.sagent_magicword_package_item, null);
            }

            String sPack = mDataList.get(position);
            
            TextView tvPack = (TextView) convertView.findViewById(AppResource.Id.label);
            // Shows the app label and icon that the settings object resolves for the package,
            // rather than the raw package name.
            tvPack.setText(mActivity.getMagicwordSettings().getAppLabelForPackage(sPack));
            ImageView imIcon = (ImageView) convertView.findViewById(AppResource.Id.icon);
            imIcon.setImageDrawable(mActivity.getMagicwordSettings().getAppIconForPackage(sPack));

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // The closed spinner uses the selected-item layout, while getDropDownView uses the
                // plain item layout for the open list. Both fill the same label and icon ids.
                convertView = LayoutInflater.from(mContext).inflate(AppResource.Layout.sagent_magicword_package_item_selected, null);
            }
            
            String sPack = mDataList.get(position);
            
            TextView tvPack = (TextView) convertView.findViewById(AppResource.Id.label);
            tvPack.setText(mActivity.getMagicwordSettings().getAppLabelForPackage(sPack));
            ImageView imIcon = (ImageView) convertView.findViewById(AppResource.Id.icon);
            imIcon.setImageDrawable(mActivity.getMagicwordSettings().getAppIconForPackage(sPack));

            return convertView;
        }

    }
}
