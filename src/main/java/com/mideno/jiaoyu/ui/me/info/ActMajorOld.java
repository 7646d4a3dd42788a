/*
 * Shows a screen with a title and a right-side button, then fills a list of four category groups,
 * each holding a title, an array of labels and an isShow flag that starts false. The inner adapter
 * presents that list as an expandable list. Each group row shows the title with an arrow icon
 * rotated to match its expansion state. Each group has one child row that lays out all of the
 * group's labels as TextViews inside a FlowLayout. Rows are recycled by caching view holders in
 * each view's tag.
 */
package com.mideno.jiaoyu.ui.me.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.widget.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActMajorOld extends BaseActivity {

    /**
     * Backing list of category groups; it stays empty until init appends entries.
     */
    private List<TeamBean> list = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.act_major;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("选择报考专业");
        _setRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each entry starts collapsed with nine labels; the title goes in the group row and the
        // labels become tags in its single child row.
        list.add(new TeamBean(false, "会计类", new String[]{"会计从业实训1", "初级会计职称1", "中级会计职称1", "会计从业实训1", "初级会计职称1", "中级会计职称1", "会计从业实训1", "初级会计职称1", "中级会计职称1"}));
        list.add(new TeamBean(false, "工程类", new String[]{"会计从业实训2", "初级会计职称2", "中级会计职称2", "会计从业实训2", "初级会计职称2", "中级会计职称2", "会计从业实训2", "初级会计职称2", "中级会计职称2"}));
        list.add(new TeamBean(false, "医学类", new String[]{"会计从业实训3", "初级会计职称3", "中级会计职称3", "会计从业实训3", "初级会计职称3", "中级会计职称3", "会计从业实训3", "初级会计职称3", "中级会计职称3"}));
        list.add(new TeamBean(false, "法学类", new String[]{"会计从业实训4", "初级会计职称4", "中级会计职称4", "会计从业实训4", "初级会计职称4", "中级会计职称4", "会计从业实训4", "初级会计职称4", "中级会计职称4"}));
    }

    /**
     * One expandable group: a title, the labels shown under it, and a flag set from the
     * constructor.
     */
    class TeamBean implements Serializable {
        public String title;
        public String[] str;
        public boolean isShow;

        public TeamBean(boolean isShow, String title, String[] str) {
            this.title = title;
            this.str = str;
            this.isShow = isShow;
        }
    }

    /**
     * Maps the TeamBean list onto expandable-list groups and children, reading the list it is
     * given at construction.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        List<TeamBean> lists;

        public MyExpandableListAdapter(List<TeamBean> lists) {
            this.lists = lists;
        }

        @Override
        public int getGroupCount() {
            // A null list yields zero groups instead of throwing.
            return lists == null ? 0 : lists.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each non-null group reports exactly one child, because the whole label array is
            // drawn in one child row rather than one row per label; a null entry reports none.
            return lists != null && lists.get(groupPosition) != null ? 1 : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return lists.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Indexes the label array by childPosition; with one child per group, position 0
            // returns the first label.
            return lists.get(groupPosition).str[childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves, so a child id is unique only within its group.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder gHolder;
            if (convertView == null) {
                // Inflating with the parent but without attaching lets the list attach the row
                // itself; the holder goes in the tag so recycled rows skip findViewById.
                convertView = LayoutInflater.from(ActMajorOld.this).inflate(R.layout.item_expand_group, parent, false);
                gHolder = new GroupViewHolder();
                gHolder.tvTitle = convertView.findViewById(R.id.label_expand_group);
                gHolder.iv = convertView.findViewById(R.id.iv);
                convertView.setTag(gHolder);
            } else {
                gHolder = (GroupViewHolder) convertView.getTag();
            }
            gHolder.tvTitle.setText(lists.get(groupPosition).title);
            // The arrow turns to -90 degrees when expanded and 90 when collapsed, so each toggle
            // flips it by 180 degrees.
            if (isExpanded)//true is Expand
            {
                gHolder.iv.setRotation(-90);
            } else {
                gHolder.iv.setRotation(90);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder cHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ActMajorOld.this).inflate(R.layout.item_expand_child, parent, false);
                cHolder = new ChildViewHolder();
                cHolder.flowlayout = convertView.findViewById(R.id.id_flowlayout);
                convertView.setTag(cHolder);
            } else {
                cHolder = (ChildViewHolder) convertView.getTag();
            }
            // A recycled child row still holds the previous group's tags, so it is cleared first;
            // otherwise tags would pile up on every bind.
            cHolder.flowlayout.removeAllViews();
            String[] stringArrayList = lists.get(groupPosition).str;
            for (int j = 0; j < stringArrayList.length; j++) {

                // Each label gets its own TextView inflated from flow_layout, so a group with nine
                // labels adds nine views on each bind.
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_layout, parent, false);
                tv.setText(stringArrayList[j]);
                tv.setOnClickListener(v -> {
                });
                cHolder.flowlayout.addView(tv);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows report as selectable, so the list can deliver clicks on them.
            return true;
        }

        /**
         * Caches the views of a group row so rebinding only sets text and rotation.
         */
        class GroupViewHolder {
            ImageView iv;
            TextView tvTitle;
        }

        /**
         * Caches the FlowLayout of a child row, which is refilled on each bind.
         */
        class ChildViewHolder {
            FlowLayout flowlayout;
        }


    }
}
