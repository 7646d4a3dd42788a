/*
 * Opens a settings popup below an anchor view for an exam screen. It offers day or night colours,
 * three font sizes and an optional auto-skip switch. The constructor reads the stored values from
 * SharedPreferences, paints the popup and marks the current choices. It then shows the popup under
 * the anchor. Each later tap goes through doClick, which stores the new value, updates the popup's
 * own views and then tells the listener which control was used. Callers apply the change to their
 * own screen.
 */
package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.listener.OnItemClickListener;

import sing.util.ScreenUtil;
import sing.util.SharedPreferencesUtil;
import sing.widget.SwitchButton;

public class PopExam {
    private Activity activity;
    private CustomPopWindow popWindow;
    private OnItemClickListener listener;

    private ImageView day, night;
    private TextView tvFontSize,tvAutoSkip;
    private ImageView ivFontSize,ivAutoSkip;
    private boolean isNight;
    private LinearLayout parent1, parent2, parent3;
    private View vDismiss;
    private TextView tvNormal, tvMiddle, tvLarge;
    private int fontSize;
    /**
     * Starts true, matching the default used when reading the stored flag.
     */
    private boolean autoSkip = true;

    public PopExam(boolean showAutoSkip, Activity activity, View bottom, OnItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_exam, null);

        day = view.findViewById(R.id.iv_day);
        night = view.findViewById(R.id.iv_night);
        // A missing key counts as day mode.
        isNight = (boolean) SharedPreferencesUtil.get("exam_night", false);
        day.setSelected(!isNight);
        night.setSelected(isNight);

        tvFontSize = view.findViewById(R.id.tv_font_size);
        tvAutoSkip = view.findViewById(R.id.tv_auto_skip);
        ivFontSize=view.findViewById(R.id.iv_font_size);
        ivAutoSkip=view.findViewById(R.id.iv_auto_skip);
        parent1 = view.findViewById(R.id.parent1);
        parent2 = view.findViewById(R.id.parent2);
        parent3 = view.findViewById(R.id.parent3);
        vDismiss = view.findViewById(R.id.v_dismiss);
        // The first child of the activity's content root is taken as a ViewGroup. In the branch
        // below, its own first child is recoloured together with the anchor view.
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        ViewGroup hintLayout = (ViewGroup) rootView.getChildAt(0);

        // The anchor and that content child are recoloured only here; doClick cases 0 and 1 repeat
        // the popup colours but do not touch those two views.
        if (isNight) {
            tvFontSize.setTextColor(Color.parseColor("#FFFFFF"));
            tvAutoSkip.setTextColor(Color.parseColor("#FFFFFF"));
            parent1.setBackgroundColor(Color.parseColor("#000000"));
            parent2.setBackgroundColor(Color.parseColor("#000000"));
            parent3.setBackgroundColor(Color.parseColor("#000000"));
            vDismiss.setBackgroundColor(Color.parseColor("#33FFFFFF"));
            bottom.setBackgroundColor(Color.parseColor("#000000"));
            hintLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#000000"));
            ivFontSize.setImageResource(R.mipmap.examination_icon_fontsize_night_n);
            ivAutoSkip.setImageResource(R.mipmap.examination_icon_jump_night_n);
        } else {
            tvFontSize.setTextColor(Color.parseColor("#000000"));
            tvAutoSkip.setTextColor(Color.parseColor("#000000"));
            parent1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            parent2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            parent3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            vDismiss.setBackgroundColor(Color.parseColor("#33000000"));
            bottom.setBackgroundColor(ContextCompat.getColor(activity,R.color.main_color));
            hintLayout.getChildAt(0).setBackgroundColor(ContextCompat.getColor(activity,R.color.main_color));
            ivFontSize.setImageResource(R.mipmap.examination_icon_fontsize_n);
            ivAutoSkip.setImageResource(R.mipmap.examination_icon_jump_n);
        }

        // Position codes passed to doClick are 0 for day, 1 for night, 2 to 4 for normal, middle
        // and large font, 5 for auto-skip on and 6 for off.
        day.setOnClickListener(v -> doClick(0));
        night.setOnClickListener(v -> doClick(1));

        tvNormal = view.findViewById(R.id.tv_normal);
        tvMiddle = view.findViewById(R.id.tv_middle);
        tvLarge = view.findViewById(R.id.tv_large);
        tvNormal.setOnClickListener(v -> doClick(2));
        tvMiddle.setOnClickListener(v -> doClick(3));
        tvLarge.setOnClickListener(v -> doClick(4));

