/*
 * Treats a null EditText, or one with empty text, as empty; whitespace-only text counts as filled.
 */
package com.valretia.bus.utils;

import android.text.TextUtils;
import android.widget.EditText;

public class InputUtil {

	/**
	 * 判断EditText是否为空
	 * @param editText
	 * @return 为空时返回true
	 */
	public static boolean isEmpty(EditText editText) {
		return editText == null || TextUtils.isEmpty(editText.getEditableText().toString());
	}
}
