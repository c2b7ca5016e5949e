/*
 * Dialog that only hands its context and theme to Dialog; its click handler does nothing.
 */
package com.privivia.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class Add_Contacts_Dialog extends Dialog implements View.OnClickListener
{

	public Add_Contacts_Dialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	public void onClick(View v)
	{
	}
}