        // Stored sizes are 1, 2 and 3, with 1 as the default; any other stored value leaves no
        // size button selected.
        fontSize = (int) SharedPreferencesUtil.get("exam_font_size", 1);
        if (fontSize == 1) {
            tvNormal.setSelected(true);
        } else if (fontSize == 2) {
            tvMiddle.setSelected(true);
        } else if (fontSize == 3) {
            tvLarge.setSelected(true);
        }

        SwitchButton sbAutoSkip=view.findViewById(R.id.sb_auto_skip);
        autoSkip=(boolean)SharedPreferencesUtil.get("exam_auto_skip",true);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not trigger doClick.
        sbAutoSkip.setChecked(autoSkip);
        // Turning the switch on sends 5 and turning it off sends 6.
        sbAutoSkip.setOnCheckedChangeListener((buttonView, isChecked) -> doClick(isChecked?5:6));

        // parent3 is the row whose colours follow the theme; callers hide it when auto-skip does
        // not apply.
        if (showAutoSkip) {
            parent3.setVisibility(View.VISIBLE);
        } else {
            parent3.setVisibility(View.GONE);
        }

        // The popup spans the full screen width, takes the height of its content and drops down
        // from the anchor.
        popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .setView(view)
                .size(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(false)
                .create();
        popWindow.showAsDropDown(bottom);

        // The dim strip closes the popup when tapped.
        popWindow.getView().findViewById(R.id.v_dismiss).setOnClickListener(v -> popWindow.dissmiss());
    }

    /**
     * The stored font size is the position minus one; for example, tapping the large button sends
     * 4 and stores 3.
     */
    private void doClick(int position) {
        switch (position) {
            case 0:
                // Night mode is saved first, so the value is already stored when the listener
                // runs.
                SharedPreferencesUtil.put("exam_night", false);
                tvFontSize.setTextColor(Color.parseColor("#000000"));
                tvAutoSkip.setTextColor(Color.parseColor("#000000"));
                parent1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                parent2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                parent3.setBackgroundColor(Color.parseColor("#FFFFFF"));
                vDismiss.setBackgroundColor(Color.parseColor("#33000000"));
                ivFontSize.setImageResource(R.mipmap.examination_icon_fontsize_n);
                ivAutoSkip.setImageResource(R.mipmap.examination_icon_jump_n);
                day.setSelected(true);
                night.setSelected(false);
                break;
            case 1:
                SharedPreferencesUtil.put("exam_night", true);
                tvFontSize.setTextColor(Color.parseColor("#FFFFFF"));
                tvAutoSkip.setTextColor(Color.parseColor("#FFFFFF"));
                parent1.setBackgroundColor(Color.parseColor("#000000"));
                parent2.setBackgroundColor(Color.parseColor("#000000"));
                parent3.setBackgroundColor(Color.parseColor("#000000"));
                vDismiss.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                ivFontSize.setImageResource(R.mipmap.examination_icon_fontsize_night_n);
                ivAutoSkip.setImageResource(R.mipmap.examination_icon_jump_night_n);
                day.setSelected(false);
                night.setSelected(true);

                break;
            case 2:
                SharedPreferencesUtil.put("exam_font_size", 1);
                // The three size buttons act as a radio group: each case selects one and clears
                // the other two.
                tvNormal.setSelected(true);
                tvMiddle.setSelected(false);
                tvLarge.setSelected(false);
                break;
            case 3:
                SharedPreferencesUtil.put("exam_font_size", 2);
                tvNormal.setSelected(false);
                tvMiddle.setSelected(true);
                tvLarge.setSelected(false);
                break;
            case 4:
                SharedPreferencesUtil.put("exam_font_size", 3);
                tvNormal.setSelected(false);
                tvMiddle.setSelected(false);
                tvLarge.setSelected(true);
                break;
            case 5:
                // Auto-skip cases only store the flag, because the switch already shows the new
                // state.
                SharedPreferencesUtil.put("exam_auto_skip", true);
                break;
            case 6:
                SharedPreferencesUtil.put("exam_auto_skip", false);
                break;
        }

        // The listener always gets index 0 and a null object; the control that was used arrives as
        // the third argument, the position code.
        listener.OnClock(0, null, position);
    }

    public void dismiss() {
        if (popWindow != null) {
            popWindow.dissmiss();
        }
    }
}
