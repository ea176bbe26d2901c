package cn.com.dordevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose radio buttons may sit inside nested layouts: checking any of them checks it in
 * the group, which unchecks the others, as for direct children.
 */
public class MyRadioGroup extends RadioGroup {

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindNested(this);
	}

	private void bindNested(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton && group != this) {
				if (child.getId() == View.NO_ID) {
					child.setId(View.generateViewId());
				}
				((RadioButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						if (isChecked) {
							check(button.getId());
						}
					}
				});
			} else if (child instanceof ViewGroup) {
				bindNested((ViewGroup) child);
			}
		}
	}
}
