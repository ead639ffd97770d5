package dk.velrotor.news_modules.ui.settings.stylePreference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory

/*
 * The settings screen's preference types, as its XML names them; the groups set their texts.
 */

class CustomPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs)

class CustomPreferenceCategory(context: Context, attrs: AttributeSet?) : PreferenceCategory(context, attrs)

class CustomCheckBoxPreference(context: Context, attrs: AttributeSet?) : CheckBoxPreference(context, attrs)

class CustomListPreference(context: Context, attrs: AttributeSet?) : ListPreference(context, attrs)
