/*
 * Shows grouped app lists in a single ListView, with each group drawn as a header followed by one
 * row per app. The constructor flattens the groups and their app lists once into flatItems.
 * getCount, getItem, getView and isEnabled all index into flatItems and treat an entry whose row
 * is -1 as a header. Row views show the app name, an icon from the package manager and a checkbox
 * whose tint depends on the enable flag and the OS version. Group 1 hides its checkboxes and shows
 * its first row as an "add other app" entry.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNotificationAdapter extends BaseAdapter {
    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationAdapter.class);

    /**
     * Holds the child views of a row in the view's tag, so that a recycled row skips the
     * findViewById lookups.
     */
    static class RowHolder {
        TextView appNameText;
        ImageView appImageView;
        CheckBox checkBox;
    }

    static class HeaderHolder {
        TextView titleText;
    }

    private final LayoutInflater mInflater;
    /**
     * Always null, so inflate returns the layout's root without attaching it to any parent.
     */
    private final ViewGroup inflateParent = null;
    private final List<SettingItem> groups;
    private final List<List<AppInfo>> rows;
    /**
     * Has one entry per list position, built only in the constructor, so getCount reflects the
     * group and row sizes at construction.
     */
    private final List<RowPosition> flatItems;

    /**
     * Read only when a row is bound, so a change through setEnable shows on rows as they are
     * redrawn.
     */
    private boolean mIsEnable;
    private final Context mContext;
    /**
     * When true, getRowView leaves both the icon and the checked state as the recycled view last
     * had them.
     */
    private boolean iconsHidden;
    private final SAgentVoiceNotificationActivity activity;

    public VoiceNotificationAdapter(Context mContext, List<SettingItem> groups, List<List<AppInfo>> rows, boolean isEnable) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.groups = groups;
        this.rows = rows;
        this.flatItems = flattenRows(groups, rows);
        this.mIsEnable = isEnable;

        // Throws ClassCastException unless the context is that activity. The cast result supplies
        // the resources and the package manager.
        this.activity = SAgentVoiceNotificationActivity.class.cast(mContext);
    }

    private View getHeaderView(View convertView, int column) {
        HeaderHolder holder = null;

        if (null != convertView) {
            // The adapter reports a single view type, so ListView may offer a row view here. A
            // view without a HeaderHolder tag is dropped and a header is inflated in its place.
            if (!HeaderHolder.class.isInstance(convertView.getTag())) {
                convertView = null;
            } else {
                holder = HeaderHolder.class.cast(convertView.getTag());
            }
        }

        if (null == convertView) {
            convertView = mInflater.inflate(AppResource.Layout.sagent_voicenotification_list_header, inflateParent);
            holder = new HeaderHolder();
            holder.titleText = (TextView) convertView.findViewById(AppResource.Id.app_list_title);
            convertView.setTag(holder);
        }

        final SettingItem group = groups.get(column);
        holder.titleText.setText(group.title);

        return convertView;
    }

    /**
     * Binds the AppInfo at position.row of list position.column. For example, position (0, 2)
     * shows rows.get(0).get(2).
     */
    private View getRowView(View convertView, RowPosition position) {
        mLogger.debug("cellForRowAtIndexPath is called.");
        RowHolder holder = null;

        if (null != convertView) {
            // A recycled header view has a HeaderHolder tag, so it is dropped here and a row
            // layout is inflated.
            if (!RowHolder.class.isInstance(convertView.getTag())) {
                convertView = null;
            } else {
                holder = RowHolder.class.cast(convertView.getTag());
            }
        }

        if (null == convertView) {
            convertView = mInflater.inflate(AppResource.Layout.sagent_voicenotification_list_row, inflateParent);

            holder = new RowHolder();
            holder.appNameText = (TextView) convertView.findViewById(AppResource.Id.sagent_voicenotification_appNameText);
            holder.appImageView = (ImageView) convertView.findViewById(AppResource.Id.sagent_voicenotification_appImageView);
            holder.checkBox = (CheckBox) convertView.findViewById(AppResource.Id.sagent_voicenotification_checkBox);

            convertView.setTag(holder);
        }

        final AppInfo info = rows.get(position.column).get(position.row);
        holder.appNameText.setText(info.getAppName());
        if ( !iconsHidden ) {
            holder.appImageView.setImageDrawable(getAppIcon(info.getAppPackage()));
            holder.checkBox.setChecked(info.isSelected());
        }

        // The first row of group 1 is overridden as the "select other app" entry, with an add
        // icon, and the same label is stored as the name text's tag.
        if (1 == position.column && 0 == position.row) {
            holder.appNameText.setText(activity.getResources().getString(AppResource.StringRes.sagent_setting_menu_selectotherapp));
            holder.appImageView.setImageResource(AppResource.DrawableRes.sagent_ic_add_black_48dp);
            holder.appNameText.setTag(activity.getResources().getString(AppResource.StringRes.sagent_setting_menu_selectotherapp));
            ((RelativeLayout) convertView.findViewById(AppResource.Id.sagent_voicenotification_list_topLayout)).setBackground(new ColorDrawable(Color.TRANSPARENT));
        }

        // Before Lollipop the button drawable is wrapped and tinted: accent when enabled and
        // selected, secondary otherwise. From Lollipop on, only a disabled colour filter is
        // applied or cleared.
        final Drawable checkBoxDrawable = CompoundButtonCompat.getButtonDrawable(holder.checkBox);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (null != checkBoxDrawable) {

                Drawable drawable = DrawableCompat.wrap(checkBoxDrawable);

                if (mIsEnable && info.isSelected()) {
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, AppResource.ColorRes.sagent_local_accent_color_light));
                } else {
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, AppResource.ColorRes.radio_button_secondary_color));
                }
                holder.checkBox.setButtonDrawable(drawable);
            }
        } else {
            if (null != checkBoxDrawable) {
                if (!mIsEnable) {
                    checkBoxDrawable.setColorFilter(ContextCompat.getColor(mContext, AppResource.ColorRes.radio_button_disabled_color), PorterDuff.Mode.SRC_IN);
                } else {
                    checkBoxDrawable.clearColorFilter();
                }
            }
        }
        // Group 1 never shows checkboxes, whatever the enable flag or selection.
        if (1 == position.column) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // The last row of each group gets a transparent background. For example, in a group of 3
        // apps, row 2 gives rowCnt 3, which equals listSize 3.
        int rowCnt = position.row + 1;
        int listSize = rows.get(position.column).size();
        if (rowCnt == listSize) {
            ((RelativeLayout) convertView.findViewById(AppResource.Id.sagent_voicenotification_list_topLayout)).setBackground(new ColorDrawable(Color.TRANSPARENT));
        }

        return convertView;
    }

    private boolean isHeaderRow(RowPosition position) {
        return -1 == position.row;
    }

    /**
     * Returns null when there is no activity or package manager, or when the lookup throws, for
     * example for a package that is not installed. setImageDrawable(null) then leaves the image
     * empty.
     */
    private Drawable getAppIcon(String appPackage) {
        Drawable ret = null;
        if (null != activity) {
            PackageManager pm = activity.getPackageManager();
            if (null != pm) {
                try {
                    ret = pm.getApplicationIcon(appPackage);
                } catch (Exception e) {
                    // nop
                }
            }
        }
        return ret;
    }

    // Each group contributes a header entry (row -1) followed by one entry per app.
    private List<RowPosition> flattenRows(List<SettingItem> groups, List<List<AppInfo>> rows) {

        // Example: 2 groups with app lists of sizes 2 and 1 give (0,-1), (0,0), (0,1), (1,-1),
        // (1,0), so getCount is 5. rows needs at least groups.size() lists.
        List<RowPosition> flatItems = new ArrayList<RowPosition>();

        for (int column = 0; column < groups.size(); column++) {

            RowPosition position = new RowPosition();
            position.column = column;
            position.row = -1;
            flatItems.add(position);

            List<AppInfo> multiRow = rows.get(column);

            for (int row = 0; row < multiRow.size(); row++) {
                RowPosition p = new RowPosition();
                p.column = column;
                p.row = row;
                flatItems.add(p);
            }

        }
        return flatItems;
    }

    /**
     * Does not refresh any views by itself.
     */
    public void setEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    /**
     * Does not redraw by itself either. It only affects rows bound afterwards.
     */
    protected void setIconsHidden(boolean iconsHidden) {
        this.iconsHidden = iconsHidden;
    }

    // BaseAdapter
    @Override
    public int getCount() {
        return flatItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a SettingItem for a header and an AppInfo for an app row. With the example
        // above, position 3 yields groups.get(1) and position 4 yields rows.get(1).get(0).
        RowPosition pos = flatItems.get(position);
        final List<?> category;
        final int idx;
        if (isHeaderRow(pos)) {
            category = groups;
            idx = pos.column;
        } else {
            category = rows.get(pos.column);
            idx = pos.row;
        }
        return category.get(idx);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the flat position, so it changes if the lists are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLogger.debug("getView is called.");
        final RowPosition pos = flatItems.get(position);
        final View view = isHeaderRow(pos) ? getHeaderView(convertView, pos.column) : getRowView(convertView, pos);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Logs the same text as getView.
        mLogger.debug("getView is called.");
        final RowPosition pos = flatItems.get(position);
        if (isHeaderRow(pos)) {
            // Header entries cannot be clicked or selected, whereas app rows use BaseAdapter's
            // default answer.
            return false;
        }
        return super.isEnabled(position);
    }
}
