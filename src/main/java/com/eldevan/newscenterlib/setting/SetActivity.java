package com.eldevan.newscenterlib.setting;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.newscenterlib.ArticleDetailActivity;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.R;
import com.eldevan.newscenterlib.utils.PreferenceUtils;

/**
 * News settings: the font size of the news lists, stored in px under "fontsize" (its text level
 * under "fontsize_LEVEL"). Each choice is shown in its own size.
 */
public class SetActivity extends BaseActivity {
    /** Text levels of the choices, in the order of the radio buttons. */
    private static final int[] LEVELS = {4, FontManagerImpl.TEXT_LEVEL_5, 6, 7};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_set_activity);
        ArticleDetailActivity.initTopBar(this, getString(R.string.option_title));
        final PreferenceUtils pref = PreferenceUtils.getInstance(this);
        final FontManagerImpl fonts = FontManagerImpl.getInstance(this);
        final RadioGroup group = (RadioGroup) findViewById(R.id.news_font_group);
        int current = pref.getInt(CONFIG_FIELD_FONTSIZE_LEVEL, FontManagerImpl.TEXT_LEVEL_5);
        for (int i = 0; i < LEVELS.length; i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fonts.getGeneralSizeNewsCenter(LEVELS[i]));
            button.setChecked(LEVELS[i] == current);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int level = LEVELS[group.indexOfChild(group.findViewById(checkedId))];
                pref.putInt(CONFIG_FIELD_FONTSIZE_LEVEL, level);
                pref.putInt(CONFIG_FIELD_FONTSIZE, fonts.getGeneralSizeNewsCenter(level));
            }
        });
    }
}
