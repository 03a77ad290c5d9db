package com.lorvetia.bopan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.lorvetia.bopan.R;
import com.lorvetia.bopan.model.WheelModel;

import java.util.List;

/**
 * Stand-in for the bopan wheel library's one-wheel dialog: a NumberPicker of the items' names
 * with cancel and complete buttons.
 */
public class IosSingleWheelDialog extends Dialog {

	public interface MButtonListener {
		void onComplete(WheelModel data);

		void onCancel();
	}

	public IosSingleWheelDialog(Context context, final List<WheelModel> list, final MButtonListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.win_single_wheel);
		final NumberPicker wheel = (NumberPicker) findViewById(R.id.win_single_wheel_left);
		if (list != null && list.size() > 0) {
			String[] names = new String[list.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = list.get(i).getName1();
			}
			wheel.setDisplayedValues(names);
			wheel.setMaxValue(names.length - 1);
		}
		findViewById(R.id.win_single_wheel_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCancel();
			}
		});
		findViewById(R.id.win_single_wheel_complete_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (list != null && list.size() > 0) {
					listener.onComplete(list.get(wheel.getValue()));
				}
			}
		});
	}
}
