/*
 * Keeps a button enabled only while every bound EditText holds text. A Builder attaches one
 * watcher per field. Each edit rechecks all fields, sets the button state and forwards the same
 * boolean to one static StateListener.
 */
package com.veltarel.sdk.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.veltarel.sdk.listener.StateListener;

public class ButtonEnabler{

	/**
	 * Because this field is static, the last listener set serves every Builder. It must be set
	 * before any bound field changes, since each watcher calls it on every edit.
	 */
	static StateListener listener;

	public static void setListener(StateListener listener) {
		ButtonEnabler.listener = listener;
	}

	public static class Builder{
		private Button button;
		private EditText[] editTexts;

		public Builder(Button button){
			this.button = button;
		}
		public Builder bind(EditText... editTexts){
			this.editTexts = editTexts;
			attachWatchers();
			return this;
		}

		private void attachWatchers(){
			for(EditText editText: editTexts){
				editText.addTextChangedListener(new TextChangeWatcher());
			}
		}
		private class TextChangeWatcher implements TextWatcher {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (allFilled()){
					listener.onStateChanged(true);
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
					listener.onStateChanged(false);
				}
			}
			public void afterTextChanged(Editable s) {
			}
		}

		/**
		 * The loop stops at the first empty field. Text made only of spaces counts as filled,
		 * because TextUtils.isEmpty checks only length.
		 */
		private boolean allFilled(){
			for (EditText editText : editTexts) {
				if(TextUtils.isEmpty(""+editText.getText())){
					return false;
				}
			}
			return true;
		}	
	}
}
