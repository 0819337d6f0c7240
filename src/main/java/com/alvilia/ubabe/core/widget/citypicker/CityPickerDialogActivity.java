// Declaration only: filled by issue 6 (province/city/district picker).
package com.alvilia.ubabe.core.widget.citypicker;

import com.alvilia.ubabe.core.BaseActivity;

public class CityPickerDialogActivity extends BaseActivity {
}
