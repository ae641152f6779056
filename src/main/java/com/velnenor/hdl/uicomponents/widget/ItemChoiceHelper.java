/*
 * Holds checked adapter positions in a SparseBooleanArray. setItemChecked is the single write
 * path, and it notifies the adapter of each changed row unless mNotifyChanges is false. The
 * SortedMapAdapter listener remaps positions on inserts, moves and removals by walking a cloned
 * snapshot while notifications are suppressed. In CHOICE_MODE_NONE, queries return -1, null or
 * false and setItemChecked does nothing. CHOICE_MODE_SINGLE clears every other choice before each
 * new check.
 */
package com.velnenor.hdl.uicomponents.widget;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds item choice mode support, like that of {@link android.widget.AbsListView},
 * to a {@link RecyclerView.Adapter}.
 *
 * <p>
 * To keep the checked positions in step with the data set, register
 * {@link #getSortedMapAdapterListener()} with the data set of the adapter.
 * The checked state is kept across instance state saving by
 * {@link #onSaveInstanceState} and {@link #onRestoreInstanceState}.
 */
public class ItemChoiceHelper {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChoiceMode {
    }

    public static final int CHOICE_MODE_NONE = 0;

    public static final int CHOICE_MODE_SINGLE = 1;

    public static final int CHOICE_MODE_MULTIPLE = 2;

    private static final String KEY_SAVED_STATE = "ItemChoiceHelper_SavedState";

    private int mChoiceMode = CHOICE_MODE_NONE;

    /**
     * Keys are adapter positions, and only true values are stored because unchecking deletes the
     * key.
     */
    private SparseBooleanArray mCheckStates = new SparseBooleanArray();

    private final RecyclerView.Adapter mAdapter;

    /**
     * Turned off while the listener remaps positions, so the adapter is not told about each
     * intermediate clear and set.
     */
    private boolean mNotifyChanges = true;

    private SortedMapAdapter.Listener mListener = new SortedMapAdapter.Listener() {
        @Override
        public void onInserted(int positionStart, int itemCount) {
            if (mChoiceMode == CHOICE_MODE_NONE)
                return;

            mNotifyChanges = false;

            // Iterating a clone keeps the loop stable while setItemChecked edits mCheckStates.
            SparseBooleanArray pos = getCheckedItemPositions();
            // Walks from the highest key downwards and stops at the first key below positionStart,
            // since keys are sorted. Going downwards matters. With checked {3,5} and 2 items
            // inserted at 3, 5 becomes 7 first, then 3 becomes 5. Going upwards, 3 would land on 5
            // before 5 had moved.
            for (int i = pos.size() - 1; i > -1; --i) {
                int key = pos.keyAt(i);

                if (key < positionStart)
                    break;

                if (pos.get(key)) {
                    setItemChecked(key, false);
                    setItemChecked(key + itemCount, true);
                }
            }

            mNotifyChanges = true;
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (mChoiceMode == CHOICE_MODE_NONE)
                return;

            mNotifyChanges = false;

            SparseBooleanArray pos = getCheckedItemPositions();
            // Only keys in [lo, hi] move. The moved item goes to toPosition, and the others shift
            // one step toward fromPosition. Example: move 1 to 4 with {1,3} checked gives shift
            // -1, so 1 becomes 4 and 3 becomes 2.
            int lo = Math.min(fromPosition, toPosition);
            int hi = Math.max(fromPosition, toPosition);
            int shift = fromPosition < toPosition ? -1 : 1;
            // All keys in range are cleared first, so the second pass cannot hit a key that has
            // not moved yet.
            for (int i = 0; i < pos.size(); ++i) {
                int key = pos.keyAt(i);
                if (key >= lo && key <= hi)
                    setItemChecked(key, false);
            }
            for (int i = 0; i < pos.size(); ++i) {
                int key = pos.keyAt(i);
                if (key >= lo && key <= hi)
                    setItemChecked(key == fromPosition ? toPosition : key + shift, true);
            }

            mNotifyChanges = true;
        }

        @Override
        public void onRemoved(int positionStart, int itemCount) {
            if (mChoiceMode == CHOICE_MODE_NONE)
                return;

            mNotifyChanges = false;

            SparseBooleanArray pos = getCheckedItemPositions();
            int size = pos.size();

            /*
             * Check removed items and clear.
             */
            for (int i = 0; i < size; ++i) {
                int key = pos.keyAt(i);

                if (key < positionStart)
                    continue;

                if (key > positionStart + itemCount - 1)
                    break;

                setItemChecked(key, false);
            }

            /*
             * Re-calc checked state and set.
             */
            pos = getCheckedItemPositions();
            size = pos.size();
            for (int i = 0; i < size; ++i) {
                int key = pos.keyAt(i);

                if (key < positionStart)
                    continue;

                setItemChecked(key, false);
                setItemChecked(key - itemCount, true);
            }

            mNotifyChanges = true;
        }

        @Override
        public void onChanged(int positionStart, int itemCount) {
            // Do nothing.
        }
    };

    public ItemChoiceHelper(RecyclerView.Adapter adapter) {
        super();

        mAdapter = adapter;
    }

    /**
     * Keys are collected before clearing so each formerly checked row can be rebound. Unlike the
     * other methods, this ignores the choice mode.
     */
    public void clearChoices() {
        List<Integer> changedList = new ArrayList<>();

        int size = mCheckStates.size();
        for (int i = 0; i < size; ++i) {
            changedList.add(mCheckStates.keyAt(i));
        }

        mCheckStates.clear();

        if (mNotifyChanges) {
            for (Integer i : changedList) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Counts entries whatever the mode.
     */
    public int getCheckedItemCount() {
        return mCheckStates.size();
    }

    /**
     * Returns -1 when no item, several items, or NONE mode apply.
     */
    public int getCheckedItemPosition() {
        if (mChoiceMode != CHOICE_MODE_NONE && mCheckStates.size() == 1) {
            return mCheckStates.keyAt(0);
        }
        return -1;
    }

    /**
     * Returns a clone, so the caller's changes do not reach the helper.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        if (mChoiceMode != CHOICE_MODE_NONE) {
            return mCheckStates.clone();
        }
        return null;
    }

    public SortedMapAdapter.Listener getSortedMapAdapterListener() {
        return mListener;
    }

    public boolean isItemChecked(int position) {
        if (mChoiceMode != CHOICE_MODE_NONE) {
            return mCheckStates.get(position);
        }
        return false;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the mode and the array directly without notifying the adapter. A bundle without the
     * key leaves the current state.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore ChoiceMode and CheckState
        SavedState ss = savedInstanceState.getParcelable(KEY_SAVED_STATE);
        if (ss != null) {
            mChoiceMode = ss.choiceMode;
            mCheckStates = ss.checkState;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_SAVED_STATE, new SavedState(this));
    }

    /**
     * Switching modes drops all checks. Setting the current mode again keeps them.
     */
    public void setChoiceMode(@ChoiceMode int choiceMode) {
        if (choiceMode != mChoiceMode) {
            clearChoices();

            mChoiceMode = choiceMode;
        }
    }

    public void setItemChecked(int position, boolean value) {
        // No-op in NONE mode or when the value is unchanged. In SINGLE mode clearChoices runs
        // first, notifying each previously checked row, before the new position is stored.
        if (mChoiceMode != CHOICE_MODE_NONE && isItemChecked(position) != value) {
            if (mChoiceMode == CHOICE_MODE_SINGLE) {
                clearChoices();
            }

            if (value) {
                mCheckStates.put(position, true);
            } else {
                mCheckStates.delete(position);
            }

            if (mNotifyChanges) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Class for saved {@link ItemChoiceHelper}'s data.
     * <p>
     * Holds the choice mode and checked states of an {@link ItemChoiceHelper},
     * which restores them itself.
     */
    public static class SavedState implements Parcelable {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private int choiceMode;

        private SparseBooleanArray checkState;

        /**
         * Reads in the same order writeToParcel writes: the mode, then the array.
         */
        private SavedState(Parcel source) {
            choiceMode = source.readInt();
            checkState = source.readSparseBooleanArray();
        }

        private SavedState(ItemChoiceHelper itemChoiceHelper) {
            choiceMode = itemChoiceHelper.mChoiceMode;
            checkState = itemChoiceHelper.mCheckStates;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(choiceMode);
            dest.writeSparseBooleanArray(checkState);
        }
    }
}
